/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump.util;

/**
 * Splits addresses of the form name@server/resource, e.g. alice.app.etp@chat-server/android-v2.1.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return the part before the last '@' (without the resource), or "" if there is no '@'
     */
    public static String parseName(String address) {
        String bare = parseBareAddress(address);
        int at = bare.lastIndexOf('@');
        return at < 0 ? "" : bare.substring(0, at);
    }

    /**
     * @return the part after the last '@' without the resource, or "" if there is no '@'
     */
    public static String parseServer(String address) {
        String bare = parseBareAddress(address);
        int at = bare.lastIndexOf('@');
        return at < 0 ? "" : bare.substring(at + 1);
    }

    /**
     * @return the part after the first '/', or "" if there is none
     */
    public static String parseResource(String address) {
        if (address == null) {
            return "";
        }
        int slash = address.indexOf('/');
        return slash < 0 ? "" : address.substring(slash + 1);
    }

    /**
     * @return the address without its "/resource"
     */
    public static String parseBareAddress(String address) {
        if (address == null) {
            return "";
        }
        int slash = address.indexOf('/');
        return slash < 0 ? address : address.substring(0, slash);
    }

    /**
     * The bare user or group id: the part before the '@' (the whole text if there is none), then
     * the part of that before the first '.'. alice.app.etp@server/res gives alice.
     */
    public static String parseBareName(String address) {
        if (address == null) {
            return "";
        }
        int at = address.indexOf('@');
        String name = at < 0 ? address : address.substring(0, at);
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
