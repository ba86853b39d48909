/*
 * Tracks the contact list and contact presence for the signed-in user and writes changes to the
 * local roster table. monitor only registers a connection listener. Each successful authentication
 * resets every contact to offline, reloads roster items and then registers the presence and roster
 * packet listeners, while a closed connection sets everyone offline again. Presence packets update
 * per-device online state, answer friend requests according to the subscription mode, and record
 * accepted requests as messages. Roster packets insert, update or delete contact rows, and each
 * such write is followed by a roster notification.
 */
package com.galnovex.sns.im.core.manager.roster;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import org.jump.AbstractConnectionListener;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.util.StringUtils;

/**
 * 好友管理监听类
 * 
 */
public class RosterHanler extends PacketHandler {
	public static final String TAG = RosterHanler.class.getSimpleName();
	// 默认的订阅模式
	private static SubscriptionMode defaultSubscriptionMode = SubscriptionMode.accept_all;
	// 当前的订阅模式
	private SubscriptionMode subscriptionMode = getDefaultSubscriptionMode();

	private final PresencePacketListener presencePacketListener = new PresencePacketListener();
	private final RosterPacketListener rosterPacketListener = new RosterPacketListener();
	/**
	 * Both close callbacks mark every contact offline, so stored states do not stay online after
	 * the connection ends.
	 */
	private final AbstractConnectionListener abstractConnectionListener = new AbstractConnectionListener() {
		@Override
		public void connectionClosed() {
			YYIMProviderHandler.getInstance().getRosterProvider()
					.BatchSetRosterStateToOffLine();
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			YYIMProviderHandler.getInstance().getRosterProvider()
					.BatchSetRosterStateToOffLine();
		}

		// 重置好友在线状态，加载好友列表，并注册监听
		@Override
		public void authenticated(JUMPConnection connection) {
			YYIMProviderHandler.getInstance().getRosterProvider()
					.BatchSetRosterStateToOffLine();
			YYIMProviderHandler.getInstance().getRosterProvider()
					.getRosterItems();
			// The vCard load runs only when getRosterLoadedInCustomer is false and
			// ifEverLoginSuccess reports no earlier successful login.
			if(!YYIMChatManager.getInstance().getYmSettings().getRosterLoadedInCustomer()){
				if(!JUMPManager.getInstance().ifEverLoginSuccess()){
					YYIMRosterManager.getInstance().getRosterVcard();
				}
			}
			
			// Packet listeners are added here, after authentication, rather than in monitor;
			// cancelMonitor removes them together with the connection listener.
			getConnect().addPacketListener(presencePacketListener,
					new JumpReplyFilter(PresencePacket.class));
			getConnect().addPacketListener(rosterPacketListener,
					new JumpReplyFilter(RosterPacket.class));
		}
	};

	public static SubscriptionMode getDefaultSubscriptionMode() {
		return defaultSubscriptionMode;
	}

	public static void setDefaultSubscriptionMode(
			SubscriptionMode aDefaultSubscriptionMode) {
		defaultSubscriptionMode = aDefaultSubscriptionMode;
	}

	@Override
	public void monitor() {
		getConnect().addConnectionListener(abstractConnectionListener);
	}

	@Override
	public void cancelMonitor() {
		getConnect().removePacketListener(presencePacketListener);
		getConnect().removePacketListener(rosterPacketListener);
		getConnect().removeConnectionListener(abstractConnectionListener);
	}
	
	/**
	 * 新朋友通知
	 */
	private void notifyNewFriend(){
		// Raises the new-message notification only when the new-message reminder setting is on.
		if (YYIMChatManager.getInstance().getYmSettings().isNewmsgRemind()) {
			YYIMNotifier.getInstance().notifyOnNewMsg();
		}
	}

	/**
	 * 更新好友设备在线状态
	 * 
	 * @param presence
	 */
	private void processOnlinePacket(PresencePacket presence) {
		// Only contacts already in the roster are updated. The device comes from parseClient on
		// the resource part of the sender, and the state comes from the status text, falling back
		// to availability when the text is empty. Example: a status equal to the away show value
		// gives 4 and dnd gives 3. An empty status on an available presence gives 1, and on an
		// unavailable one gives 0. Any other status text gives 2.
		YYRoster roster = YYIMProviderHandler.getInstance().getRosterProvider()
				.queryRosterItem(JUMPHelper.getBareId(presence.getFrom()));
		if (roster != null && !TextUtils.isEmpty(roster.getRosterId())) {
			String res = StringUtils.parseResource(presence.getFrom());
			int client = JUMPHelper.parseClient(res);
			int state;
			// 上线/聊天中：1；下线：0；其他：2；忙碌：3；离开：4
			if (StringUtils.isEmpty(presence.getStatus())) {
				if (presence.available()) {
					state = 1;
				} else {
					state = 0;
				}
			} else {
				if (presence.getStatus().equals(
						PresencePacket.Show.chat.toString())) {
					state = 1;
				} else if (presence.getStatus().equals(
						PresencePacket.Show.away.toString())) {
					state = 4;
				} else if (presence.getStatus().equals(
						PresencePacket.Show.dnd.toString())) {
					state = 3;
				} else {
					state = 2;
				}
			}
			YYIMProviderHandler
					.getInstance()
					.getRosterProvider()
					.updateRosterState(
							StringUtils.parseBareName(presence.getFrom()),
							client, state);
		}
	}

	/**
	 * 处理添加好友请求
	 * 
	 * @param presence
	 * @throws NotConnectedException
	 */
	private void processSubscribePacket(PresencePacket presence) throws JUMPException.NotConnectedException {
		// The reply type follows subscriptionMode: accept_all answers subscribed and reject_all
		// answers unsubscribed. manual sends nothing but loads the requester's user info; that
		// case falls through into default, which only breaks.
		PresencePacket response = null;
		switch (subscriptionMode) {
		case accept_all:
			response = new PresencePacket();
			response.setType(PresencePacket.Type.subscribed);
			break;
		case reject_all:
			response = new PresencePacket();
			response.setType(PresencePacket.Type.unsubscribed);
			break;
		case manual:
			// 手动模式下，从服务端加载请求者的用户信息
			String id = JUMPHelper.getBareId(presence.getFrom());
			YYIMProviderHandler.getInstance().getUserProvider().loadUser(id);
		default:
			break;
		}

		// 只有对方已在好友表中才会通知新朋友
		YYRoster roster = YYIMProviderHandler.getInstance().getRosterProvider()
				.queryRosterItem(JUMPHelper.getBareId(presence.getFrom()));
		if (roster != null && !TextUtils.isEmpty(roster.getRosterId())) {
			notifyNewFriend();
		}

		// A built reply goes to the request's from address as received, not to its bare id.
		if (response != null) {
			response.setTo(presence.getFrom());
			getConnect().sendPacket(response);
		}
	}

	/**
	 * 请求通过
	 * 
	 * @param presence
	 */
	private void processSubscribedPacket(PresencePacket presence) {
		// Records an accepted request as a received chat message from the contact, but only if the
		// contact already has a roster row. When the row's type is TYPE_ASK, the message carries a
		// fixed text with content type 2 and status 2. Otherwise it carries the contact's bare id
		// with type 1001 and specific status 200. Each message gets a fresh pid from IDMaker.
		YYRoster roster = YYIMProviderHandler.getInstance().getRosterProvider()
				.queryRosterItem(JUMPHelper.getBareId(presence.getFrom()));
		if (roster != null && !TextUtils.isEmpty(roster.getRosterId())) {
			YYMessage message = new YYMessage();
			String userId = JUMPHelper.getBareId(presence.getFrom());
			message.setFromId(userId);
			message.setOppoId(JUMPHelper.getBareId(presence.getFrom()));
			message.setToId(YYIMSessionManager.getInstance().getUserId());
			message.setDirection(YYMessage.DIRECTION_RECEIVE);
			message.setChat_type("chat");
			message.setType(2);
			message.setDate(presence.getTs());
			message.setPid(IDMaker.makeId());
			if (roster.getType() == YYRoster.TYPE_ASK) {
				YYMessageContent content = new YYMessageContent("我通过了你的好友验证请求，现在我们可以开始聊天了。",
						2);
				message.setMessage(YYMessageContent.parseContent(content));
				message.setStatus(2);
			} else {
				YYMessageContent content = new YYMessageContent(userId,
						1001);
				message.setMessage(YYMessageContent.parseContent(content));
				message.setType(1001);
				message.setSpecific_status(200);
			}

			// 入库
			YYIMChatDBUtil.addMessageToDB(message);
			// 通知朋友请求发生变化
			notifyNewFriend();
			// 通知前端请求消息状态发生变化
			YYIMChatManager.getInstance().notifyMessage(message);
		}
	}

	/**
	 * 好友删除
	 * 
	 * @param rosterPacket
	 */
	private void processRosterRemovePacket(RosterPacket rosterPacket) {
		// Deletes roster rows owned by the current user whose jid is the full form of the removed
		// item's bare id; rows belonging to other users are left untouched.
		String userId = YYIMSessionManager.getInstance().getUserId();
		YYIMDBHandler
				.getInstance()
				.delete(RosterDBTable.CONTENT_URI,
						"jid=? and user_jid =?",
						new String[] {
								JUMPHelper.getFullId(JUMPHelper.getBareId(rosterPacket.getItem().getJid())),
								JUMPHelper.getFullId(userId) });
		YYIMDBNotifier.getInstance().notifyRoster();
	}

	/**
	 * 新增好友
	 * 
	 * @param rosterPacket
	 */
	private void processRosterAddPacket(RosterPacket rosterPacket) {
		// Inserts without checking for an existing row; the roster listener calls this only when
		// queryRosterItem found no row with a roster id.
		YYRoster yyRoster = new YYRoster(rosterPacket.getItem());
		YYIMDBHandler.getInstance().insert(RosterDBTable.CONTENT_URI,
				yyRoster.toContentValues());
		YYIMDBNotifier.getInstance().notifyRoster();
	}

	/**
	 * 好友状态更新
	 * 
	 * @param rosterPacket
	 */
	private void processRosterUpdatePacket(RosterPacket rosterPacket) {
		YYRoster yyRoster = new YYRoster(rosterPacket.getItem());
		ContentValues contentValues = yyRoster.toContentValues();
		// The four per-device state columns are dropped, so an update from a roster packet leaves
		// the stored online states as they were.
		contentValues.remove("android_state");
		contentValues.remove("web_state");
		contentValues.remove("ios_state");
		contentValues.remove("desk_state");
		// Unlike removal, the jid key here is built from the item jid directly, without first
		// taking its bare id.
		YYIMDBHandler
				.getInstance()
				.update(RosterDBTable.CONTENT_URI,
						contentValues,
						"jid=? and user_jid=?",
						new String[] {
								JUMPHelper.getFullId(rosterPacket.getItem()
										.getJid()),
								JUMPHelper.getFullId(YYIMSessionManager
										.getInstance().getUserId()) });
		YYIMDBNotifier.getInstance().notifyRoster();
	}

	private class RosterPacketListener implements PacketListener {
		@Override
		public void processPacket(JumpPacket packet)
				throws JUMPException.NotConnectedException {
			if (packet instanceof RosterPacket) {
				RosterPacket rosterPacket = (RosterPacket) packet;
				// 判断是否为好友请求还是更新或者删除
				if (rosterPacket.getItem().getSubscription()
						.equals(String.valueOf(RosterItem.Subscription.both))
						|| rosterPacket.getItem().getRecv() == 1
						|| rosterPacket.getItem().getAsk() == 1) {
					YYRoster roster = YYIMProviderHandler.getInstance()
							.getRosterProvider()
							.queryRosterItem(JUMPHelper.getBareId(rosterPacket.getItem().getJid()));
					if (roster != null
							&& !TextUtils.isEmpty(roster.getRosterId())) {
						processRosterUpdatePacket(rosterPacket);
					} else {
						processRosterAddPacket(rosterPacket);
					}
				} else {
					// 请求删除
					processRosterRemovePacket(rosterPacket);
				}
			}
		}
	}

	private class PresencePacketListener implements PacketListener {
		@Override
		public void processPacket(JumpPacket packet)
				throws JUMPException.NotConnectedException {
			// Casts without a check, relying on the PresencePacket reply filter this listener is
			// registered with. Available and unavailable presences update state and subscribe and
			// subscribed are handled; every other type is ignored.
			PresencePacket presencePacket = (PresencePacket) packet;
			if (presencePacket.available()
					|| presencePacket.getType() == PresencePacket.Type.unavailable) {
				processOnlinePacket(presencePacket);
			} else if (presencePacket.getType() == PresencePacket.Type.subscribe) {
				processSubscribePacket(presencePacket);
			} else if (presencePacket.getType() == PresencePacket.Type.subscribed) {
				processSubscribedPacket(presencePacket);
			}
		}
	}

	/**
	 * Read through the per-handler subscriptionMode field, and only by processSubscribePacket.
	 */
	public enum SubscriptionMode {
		accept_all, reject_all, manual
	}
}
