package com.galnovex.uap.sns.protocol.packet.IQ.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Modify request of the IQ family (opcode MUC_MODIFY_REQUEST); a group is renamed with
 * {@code muc.MUCInfoModifyPacket}.
 */
public class MUCModifyPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -2659167264399420596L;
}
