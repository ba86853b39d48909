package com.galnovex.uap.sns.protocol.packet.attachment;

/**
 * Operation on a folder of the cloud disk.
 */
public class DirectoryOperationPacket extends OperationPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 6007555624017590430L;
}
