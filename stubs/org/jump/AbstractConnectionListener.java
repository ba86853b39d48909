/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

/**
 * A ConnectionListener that ignores every event; subclasses override the ones they need.
 */
public class AbstractConnectionListener implements ConnectionListener {

    @Override
    public void connected(JUMPConnection connection) {
    }

    @Override
    public void authenticated(JUMPConnection connection) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
