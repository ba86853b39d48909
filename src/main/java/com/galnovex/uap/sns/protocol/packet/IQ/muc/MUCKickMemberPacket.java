package com.galnovex.uap.sns.protocol.packet.IQ.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Kick request of the IQ family (opcode MUC_KICK_REQUSET); members are removed with
 * {@code muc.MUCKickOutMemberPacket}.
 */
public class MUCKickMemberPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 7610809705138021989L;
}
