package com.galnovex.uap.sns.protocol.packet.message;

/**
 * <pre>
 * 点到点聊天的消息包
 * </pre>
 * 
 */
public class MessagePacket extends AbstractMessagePacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 7823850547936617454L;

	/**
	 * <pre>
	 * 默认构造函数
	 * </pre>
	 */
	public MessagePacket() {
		// The type stays chat from the superclass default, since this class does not hide that
		// field.
		super();
	}

	/**
	 * <pre>
	 * 构造函数，开启消息送达回执，默认传入消息类型为 {@link ContentType#TEXT}
	 * </pre>
	 * @param to 消息接收方
	 * @param content 消息内容
	 */
	public MessagePacket(String to, String content) {
		// Receipts are on and the content type is TEXT. The id is left to the superclass default.
		super(to, content);
	}

	/**
	 * <pre>
	 * 构造函数，开启消息送达回执
	 * </pre>
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link ContentType}
	 * @param content 消息内容
	 */
	public MessagePacket(String to, ContentType type, String content) {
		super(to, type, content);
	}

	/**
	 * <pre>
	 * 构造函数，开启消息送达回执
	 * </pre>
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link ContentType}
	 * @param content 消息内容
	 */
	public MessagePacket(String from, String to, ContentType type,
			String content) {
		// Receipts are on. This is the four-argument chain in the superclass, which passes true.
		super(from, to, type, content);
	}

	/**
	 * <pre>
	 * 构造函数，显式指定是否需要消息送达回执
	 * </pre>
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link ContentType}
	 * @param content 消息内容
	 * @param receipts 是否需要消息回执
	 * 						 <li> {@code true}  需要消息回执
	 * 						 <li> {@code false}  不需要消息回执
	 */
	public MessagePacket(String from, String to, ContentType type,
			String content, boolean receipts) {
		super(from, to, type, content, receipts);
	}

	/**
	 * <pre>
	 * 构造函数，显式指定是否需要消息送达回执
	 * </pre>
	 * @param id 消息ID
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link ContentType}
	 * @param content 消息内容
	 * @param receipts 是否需要消息回执
	 * 						 <li> {@code true}  需要消息回执
	 * 						 <li> {@code false}  不需要消息回执
	 */
	public MessagePacket(String id, String from, String to, ContentType type,
			String content, boolean receipts) {
		// With a null id, the superclass keeps its own default id.
		super(id, from, to, type, content, receipts);
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param from
	 * @param to
	 * @param type
	 * @param content
	 * @param receipts
	 * @param dateline
	 */
	public MessagePacket(String id, String from, String to, ContentType type,
			String content, boolean receipts, Long dateline) {
		super(id, from, to, type, content, receipts, dateline);
	}

	/**
	 * <pre>
	 * 构造函数
	 * </pre>
	 * @param id
	 * @param from
	 * @param to
	 * @param receipts
	 * @param content
	 */
	public MessagePacket(String id, String from, String to, boolean receipts,
			MessageContent content) {
		// Throws if content is null or its contentType is not a single ContentType value.
		super(id, from, to, receipts, content);
	}

}
