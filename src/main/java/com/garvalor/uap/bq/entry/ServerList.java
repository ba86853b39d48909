/*
 * Empty class with no fields or methods.
 */
package com.garvalor.uap.bq.entry;

public class ServerList {

}
