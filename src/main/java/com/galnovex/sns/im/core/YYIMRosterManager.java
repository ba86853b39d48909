/*
 * Roster (contact) operations for the IM client, shared through one eagerly built instance. init
 * creates and starts a RosterHanler, and removeRosterListener later cancels it, so init must run
 * first. The vCard fetch, add, accept, refuse, remove and rename actions each start a new thread
 * and report through a YYIMCallBack or the database notifier, so their results arrive off the
 * caller's thread. sendSyncRosterPacket builds one incremental sync packet from add and remove
 * lists and sends it on the calling thread without waiting for a reply. The query methods read the
 * roster provider or YYIMRosterDBUtil directly and return on the calling thread.
 */
package com.galnovex.sns.im.core;

import android.text.TextUtils;

import com.galnovex.sns.im.core.manager.roster.RosterHanler;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;

/** 联系人操作类*/
public class YYIMRosterManager {
	private static final String TAG = "YYIMRosterManager";
	/**
	 * Built when the class loads, so getInstance always returns this same object.
	 */
	private static YYIMRosterManager instance = new YYIMRosterManager();
	/**
	 * Set only by init; removeRosterListener dereferences it, so calling that before init while a
	 * connection exists throws NullPointerException.
	 */
	private RosterHanler manager;

	private YYIMRosterManager(){}

	public static synchronized YYIMRosterManager getInstance(){
		return instance;
	}

	/**初始化联系人管理器*/
	void init(){
		//设置联系人邀请处理模式
		if (YYIMChatManager.getInstance().getYmSettings().getAutoAcceptRosterInvite()) {
			// The mode is set on the RosterHanler class before the instance below is created:
			// accept_all when auto-accept is on in the settings, otherwise manual.
			RosterHanler.setDefaultSubscriptionMode(RosterHanler.SubscriptionMode.accept_all);
		} else {
			RosterHanler.setDefaultSubscriptionMode(RosterHanler.SubscriptionMode.manual);
		}
		// 创建JUMP联系人管理器
		manager = new RosterHanler();
		// Starts listening for roster events; cancelMonitor in removeRosterListener is the
		// matching stop.
		manager.monitor();
	}

	/**获取联系人Vcard并存入数据库*/
	public void getRosterVcard(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				VCardPacket packet = new VCardPacket();
				packet.setType(VCardPacket.Type.roster);
				try {
					// Blocks this worker thread until the roster vCard reply comes back; if
					// nextResultOrThrow throws, the catch below logs it and neither the database
					// nor the notifier is touched.
					RosterVCardsPacket retPacket = (RosterVCardsPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
					List<VCardEntity> list = retPacket.getVcards();
					for(VCardEntity vCardEntity:list){
						YYUser user = new YYUser(vCardEntity);
						// Upsert: the row keyed by the full jid is updated first, and only when no
						// row matched (affect is 0) is a new one inserted, so a stored user is
						// overwritten rather than duplicated.
						int affect = YYIMDBHandler.getInstance().update(
								UserDBTable.CONTENT_URI,
								user.toContentValues(),
								"jid=?",
								new String[] { JUMPHelper.getFullId(user.getUserId()) });
						if (affect == 0) {
							YYIMDBHandler.getInstance().insert(UserDBTable.CONTENT_URI, user.toContentValues());
						}
					}
					// One notification is sent after the whole list is written, not one per user.
					YYIMDBNotifier.getInstance().notifyUser();
				} catch (Exception e) {
					YYIMLogger.d(TAG, e);
				}
			}
		}.start();
	}

	/**注销联系人管理器*/
	void removeRosterListener(){
		// Cancelling is skipped when there is no connection.
		if (JUMPManager.getInstance().getConnection() != null) {
			manager.cancelMonitor();
		}
	}

	/**获取新邀请好友的数量*/
	public int getNewFriendsCount() {
		return YYIMRosterDBUtil.queryRosterInviteCount();
	}

	/**同步好友*/
	public void sendSyncRosterPacket(List<YYRoster> addYMRosters, List<YYRoster> delYMRosters) {
		YYIMLogger.v(TAG, "sendSyncRosterPacket");
		// Nothing is built or sent when both lists are null or empty.
		if ( (addYMRosters != null && addYMRosters.size() > 0)
				|| (delYMRosters != null && delYMRosters.size() > 0)) {
			//构建基础packet.
			RosterIncrementalSyncPacket packet =  new RosterIncrementalSyncPacket();
			//添加要发送的好友列表.
			if (addYMRosters != null && addYMRosters.size() > 0) {
				for (YYRoster ymRoster : addYMRosters) {
					RosterSyncItem item = new RosterSyncItem();
					// Roster ids become jids through produceJidFromCustomer, the same conversion
					// used for removals below.
					item.setJid(JUMPHelper.produceJidFromCustomer(ymRoster.getRosterId()));
					item.setName(ymRoster.getName());
					packet.addItem(item);
				}
			}
			//删除要发送的好友列表.
			if (delYMRosters != null && delYMRosters.size() > 0) {
				for (YYRoster ymRoster : delYMRosters) {
					packet.addRemove(JUMPHelper.produceJidFromCustomer(ymRoster.getRosterId()));
				}
			}
			//发送
			try {
				// sendPacket failures are only logged, so the caller gets no signal either way.
				JUMPManager.getInstance().getConnection().sendPacket(packet);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
	}

	/**
	 * 发送好友添加请求
	 * @param userId 要添加的好友id
	 * @param yyimCallBack 发送请求的回调
	 */
	public void addRoster(final String userId, final YYIMCallBack yyimCallBack){
		YYIMLogger.v(TAG, "addRoster");
		new Thread(){
			@Override
			public void run() {
				super.run();

				// A result of 0 or more goes to onError with an empty message, and only a negative
				// result counts as success; for example -1 gives onSuccess(null) and 0 gives
				// onError(0, "").
				int errorNum = YYIMProviderHandler.getInstance().getRosterProvider().addRosterItem(userId);
				if (yyimCallBack != null && errorNum >= 0) {
					yyimCallBack.onError(errorNum, "");
				} else if (yyimCallBack != null) {
					yyimCallBack.onSuccess(null);
				}
			}
		}.start();
	}

	/**
	 * 接受好友添加请求
	 * @param userId 要接受好友的id
	 * @param yyimCallBack 接受好友的回调
	 */
	public void acceptRosterInvite(final String userId, final YYIMCallBack yyimCallBack){
		YYIMLogger.v(TAG, "acceptRosterInvite");
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Accepting sends a presence of type subscribed to the processed user id; success
				// means only that sendPacket returned without throwing.
				PresencePacket packet = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.subscribed);
				try {
					JUMPManager.getInstance().getConnection().sendPacket(packet);
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} catch (JUMPException.NotConnectedException e) {
					YYIMLogger.d(TAG, "presence subscribe faild!",e);
					if (yyimCallBack != null) {
						// A missing connection is reported as 4001, and any other failure below as
						// code 0 with the exception's message.
						yyimCallBack.onError(4001,"未连接");
					}
				} catch (Exception e) {
					YYIMLogger.d(TAG, "presence subscribe faild!",e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(0,e.getMessage());
					}
				}
			}
		}.start();
	}

	/**
	 * 拒绝好友请求
	 * @param userId 要拒绝好友的id
	 * @param yyimCallBack 拒绝好友的回调
	 */
	public void refuseRosterInvite(final String userId, final YYIMCallBack yyimCallBack){
		YYIMLogger.v(TAG, "refuseRosterInvite");
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Same flow and error codes as acceptRosterInvite, but the presence type is
				// unsubscribed.
				PresencePacket packet = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.unsubscribed);
				try {
					JUMPManager.getInstance().getConnection().sendPacket(packet);
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} catch (JUMPException.NotConnectedException e) {
					YYIMLogger.d(TAG, "presence subscribe faild!",e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(4001,"未连接");
					}
				} catch (Exception e) {
					YYIMLogger.d(TAG, "presence subscribe faild!",e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(0,e.getMessage());
					}
				}
			}
		}.start();
	}


	/**
	 * 删除好友id
	 * @param userId 要删除的好友id
	 * @param yyimCallBack 删除好友回调
	 */
	public void removeRoster(final String userId, final YYIMCallBack yyimCallBack){
		YYIMLogger.v(TAG, "removeRoster");
		new Thread(){
			@Override
			public void run() {
				super.run();
				int errorNum = YYIMProviderHandler.getInstance().getRosterProvider().deleteRosterItem(userId);
				// Same sign rule as addRoster; a failure is reported with the provider's error number.
				if (yyimCallBack != null && errorNum >= 0) {
					yyimCallBack.onError(errorNum, "");
				} else if (yyimCallBack != null) {
					yyimCallBack.onSuccess(null);
				}
			}
		}.start();
	}

	/**
	 * 修改好友昵称
	 * @param userId 要修改昵称的id
	 * @param newName 要修改成的新昵称
	 * @param yyimCallBack 修改昵称的回调
	 */
	public void renameRoster(final String userId, final String newName, final YYIMCallBack yyimCallBack){
		YYIMLogger.v(TAG, "renameRoster");
		new Thread(){
			@Override
			public void run() {
				// The check runs on the worker thread, so even an empty name is reported
				// asynchronously, with code 1008.
				if (TextUtils.isEmpty(newName)) {
					if (yyimCallBack != null) {
						yyimCallBack.onError(1008,"输入为空");
					}
					return;
				}
				int errorNum = YYIMProviderHandler.getInstance().getRosterProvider().reNameRoster(newName,userId);
				// Same sign rule as addRoster: a negative result is success, and non-negative
				// results are mapped to callback codes below.
				if (errorNum < 0) {
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
					return;
				}
				// Only 0, 2000 and 4001 are mapped, and 2000 is reported as 4001 with a "no
				// response" message; any other non-negative value matches no case and no callback
				// fires.
				switch (errorNum) {
					case 0:
						if (yyimCallBack != null) {
							yyimCallBack.onError(0, "unknown");
						}
						break;
					case 2000:
						if (yyimCallBack != null) {
							yyimCallBack.onError(4001,"未响应");
						}
						break;
					case 4001:
						if (yyimCallBack != null) {
							yyimCallBack.onError(4001,"未连接");
						}
						break;
				}
			}
		}.start();
	}

	/**
	 * 获取所有的好友列表
	 * @return 返回所有好友的list
	 */
	public List<YYRoster> getRosters(){
		// Reads through the roster provider, while the invite, search and recent queries below
		// read the local database through YYIMRosterDBUtil.
		return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItems();
	}

	/**
	 * 从数据库获取好友列表(包含请求中的好友)
	 */
	public List<YYRoster> getRostersContainAsk(){
		return YYIMRosterDBUtil.queryRostersContainAsk();
	}

	/**
	 * 获得最近通信好友
	 * @return 返回最近通信的list
	 */
	public List<YYRoster> getRecentRosters(){
		// Each recent chat carries a roster and possibly a user; the user is attached to its
		// roster when present, and the query's order is kept.
		List<YYRecentChat> recentChats = YYIMRosterDBUtil.queryRecentRosters();
		List<YYRoster> rosters = new ArrayList<YYRoster>();
		for (YYRecentChat yyRecentChat : recentChats) {
			YYRoster roster = yyRecentChat.getRoster();
			YYUser user = yyRecentChat.getUser();
			if(user!=null){
				roster.setUser(user);
			}
			rosters.add(roster);
		}
		return rosters;
	}

	/**
	 * 按关键字查找好友
	 */
	public List<YYRoster> getRostersByKey(String key){
		return YYIMRosterDBUtil.queryRostersByKey(key);
	}

	/**
	 * 根据id获取好友
	 * @param userId 获取的好友id
	 * @return 返回查找的好友实体
	 */
	public YYRoster getRosterById(String userId){
		return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(userId);
	}

	/**
	 * 获取等待处理的邀请
	 * @return 邀请好友列表
	 */
	public List<YYRoster> getInvites() {
		return YYIMRosterDBUtil.queryRosterInvites();
	}

	/**
	 * 删除一条好友邀请记录(未实现)
	 * @param rosterId 要删除的id
	 * @return 始终返回false
	 */
	public boolean deleteInvite(String rosterId){
		return false;
	}
}
