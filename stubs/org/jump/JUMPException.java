/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

/**
 * A failure of the connection or an error reply of the server. For an error reply the message
 * carries the server's code (e.g. 4010 for a wrong token); for a stream error it carries the
 * server's text (e.g. "conflict").
 */
public class JUMPException extends Exception {

    private static final long serialVersionUID = 1L;

    public JUMPException(String message) {
        super(message);
    }

    public JUMPException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The connection is not open, or a write to it failed.
     */
    public static class NotConnectedException extends JUMPException {

        private static final long serialVersionUID = 1L;

        public NotConnectedException() {
            super("not connected");
        }

        public NotConnectedException(Throwable cause) {
            super("not connected", cause);
        }
    }

    /**
     * No reply arrived within the reply timeout.
     */
    public static class NoResponseException extends JUMPException {

        private static final long serialVersionUID = 1L;

        public NoResponseException(long timeout) {
            super("no reply within " + timeout + " ms");
        }
    }

    /**
     * login was called on a connection that is already logged in.
     */
    public static class AlreadyLoggedInException extends JUMPException {

        private static final long serialVersionUID = 1L;

        public AlreadyLoggedInException() {
            super("already logged in");
        }
    }
}
