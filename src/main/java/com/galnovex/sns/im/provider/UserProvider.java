/*
 * Keeps a local user table in step with the IM server. loadUser fetches a vCard for the given
 * user, or for the signed-in user, records which profile fields the server lets be shown, and
 * saves the card through insertOrUpdateUser, which also notifies database observers.
 * queryUserNotLoad only reads the table. queryUser also reads the table, but when the row is
 * missing or older than 24 hours it asks the chat manager to load the user again, and it still
 * returns the local row. searchUserByKey asks the server and marks each hit as friend or not from
 * the roster, and updateUser sends an edited vCard and then saves it locally.
 */
package com.galnovex.sns.im.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.UserFilter;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jump.JUMPException;
import org.jump.util.StringUtils;

public class UserProvider extends IUserProvider {
	private final String TAG = "UserProvider";

	public UserProvider() {

	}

	/**
	 * 加载用户VCard
	 * 
	 * @param user
	 * @return
	 *         -1 Success
	 *         2000 Time out
	 *         4001 Connection closed
	 *         0 Others
	 * @see
	 */
	@Override
	public int loadUser(String user) {

		// 根据用户Id获取用户名片
		try {
			VCardPacket requestPacket = new VCardPacket();
			// 设置请求的ToUser
			if (StringUtils.isEmpty(user)) {
				String userId = YYIMSessionManager.getInstance().getUserId();
				requestPacket.setTo(JUMPHelper.processUserId(userId));
			} else {
				requestPacket.setTo(JUMPHelper.processUserId(user));
			}

			// 获取服务器返回的用户名片信息
			VCardPacket responsePacket = (VCardPacket) JUMPManager.getInstance()
					.getConnection()
					.createPacketCollectorAndSend(requestPacket)
					.nextResultOrThrow();
			// 当前用户控制字段
			setAllowField(responsePacket.getEnableFields());
			// 将user名片存入本地数据库
			YYUser yUser = new YYUser(responsePacket);
			insertOrUpdateUser(yUser);
		} catch (JUMPException.NoResponseException e) {
			YYIMLogger.d(TAG, e);
			return 2000;
		} catch (JUMPException.NotConnectedException e) {
			YYIMLogger.d(TAG, e);
			return 4001;
		} catch (Exception e) {
			YYIMLogger.d(TAG, e);
			return 0;
		}
		// The code only gets to -1, meaning success, when both the fetch and the local save
		// finished without an exception.
		return -1;
	}

	/**
	 * Maps each vCard field name the server enables to the column name UserFilter uses. For
	 * example, location becomes "address", mobile becomes "telphone" and nickname becomes "fn".
	 * Unknown names are dropped, and a null list leaves the previous filter as it was.
	 */
	private void setAllowField(List<String> fields) {
		if (fields != null) {
			List<String> allowFields = new ArrayList<String>();
			for (String f : fields) {
				if (VCardPacket.VCardFields.email.toString().equals(f)) {
					allowFields.add("email");
				} else if (VCardPacket.VCardFields.gender.toString().equals(f)) {
					allowFields.add("gender");
				} else if (VCardPacket.VCardFields.location.toString().equals(f)) {
					allowFields.add("address");
				} else if (VCardPacket.VCardFields.mobile.toString().equals(f)) {
					allowFields.add("telphone");
				} else if (VCardPacket.VCardFields.nickname.toString().equals(f)) {
					allowFields.add("fn");
				} else if (VCardPacket.VCardFields.username.toString().equals(f)) {
					allowFields.add("jid");
				} else if (VCardPacket.VCardFields.number.toString().equals(f)) {
					allowFields.add("job_num");
				} else if (VCardPacket.VCardFields.organization.toString()
						.equals(f)) {
					allowFields.add("org_name");
				} else if (VCardPacket.VCardFields.photo.toString().equals(f)) {
					allowFields.add("avatar");
				} else if (VCardPacket.VCardFields.position.toString()
						.equals(f)) {
					allowFields.add("title");
				} else if (VCardPacket.VCardFields.remarks.toString().equals(f)) {
					allowFields.add("desc");
				} else if (VCardPacket.VCardFields.telephone.toString()
						.equals(f)) {
					allowFields.add("phone");
				}
			}
			UserFilter.getInstance().setAllowShowFeilds(allowFields);
		}
	}

	/**
	 * 根据用户Id，从本地数据库查询用户
	 * 
	 * @param userId
	 * @return
	 * @see
	 */
	@Override
	public YYUser queryUserNotLoad(String userId) {
		YYUser user = null;
		// An empty id returns null without a query. The key is the lowercased full id from
		// getFullId, the same key insertOrUpdateUser writes rows under.
		if (!TextUtils.isEmpty(userId)) {
			Cursor cursor = YYIMDBHandler.getInstance().query(
				UserDBTable.CONTENT_URI,
				UserDBTable.ALL_COLUMNS,
				"jid=?", 
				new String[] { JUMPHelper.getFullId(userId) },
				null);

			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				user = new YYUser(cursor);
			}
			cursor.close();
		}
		return user;
	}

	/**
	 * 插入或更新联系人
	 * 
	 * @param user
	 * @see
	 */
	public synchronized static void insertOrUpdateUser(YYUser user) {
		// 更新用户
		int rows = YYIMDBHandler.getInstance().update(
			UserDBTable.CONTENT_URI, 
			user.toContentValues(),
			"jid=?", 
			new String[] { JUMPHelper.getFullId(user.getUserId()) });
		// 未更新成功，插入用户
		if (rows == 0) {
			// An update that touched zero rows means no row has this jid, so one is inserted
			// instead. The method is static synchronized, which stops two callers here from both
			// seeing zero and inserting twice.
			YYIMDBHandler.getInstance().insert(
				UserDBTable.CONTENT_URI,
				user.toContentValues());
		}
		// Observers are notified after either path.
		YYIMDBNotifier.getInstance().notifyUser();
	}

	/**
	 * 根据用户Id，从本地数据库查询用户，若无或已超过24小时则从服务器获取
	 * 
	 * @param userId
	 * @return 本地数据库中的用户，可能为null
	 */
	@Override
	public YYUser queryUser(String userId) {
		YYUser user = null;
		if (!TextUtils.isEmpty(userId)) {

			Cursor cursor = YYIMDBHandler.getInstance().query(
				UserDBTable.CONTENT_URI, 
				UserDBTable.ALL_COLUMNS,
				"jid=?", 
				new String[] { JUMPHelper.getFullId(userId) },
				null);

			if (cursor.moveToFirst()) {
				user = new YYUser(cursor);
			} 
			
			//是否从服务器上拉取
			if((user != null && !isDateInOneDay(user.getDate())) || user == null){
				YYIMChatManager.getInstance().loadUser(userId, null);
			}
			cursor.close();
		}
		return user;
	}
	
	//判断一个时间是否在24小时内
	private boolean isDateInOneDay(long startTime){
		Date startDate = new Date(startTime);
		Date curDate = new Date(System.currentTimeMillis());
		long cha = curDate.getTime() - startDate.getTime(); 
		if(cha >= 0){
			double result = cha * 1.0 / (1000 * 60 * 60); 
			if(result <= 24){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public List<YYSearchEntity> searchUserByKey(String keyCode) throws Exception{
		List<YYSearchEntity> userlist = new ArrayList<YYSearchEntity>();
		// Server errors thrown by nextResultOrThrow are not caught here; they reach the caller.
		UserSearchRequestPacket requestPacket = new UserSearchRequestPacket(keyCode);
		UserSearchResultPacket responsePacket = (UserSearchResultPacket) JUMPManager.getInstance()
				.getConnection()
				.createPacketCollectorAndSend(requestPacket)
				.nextResultOrThrow();
			List<UserItem> user_list = responsePacket.getItems();
			if(user_list != null){
				for(UserItem item : user_list){
					YYSearchEntity entity = new YYSearchEntity(item);
					// The roster is looked up by the part of the jid before the first dot, so
					// "bob.a.e@im" is looked up as "bob". No roster entry, or one with an empty
					// roster id, counts as not a friend.
					YYRoster roster = YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(JUMPHelper.getBareId(item.getJid()));
					if(roster == null || TextUtils.isEmpty(roster.getRosterId())){
						entity.setFriend(false);
					}else{
						entity.setFriend(true);
					}
					// The signed-in user is left out of the results by comparing the entity id
					// with the session user id.
					if(!entity.getId().equals(YYIMSessionManager.getInstance().getUserId())){
						userlist.add(entity);
					}
				}
			}
		
			return userlist;
	}

	@Override
	public void updateUser(YYUser user) throws Exception{
		// Sent with type set, without waiting for a reply. The local row is written right after
		// sending, whatever the server later answers.
		VCardPacket vcardPacket = new VCardPacket(user.toVcardEntity());
		vcardPacket.setType(VCardPacket.Type.set);
		JUMPManager.getInstance().getConnection().sendPacket(vcardPacket);
		insertOrUpdateUser(user);
	}
}
