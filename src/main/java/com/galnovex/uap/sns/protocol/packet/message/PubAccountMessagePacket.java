package com.galnovex.uap.sns.protocol.packet.message;

/**
 * <pre>
 * 服务号的消息包
 * </pre>
 * 
 */
public class PubAccountMessagePacket extends AbstractMessagePacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -4605973380492037423L;

	/**
	 * 服务号消息类型
	 */
	private Type type = Type.pubaccount;

	/**
	 * <pre>
	 * 默认构造函数
	 * </pre>
	 */
	public PubAccountMessagePacket() {
		super();
	}

	/**
	 * <pre>
	 * 构造函数，开启消息送达回执
	 * </pre>
	 * @param to 消息接收方
	 * @param content 消息内容
	 */
	public PubAccountMessagePacket(String to, String content) {
		// Text content with receipts on, through the superclass chain that passes true.
		super(to, content);
	}

	/**
	 * <pre>
	 * 构造函数，开启消息送达回执
	 * </pre>
	 * @param to 消息接收方
	 * @param type 消息类型
	 * @param content 消息内容
	 */
	public PubAccountMessagePacket(String to, ContentType type, String content) {
		super(to, type, content);
	}

	/**
	 * <pre>
	 * 构造函数，开启消息送达回执
	 * </pre>
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link AbstractMessagePacket.ContentType}
	 * @param content 消息内容
	 */
	public PubAccountMessagePacket(String from, String to, ContentType type,
			String content) {
		super(from, to, type, content);
	}

	/**
	 * <pre>
	 * 构造函数, 显式指定是否需要消息送达回执
	 * </pre>
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link AbstractMessagePacket.ContentType}
	 * @param content 消息内容
	 * @param receipts 是否需要消息回执
	 * 						 <li> {@code true}  需要消息回执
	 * 						 <li> {@code false}  不需要消息回执
	 */
	public PubAccountMessagePacket(String from, String to, ContentType type,
			String content, boolean receipts) {
		super(from, to, type, content, receipts);
	}

	/**
	 * <pre>
	 * 构造函数, 显式指定是否需要消息送达回执
	 * </pre>
	 * @param id 消息ID
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link AbstractMessagePacket.ContentType}
	 * @param content 消息内容
	 * @param receipts 是否需要消息回执
	 * 						 <li> {@code true}  需要消息回执
	 * 						 <li> {@code false}  不需要消息回执
	 */
	public PubAccountMessagePacket(String id, String from, String to,
			ContentType type, String content, boolean receipts) {
		super(id, from, to, type, content, receipts);
	}

	/**
	 * <pre>
	 * 构造函数
	 * </pre>
	 * @param id
	 * @param from
	 * @param to
	 * @param type
	 * @param content
	 * @param receipts
	 * @param dateline
	 */
	public PubAccountMessagePacket(String id, String from, String to,
			ContentType type, String content, boolean receipts, Long dateline) {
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
	public PubAccountMessagePacket(String id, String from, String to,
			boolean receipts, MessageContent content) {
		// Throws if content is null or its contentType does not map to a single ContentType.
		super(id, from, to, receipts, content);
	}

	@Override
	public Type getType() {
		// Returns the shadowed field, not the superclass value that equals compares.
		return type;
	}

	@Override
	public void setType(Type type) {
		this.type = type;
	}

}
