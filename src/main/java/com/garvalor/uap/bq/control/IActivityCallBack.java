/*
 * Callback through which an implementer receives a single string value.
 */
package com.garvalor.uap.bq.control;

public interface IActivityCallBack {
    /**
     * 回调
     */
	public void onCallback(String value);
	
}
