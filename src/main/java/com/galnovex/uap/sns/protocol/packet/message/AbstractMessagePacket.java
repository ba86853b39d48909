package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 
 * 消息数据包协议定义
 * 
 */
public abstract class AbstractMessagePacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 6015333466285676998L;

	/**
	 * 消息类型定义
	 * 
	 */
	public enum Type {
		/**
		 * <pre>
		 * 单聊消息类型
		 * </pre>
		 */
		chat,
		/**
		 * <pre>
		 * 群组消息
		 * </pre>
		 */
		groupchat,
		/**
		 * <pre>
		 * 服务号消息
		 * </pre>
		 */
		pubaccount;
	}

	/**
	 * 消息内容类型定义, <div>注意，类型值必须为 2 的幂级数
	 * 
	 */
	public enum ContentType {
		/**
		 * <pre>
		 * 文本消息
		 * </pre>
		 */
		TEXT(2), 
		/**
		 * <pre>
		 * 文件消息，文件消息的消息格式参见{@link com.galnovex.uap.sns.protocol.fastjson.message.content.FileMessageContent}
		 * </pre>
		 */
		FILE(4), 
		/**
		 * <pre>
		 * 图片消息，图片消息的消息格式参见{@link com.galnovex.uap.sns.protocol.fastjson.message.content.FileMessageContent}
		 * </pre>
		 */
		IMAGE(8), 
		/**
		 * <pre>
		 * 单篇混合消息，混合消息格式参见{@link com.galnovex.uap.sns.protocol.fastjson.message.content.MixedTopic}
		 * </pre>
		 */
		SINGLE_MIXED(16), // 单篇图文混排
		/**
		 * <pre>
		 * 多篇混合消息，混合消息格式参见{@link com.galnovex.uap.sns.protocol.fastjson.message.content.MixedTopic}
		 * </pre>
		 */
		BATCH_MIXED(32), 
		/**
		 * <pre>
		 * 音频消息，音频消息的消息格式参见{@link com.galnovex.uap.sns.protocol.fastjson.message.content.AudioMessageContent}
		 * </pre>
		 */
		AUDIO(64), 
		/**
		 * <pre>
		 * 位置消息，位置消息的格式参见{@link com.galnovex.uap.sns.protocol.fastjson.message.content.LocationMessageContent}
		 * </pre>
		 */
		LOCATION(128),
		/**
		 * <pre>
		 * 分享消息
		 * </pre>
		 */
		SHARE(256);

		/**
		 * Each value is a distinct power of two, so values can be combined as bit flags. A new
		 * constant must keep to that rule.
		 */
		private int value;

		ContentType(int value) {
			this.value = value;
		}

		/**
		 * <pre>
		 * 值为 {@code value} 的对应 {@link ContentType}对象。
		 * </pre>
		 * @param value 类型值
		 * @return {@link ContentType}对象
		 * @throws IllegalArgumentException 如果没有与该值对应的类型
		 */
		public static ContentType valueOf(int value) {
			// Linear scan over all constants. A combined flag value such as 6 (TEXT|FILE) matches
			// no single constant and throws.
			for (ContentType type : ContentType.values()) {
				if (value == type.value) {
					return type;
				}
			}
			throw new IllegalArgumentException(
					"Invalid contentType Value with resource " + value);
		}

		/**
		 * <pre>
		 * 返回内容类型定义值
		 * </pre>
		 * @return 内容类型定义值 
		 */
		public int value() {
			return value;
		}
	}

	/**
	 * <pre>
	 * 消息类型
	 * </pre>
	 */
	private Type type = Type.chat;

	/**
	 * <pre>
	 * 消息内容类型，内容类型定义参见{@link ContentType}
	 * </pre>
	 */
	protected int contentType = ContentType.TEXT.value;
	/**
	 * <pre>
	 * 消息内容，具体内容类型定义参见{@link ContentType},单条消息的内容类型通常为 formatted json值
	 * </pre>
	 */
	protected String content;
	/**
	 * 消息发送时戳
	 * 
	 */
	protected Long dateline;
	/**
	 * <pre>
	 * false  不需要开启消息送达、阅读回执
	 * true   需要开启消息送达、阅读回执
	 * </pre>
	 */
	protected boolean receipts = false;

	/**
	 * 构造函数
	 */
	public AbstractMessagePacket() {

	}

	/**
	 * <ul>
	 * 构造函数: 用于不需要指定消息ID的消息发送,例如:
	 * <li>{@link Type#chat}
	 * <li>{@link Type#groupchat}
	 * <li>{@link Type#pubaccount}
	 * </ul>
	 * @param to 消息接收方的jid
	 * @param type 消息内容类型
	 * @param content 消息内容
	 */
	public AbstractMessagePacket(String to, ContentType type, String content) {
		this(null, to, type, content);
	}

	/**
	 * <ul>
	 * 构造函数: 用于不需要指定消息ID的消息发送,例如:
	 * <li>{@link Type#chat}
	 * <li>{@link Type#groupchat}
	 * <li>{@link Type#pubaccount}
	 * </ul>
	 * @param to 消息接收方的jid
	 * @param content 消息内容类型为 {@link ContentType#TEXT}
	 */
	public AbstractMessagePacket(String to, String content) {
		this(to, ContentType.TEXT, content);
	}

	/**
	 * <ul>
	 * 构造函数: 用于不需要指定消息ID, 开启消息送达和阅读回执的消息发送,例如:
	 * <li>{@link Type#chat}
	 * <li>{@link Type#groupchat}
	 * <li>{@link Type#pubaccount}
	 * </ul>
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息类型
	 * @param content 消息内容
	 */
	public AbstractMessagePacket(String from, String to, ContentType type,
			String content) {
		this(from, to, type, content, true);
	}

	/**
	 * <ul>
	 * 构造函数: 用于不需要指定消息ID, 显式指定是否开启消息送达和阅读回执的消息发送,例如:
	 * <li>{@link Type#chat}
	 * <li>{@link Type#groupchat}
	 * <li>{@link Type#pubaccount}
	 * </ul>
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息类型
	 * @param content 消息内容
	 * @param receipts 是否开启消息回执 <li> {@code true} 开启
	 * 						         <li> {@code false} 不开启
	 */
	public AbstractMessagePacket(String from, String to, ContentType type,
			String content, boolean receipts) {
		this(null, from, to, type, content, receipts);
	}

	/**
	 * <ul>
	 * 构造函数: 用于消息拦截到消息的再分发,例如:
	 * <li>{@link Type#chat}
	 * <li>{@link Type#groupchat}
	 * <li>{@link Type#pubaccount}
	 * </ul>
	 * @param id 消息ID
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息类型
	 * @param content 消息内容
	 * @param receipts 是否开启消息回执 <li> {@code true} 开启
	 * 						         <li> {@code false} 不开启
	 */
	public AbstractMessagePacket(String id, String from, String to,
			ContentType type, String content, boolean receipts) {
		this(id, from, to, type, content, receipts, null);
	}

	/**
	 * <ul>
	 * 构造函数: 用于消息拦截到消息的再分发,例如:
	 * <li>{@link Type#chat}
	 * <li>{@link Type#groupchat}
	 * <li>{@link Type#pubaccount}
	 * </ul>
	 * @param id 消息ID
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param type 消息类型 {@link ContentType}
	 * @param content 消息内容
	 * @param receipts 是否开启消息回执 <li> {@code true} 开启
	 * 						         <li> {@code false} 不开启
	 * @param dateline 消息时戳 (ms)
	 */
	public AbstractMessagePacket(String id, String from, String to,
			ContentType type, String content, boolean receipts, Long dateline) {
		// The superclass may assign a default id. The next line keeps that default when id is null
		// instead of overwriting it with null.
		super(id, from, to, true);
		this.id = id == null ? this.id : id;
		this.content = content;
		// Throws NullPointerException when type is null.
		this.contentType = type.value;
		this.receipts = receipts;
		this.dateline = dateline;
	}

	/**
	 * <ul>
	 * 构造函数: 用于消息拦截到消息的再分发,例如:
	 * <li>{@link Type#chat}
	 * <li>{@link Type#groupchat}
	 * <li>{@link Type#pubaccount}
	 * </ul>
	 * @param id 消息ID
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param receipts 是否开启消息回执 <li> {@code true} 开启
	 * 						         <li> {@code false} 不开启
	 * @param content 消息内容 {@link MessageContent}
	 */
	public AbstractMessagePacket(String id, String from, String to,
			boolean receipts, MessageContent content) {
		// Throws NullPointerException if content is null. It throws IllegalArgumentException if
		// its contentType is not one of the single ContentType values.
		this(id, from, to, ContentType.valueOf(content.getContentType()),
				content.getContent(), receipts, content.getDateline());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The superclass check runs first, so base fields such as id, from and to must also match
		// before the message fields are compared.
		if (!super.equals(o))
			return false;
		if (getClass() != o.getClass())
			return false;
		final AbstractMessagePacket other = (AbstractMessagePacket) o;
		if (content == null) {
			if (other.content != null)
				return false;
		} else {
			if (!content.equals(other.content))
				return false;
		}

		if (contentType != other.contentType)
			return false;
		if (dateline == null) {
			if (other.dateline != null)
				return false;
		} else {
			if (!dateline.equals(other.dateline))
				return false;
		}

		if (receipts != other.receipts)
			return false;
		// The type field compared here is the one declared in this class. The subclasses that
		// shadow it are not compared on their own copy.
		if (type != other.type)
			return false;
		return true;
	}

	/**
	 * <pre>
	 * 获得消息内容，具体内容类型定义参见{@link ContentType},单条消息的内容类型通常为 formatted json值
	 * </pre>
	 * @return 消息内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * <pre>
	 * 获得消息内容类型
	 * </pre>
	 * @return 消息内容类型
	 */
	public int getContentType() {
		return contentType;
	}

	/**
	 * 获取消息时戳 (ms)
	 * @return 消息时戳 (ms)
	 */
	public Long getDateline() {
		return dateline;
	}

	/**
	 * get type for message
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();

		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + contentType;

		result = prime * result + ((dateline == null) ? 0 : dateline.hashCode());
		// 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
		result = prime * result + (receipts ? 1231 : 1237);
		// Must use the same fields as equals, or equal packets could hash differently in sets and
		// maps.
		result = prime * result + (type != null ? type.hashCode() : 0);
		return result;
	}

	/**
	 * 获取消息回执开启标识
	 * <li> {@code true} 开启
	 * <li> {@code false} 不开启
	 * @return {@code true} 开启, {@code false} 不开启
	 */
	public boolean isReceipts() {
		return receipts;
	}

	/**
	 * 设置消息内容，具体内容类型定义参见{@link ContentType},单条消息的内容类型通常为 formatted json值
	 * @param content 消息内容
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 设置消息内容类型
	 * @param contentType 消息内容类型值，参见{@link ContentType}
	 * 
	 */
	public void setContentType(int contentType) {
		// Accepts any int without a check. valueOf may later reject a value that does not match a
		// single constant.
		this.contentType = contentType;
	}

	/**
	 * 设置消息时戳
	 * @param dateline 消息时戳 (ms)
	 */
	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	/**
	 * 设置消息回执开启标识
	 * <li> {@code true} 开启
	 * <li> {@code false} 不开启
	 * @param receipts
	 */
	public void setReceipts(boolean receipts) {
		this.receipts = receipts;
	}

	/**
	 * Set type for message
	 * @param type the type to set
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * 获得jump消息数据包
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Leaves out the superclass's own toString, so only id, from and to of the base fields
		// appear.
		return "AbstractMessagePacket [type="
				+ type
				+ ", contentType="
				+ contentType
				+ ", content="
				+ content
				+ ", dateline="
				+ dateline
				+ ", receipts="
				+ receipts
				+ ", id="
				+ id
				+ ", from="
				+ from + ", to=" + to + "]";
	}

}
