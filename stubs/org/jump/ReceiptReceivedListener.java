/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

/**
 * Told of each delivery receipt the server sends for a message.
 */
public interface ReceiptReceivedListener {

    /**
     * @param id    id of the message the receipt is for
     * @param state one of the MessageReceiptsPacket.STATE_* values
     * @param date  dateline of the receipt
     */
    void onReceiptReceived(String id, Integer state, long date);
}
