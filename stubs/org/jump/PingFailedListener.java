/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

/**
 * Told of the outcome of every ping of a PingManager.
 */
public interface PingFailedListener {

    void pingFailed();

    void pingSuccess();
}
