package com.galnovex.uap.sns.protocol.packet.message;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.JumpEntity;

import java.util.Date;

/**
 * 数据包体部分的内容的协议文本结构,该类为content的元模型
 * 
 */
public class MessageContent implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -7545431282049338433L;

	/**
	 * 字段名称定义
	 */
	public static final String EXTEND_FIELD_NAME = "extend";
	public static final String CONTENT_TYPE_FIELD_NAME = "contentType";
	public static final String CONTENT_FIELD_NAME = "content";

	/**
	 * 内容类型
	 * 
	 * @see AbstractMessagePacket.ContentType
	 */
	private int contentType;
	/**
	 * 具体内容
	 */
	private String content;
	/**
	 * 时戳 (ms)
	 */
	private Long dateline;

	/**
	 * 默认构造函数
	 */
	public MessageContent() {

	}

	/**
	 * 时戳为空，其他参数同<br>
	 * {@link MessageContent#MessageContent(String, int, Long, boolean)}
	 * @param content
	 * @param contentType
	 */
	public MessageContent(String content, int contentType) {
		// Dateline stays null because no auto-fill happens here.
		this(content, contentType, null);
	}

	/**
	 * 使用传递过来的时戳，不自动填充
	 * 
	 * @param content 消息主体内容
	 * @param contentType 消息主体内容类型
	 * @param dateline 消息时戳
	 * @see MessageContent#MessageContent(String, int, Long, boolean)
	 */
	public MessageContent(String content, int contentType, Long dateline) {
		this(content, contentType, dateline, false);
	}

	/**
	 * 消息主体内容模型
	 * 
	 * @param content 消息主体内容
	 * @param contentType 消息主体内容类型
	 * @param dateline 消息时戳
	 * @param fillDateline 是否使用时戳自动填充<br>
	 *        {@code true} 如果时戳为Null or 时戳为0 or 时戳小于0，使用当前时间时戳<br>
	 *        {@code false} 使用传递过来的时戳<br>
	 * @see java.util.Date#getTime()
	 */
	public MessageContent(String content, int contentType, Long dateline,
			boolean fillDateline) {
		this.content = content;
		this.contentType = contentType;
		// With fill on, a null, zero or negative dateline becomes the current time in ms. A
		// positive dateline is kept as given.
		if (fillDateline) {
			if (dateline != null && dateline != 0) {
				if (dateline < 0) {
					this.dateline = new Date().getTime();
				} else {
					this.dateline = dateline;
				}
			} else {
				this.dateline = new Date().getTime();
			}
		} else {
			this.dateline = dateline;
		}
	}

	/**
	 * 使用当前时间时戳初始化
	 * 
	 * @param content 消息主体内容
	 * @param contentType 消息主体内容类型
	 * @see java.util.Date#getTime()
	 */
	public MessageContent(String content, int contentType, boolean fillDateline) {
		// The boolean argument is ignored, so the dateline is always filled with the current time.
		this(content, contentType, null, true);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		final MessageContent other = (MessageContent) o;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		// The dateline is part of equality. Two contents that differ only in timestamp are not
		// equal.
		if (contentType != other.contentType)
			return false;
		if (dateline == null) {
			if (other.dateline != null)
				return false;
		} else if (!dateline.equals(other.dateline))
			return false;
		return true;
	}

	/**
	 * Get Content
	 * 
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Get ContentType, 参见 {@link AbstractMessagePacket.ContentType}
	 * 
	 * @return the contentType
	 */
	public int getContentType() {
		return contentType;
	}

	/**
	 * 获取时戳 (ms)
	 * 
	 * @return <li> null : 客户端未填充此时 <li> value : 有值
	 */
	public Long getDateline() {
		return dateline;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + contentType;
		result = prime * result + ((dateline == null) ? 0 : dateline.hashCode());
		return result;
	}

	/**
	 * Set Content
	 * 
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Set ContentType
	 * 
	 * @param contentType 参见 {@link AbstractMessagePacket.ContentType}
	 *        the contentType to set
	 */
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * 设置时戳
	 * 
	 * @param dateline the dateline to set
	 */
	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	/**
	 * 获取消息JSON内容
	 * 
	 * @return JSON String
	 */
	public String toJson() {
		// Serialized by fastjson through the getters. The output carries content, contentType and
		// dateline.
		return JSON.toJSONString(this);
	}

	@Override
	public String toString() {
		return "MessageContent [content=" + content
				+ ", contentType=" + contentType + ", dateline=" + dateline
				+ "]";
	}

}
