/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

/**
 * Settings shared by all connections.
 */
public class JUMPConfiguration {

    private static volatile int defaultPacketReplyTimeout = 30 * 1000;

    /**
     * @param timeout milliseconds a reply collector waits for its reply
     */
    public static void setDefaultPacketReplyTimeout(int timeout) {
        defaultPacketReplyTimeout = timeout;
    }

    public static int getDefaultPacketReplyTimeout() {
        return defaultPacketReplyTimeout;
    }
}
