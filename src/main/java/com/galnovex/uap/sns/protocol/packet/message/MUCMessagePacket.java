package com.galnovex.uap.sns.protocol.packet.message;

/**
 * <pre>
 * 多人聊天的消息包
 * </pre>
 * 
 */
public class MUCMessagePacket extends AbstractMessagePacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 4888708950168797429L;

	/**
	 * MUC消息类型
	 */
	private Type type = Type.groupchat;

	/**
	 * <pre>
	 * 默认构造函数
	 * </pre>
	 */
	public MUCMessagePacket() {
		super();
	}

	/**
	 * <pre>
	 * 构造函数，开启消息送达回执
	 * </pre>
	 * @param to 消息接收方
	 * @param content 消息内容
	 */
	public MUCMessagePacket(String to, String content) {
		// Text content with receipts on, because the chain through the superclass ends with
		// receipts set to true.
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
	public MUCMessagePacket(String to, ContentType type, String content) {
		super(to, type, content);
	}

	/**
	 * <pre>
	 * 构造函数，默认不需要消息送达回执
	 * </pre>
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link ContentType}
	 * @param content 消息内容
	 */
	public MUCMessagePacket(String id, String from, String to,
			ContentType type, String content) {
		// Unlike the shorter constructors, this one switches receipts off.
		super(id, from, to, type, content, false);
	}

	/**
	 * <pre>
	 * 构造函数, 显式指定是否需要消息送达回执
	 * </pre>
	 * @param to 消息接收方
	 * @param type 消息内容类型定义参见{@link ContentType}
	 * @param content 消息内容
	 * @param receipts 消息回执标识 <li> {@code true} 开启
	 * 						         <li> {@code false} 不开启
	 */
	public MUCMessagePacket(String id, String from, String to,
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
	public MUCMessagePacket(String id, String from, String to,
			ContentType type, String content, boolean receipts, Long dateline) {
		super(id, from, to, type, content, receipts, dateline);
	}

	/**
	 * <pre>
	 * 构造函数，不需要消息送达回执
	 * </pre>
	 * @param id
	 * @param from
	 * @param to
	 * @param content
	 */
	public MUCMessagePacket(String id, String from, String to,
			MessageContent content) {
		// Receipts are off. The content type must map to a single ContentType, or this throws.
		super(id, from, to, false, content);
	}

	@Override
	public Type getType() {
		// Returns the subclass field. The superclass's type stays chat, and equals and hashCode
		// see only that chat value.
		return type;
	}

	@Override
	public void setType(Type type) {
		this.type = type;
	}

}
