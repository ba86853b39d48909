/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

/**
 * Where a connection goes (host and port), the service name users log in to, and what it does
 * after login.
 */
public class ConnectionConfiguration {

    private final String host;

    private final int port;

    private final String serviceName;

    private boolean sendPresence = true;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Has no effect: the connection loads no roster itself; RosterHanler asks for it after login.
     */
    public void setRosterLoadedAtLogin(boolean rosterLoadedAtLogin) {
    }

    public boolean isSendPresence() {
        return sendPresence;
    }

    /**
     * @param sendPresence whether an available presence is sent right after login
     */
    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }
}
