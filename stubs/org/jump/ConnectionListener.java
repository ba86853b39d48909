/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

/**
 * Told of the life of a connection: connected, logged in, closed by the user or by an error.
 */
public interface ConnectionListener {

    void connected(JUMPConnection connection);

    void authenticated(JUMPConnection connection);

    /**
     * The connection was closed by {@link JUMPConnection#disconnect()}.
     */
    void connectionClosed();

    /**
     * The connection was lost: the stream ended, the server sent a stream error or the socket failed.
     */
    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
