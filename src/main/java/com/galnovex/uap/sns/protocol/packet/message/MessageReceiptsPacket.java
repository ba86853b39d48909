package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.Date;

/**
 * <pre>
 *  送达回执数据包
 * </pre>
 * 
 */
public class MessageReceiptsPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 2485797353743604967L;

	/**
	 * <pre>
	 *  消息未到达用户
	 * </pre>
	 */
	public static final Integer STATE_NOT_ARRIVAL = 0;
	/**
	 * <pre>
	 * 消息到达用户
	 * </pre>
	 */
	public static final Integer STATE_ARRIVAL = 1;
	/**
	 * <pre>
	 *  消息到达客户端
	 * </pre>
	 */
	public static final Integer STATE_CLIENT_ARRIVAL = null;
	/**
	 * <pre>
	 * 消息被用户已读
	 * </pre>
	 */
	public static final Integer STATE_READED = 2;

	/**
	 * <pre>
	 * 回执状态
	 * 	{@link #STATE_NOT_ARRIVAL}
	 * 	{@link #STATE_ARRIVAL}
	 *  {@link #STATE_CLIENT_ARRIVAL}
	 *  {@link #STATE_READED}
	 * </pre>
	 */
	private Integer state;
	/**
	 * <pre>
	 * 消息到达的时戳 (ms)
	 * </pre>
	 */
	private long dateline;

	/**
	 * <pre>
	 * 默认构造函数
	 * </pre>
	 */
	public MessageReceiptsPacket() {

	}

	/**
	 * Constructor
	 * 
	 * @param id 消息ID，属主消息数据包中的ID属性
	 * @param from 消息发送方
	 * @param to 消息接收方
	 * @param state 状态
	 */
	public MessageReceiptsPacket(String id, String from, String to,
			Integer state) {
		// The superclass is called before the null check, so the exception comes only after base
		// construction.
		super(id, from, to, false);
		this.id = id;
		if (id == null) {
			throw new IllegalArgumentException(
					"invalid receipts message id: can not be null.");
		}
		setState(state);
		// The arrival time is always set to the moment of construction, in ms.
		setDateline(new Date().getTime());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!super.equals(o)) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		final MessageReceiptsPacket other = (MessageReceiptsPacket) o;
		// The timestamp is part of equality. Two receipts built a millisecond apart are never
		// equal.
		if (dateline != other.dateline) {
			return false;
		}
		// Compares the state values; STATE_CLIENT_ARRIVAL is null.
		if (state == null ? other.state != null : !state.equals(other.state)) {
			return false;
		}
		return true;
	}

	/**
	 * <pre>
	 * 获得消息到达时戳
	 * </pre>
	 * @return 消息到达时戳
	 */
	public long getDateline() {
		return dateline;
	}

	/**
	 * <pre>
	 * 获得消息回执状态
	 * 	{@link #STATE_NOT_ARRIVAL}
	 * 	{@link #STATE_ARRIVAL}
	 *  {@link #STATE_CLIENT_ARRIVAL}
	 *  {@link #STATE_READED}
	 * </pre>
	 * @return 消息回执状态
	 */
	public Integer getState() {
		return state;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();

		// Folds the 64-bit time into 32 bits, the same way Long.hashCode does.
		result = prime * result + (int) (dateline ^ (dateline >>> 32));
		// STATE_CLIENT_ARRIVAL is null
		result = prime * result + (state == null ? 0 : state.intValue());
		return result;
	}

	/**
	 * <pre>
	 * 设置消息到达时戳
	 * </pre>
	 * @param dateline 消息到达时戳
	 */
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	/**
	 * <pre>
	 * 设置消息回执状态
	 * 	{@link #STATE_NOT_ARRIVAL}
	 * 	{@link #STATE_ARRIVAL}
	 *  {@link #STATE_CLIENT_ARRIVAL}
	 *  {@link #STATE_READED}
	 * </pre>
	 */
	public void setState(Integer state) {
		this.state = state;
	}

	/**
	 * <pre>
	 * 获得消息送达回执数据包
	 * </pre>
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the state and dateline are printed. The id, from and to are left out.
		return "MessageReceiptsPacket [state=" + state + ", dateline="
				+ dateline + "]";
	}

}
