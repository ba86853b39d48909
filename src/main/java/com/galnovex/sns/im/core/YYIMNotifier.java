/*
 * Turns an incoming chat message into user-facing alerts. notifyChatMsg checks the reminder and
 * do-not-disturb settings, posts a status-bar notification only while the app is in the
 * background, and then calls notifyOnNewMsg for sound and vibration whether or not it posted one.
 * The notification's title, text and tap intent come first from an optional listener and fall back
 * to built-in text. In preview mode each sender gets its own notification keyed by a hash of its
 * id. Otherwise one summary notification with a fixed code replaces them all, and the requestCodes
 * set is the shared state that lets the summary path cancel the per-sender ones.
 */
package com.galnovex.sns.im.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 新消息提醒
 * 
 * @desc
 * 
 */
public class YYIMNotifier {

	// 单例
	private static YYIMNotifier instance = new YYIMNotifier();

	// 定义默认的请求码
	private int DEFAULT_REQUEST_CODE = 6292872;

	// 通知栏默认提示文字
	private static final String[] NOTIFY_MESSAGE = { "发来一段文字", "[图片]", "[语音]",
			"[文件]", "[位置]", "%1个联系人发来%2条消息" };

	private static final String TAG = "YYIMNotifier";

	/**
	 * Time of the last sound or vibration in epoch milliseconds; it starts at 0, so the first call
	 * to notifyOnNewMsg is never throttled.
	 */
	private long lastNotifyTime;

	private Context appContext;

	private NotificationManager notificationManager;

	private Ringtone ringtone = null;

	/**
	 * Ringtone started by the previous alert, kept so it can be stopped before the next one plays
	 * and two sounds do not overlap.
	 */
	private Ringtone preRingtone = null;

	private Vibrator vibrator = null;

	private String appName;

	private String packageName;

	/**
	 * Assigned only in the constructor, so a listener placed in the settings after this singleton
	 * is created is not seen here.
	 */
	private YYMessageNotifyListener messageNotifyListener;

	// 已发送的notification的请求码集合
	private Set<Integer> requestCodes = new HashSet<Integer>();

	/**
	 * Runs when the class is first loaded, because the instance is built in a static field;
	 * YYIMChat must already hold the application context by then or the getSystemService calls
	 * fail.
	 */
	private YYIMNotifier() {
		// 获取全局的上下文
		this.appContext = YYIMChat.getInstance().getAppContext();
		// 获取系统的相关服务
		this.notificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.messageNotifyListener = YYIMChatManager.getInstance()
				.getYmSettings().getMessageNotifyListener();
		this.appName = (String) appContext.getApplicationInfo().loadLabel(
				appContext.getPackageManager());
		this.packageName = appContext.getPackageName();
		this.vibrator = (Vibrator) appContext
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static synchronized YYIMNotifier getInstance() {
		return instance;
	}

	/**
	 * 新消息通知，根据提醒设置与免打扰设置决定是否通知
	 * 
	 * @param message
	 */
	synchronized void notifyChatMsg(final YYMessage message) {
		// Notifies only when new-message reminders are on and the do-not-disturb flag matching the
		// chat kind is off: a group message checks the group flag, any other message the
		// single-chat flag, both looked up by sender id. Sound and vibration also run in the
		// foreground; the status-bar notification is added only in the background.
		boolean newmsgRemind = YYIMChatManager.getInstance().getYmSettings()
				.isNewmsgRemind();
		// 是否为群聊
		boolean isGroupMsg = message.isGroupChat();
		boolean isChatGroupDisturb = YYIMChatManager.getInstance()
				.IsChatGroupMsgNoDistub(message.getFromId());
		boolean isChatDisturb = YYIMChatManager.getInstance()
				.IsChatMsgNoDistub(message.getFromId());
		boolean isBackGround = !JUMPHelper.isAppRunningForeground(appContext);
		if (newmsgRemind
				&& ((!isGroupMsg && !isChatDisturb) || (isGroupMsg && !isChatGroupDisturb))) {
			// 如果应用处于后台运行，发送notification
			if (isBackGround) {
				YYIMLogger.d(TAG, "send notification!");
				sendNotification(message);
			}
			// 播放声音&震动
			notifyOnNewMsg();
		}
	}

	/**
	 * 发送notification
	 * 
	 * @param message
	 */
	private void sendNotification(YYMessage message) {
		// The whole build is wrapped so a failure while building or posting the notification is
		// logged and dropped instead of reaching the caller.
		try {
			String notifSummary = getNotifiTitle(message);
			String notifyText;
			// 获取requestCode
			int requestCode;
			// Preview mode shows who sent the message and what it says, one notification per
			// sender; the else branch shows only counts in one shared notification.
			if (YYIMChatManager.getInstance().getYmSettings()
					.isNewmsgPreview()) {
				String oppo_name;
				// The display name falls back to the raw sender id whenever the group, public
				// account or user cannot be found locally.
				if (message.isGroupChat()) {
					// 如果是chatgroup消息
					YYChatGroup chatGroup = YYIMChatManager.getInstance()
							.getChatGroupById(message.getFromId());
					if (chatGroup != null) {
						oppo_name = chatGroup.getName();
					} else {
						oppo_name = message.getFromId();
					}
				} else {
					if (message.isSystemChat()) {
						oppo_name = "系统消息";
					} else if (message.isPubAccountChat()) {
						// 如果是订阅号
						YYPubAccount pubAcc = YYIMChatManager.getInstance()
								.queryPubAccount(message.getFromId());
						if (pubAcc != null) {
							oppo_name = pubAcc.getName();
						} else {
							oppo_name = message.getFromId();
						}
					} else {
						// 如果是单聊消息
						YYUser user = YYIMChatManager.getInstance().queryUser(
								message.getFromId());
						if (user != null) {
							oppo_name = user.getName();
						} else {
							oppo_name = message.getFromId();
						}
					}
				}
				// A listener-supplied title wins; the resolved name is used only when the listener
				// returned null or empty.
				if (TextUtils.isEmpty(notifSummary)) {
					notifSummary = oppo_name;
				}
				notifyText = getNotifiMessage(message);
				// Only five message types get built-in text: type 2 shows the text content itself,
				// and types 8, 64, 4 and 128 show the matching NOTIFY_MESSAGE entry; any other
				// type keeps the listener's null or empty value.
				if (TextUtils.isEmpty(notifyText)) {
					// 按消息类型显示默认文字
					switch (message.getType()) {
					case 2:
						notifyText = message.getChatContent().getMessage();
						break;
					case 8:
						notifyText = NOTIFY_MESSAGE[1];
						break;
					case 64:
						notifyText = NOTIFY_MESSAGE[2];
						break;
					case 4:
						notifyText = NOTIFY_MESSAGE[3];
						break;
					case 128:
						notifyText = NOTIFY_MESSAGE[4];
						break;
					}
				}
				// The code is derived from the sender id, so a second message from the same sender
				// replaces that sender's notification rather than adding one; the code is also
				// remembered for later cancellation.
				requestCode = getRequestCode(message.getFromId());
				requestCodes.add(requestCode);
				// 取消默认的notification
				cancelDefaultNotification();
			} else {
				if (TextUtils.isEmpty(notifSummary)) {
					notifSummary = appName;
				}
				// 获取未读的总会话数
				int newNotifierCount = YYIMChatDBUtil
						.queryNewNotifyUserCount();
				int totalMessageCount = YYIMChatDBUtil.queryNewMessageCount();

				// Example: with 3 senders and 7 unread messages, the fallback template gets %1
				// replaced by 3 and %2 by 7.
				notifyText = getNotifiTotal(message, newNotifierCount,
						totalMessageCount);
				if (TextUtils.isEmpty(notifyText)) {
					notifyText = NOTIFY_MESSAGE[5]
							.replaceFirst("%1", String.valueOf(newNotifierCount))
							.replaceFirst("%2",
									Integer.toString(totalMessageCount));
				}
				// All summaries share one fixed code, so each new summary replaces the last; the
				// per-sender notifications recorded in requestCodes are cancelled first.
				requestCode = DEFAULT_REQUEST_CODE;
				// 取消之前的notification
				cancelNotification();
			}
			// With no listener intent, tapping opens the app's launch activity.
			Intent defaultIntent = getNotifiIntent(message);
			if (defaultIntent == null) {
				// 设置点击后的响应
				defaultIntent = appContext.getPackageManager()
						.getLaunchIntentForPackage(packageName);
			}
			// 创建builder
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					appContext);
			builder.setSmallIcon(appContext.getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			// The same request code as the notification id is used, so FLAG_UPDATE_CURRENT
			// refreshes the extras of that sender's pending intent instead of keeping stale ones.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
					requestCode, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 设置主题
			builder.setContentTitle(notifSummary);
			// 状态栏滚动提示文字
			builder.setTicker(notifyText);
			// 内容
			builder.setContentText(notifyText);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.getNotification();
			notification.icon = appContext.getApplicationInfo().icon;
			// Posting with an id already shown replaces that notification in place.
			notificationManager.notify(requestCode, notification);
		} catch (Exception e) {
			YYIMLogger.d(e.getMessage());
		}
	}

	/**
	 * 获取通知标题显示文字
	 * @param message
	 * @return
	 */
	private String getNotifiTitle(YYMessage message) {
		// Returns null when no listener is set or the listener throws; the exception is only
		// logged, and the caller supplies the default title.
		String title = null;
		if (this.messageNotifyListener != null) {
			try {
				title = this.messageNotifyListener
						.getNotificationTitle(message);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
		return title;
	}

	/**
	 * 获取汇总通知显示文字
	 * @param message
	 * @param userSize
	 * @param messageSize
	 * @return
	 */
	private String getNotifiTotal(YYMessage message, int userSize,
			int messageSize) {
		// Receives the unread sender and message counts so the listener can word the summary; null
		// falls back to the built-in count template.
		String total = null;
		if (this.messageNotifyListener != null) {
			try {
				total = this.messageNotifyListener.getNotificationTotal(message,
						userSize, messageSize);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
		return total;
	}

	/**
	 * 获取通知栏显示文字
	 * @param message
	 * @return
	 */
	private String getNotifiMessage(YYMessage message) {
		// A null or empty result makes sendNotification use the per-type default text.
		String msg = null;
		if (this.messageNotifyListener != null) {
			try {
				msg = this.messageNotifyListener.getNotificationMessage(message);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
		return msg;
	}

	/**
	 * 获取新通知的意图
	 * @param message
	 * @return
	 */
	private Intent getNotifiIntent(YYMessage message) {
		// A null result makes sendNotification open the app's launch intent.
		Intent intent = null;
		if (this.messageNotifyListener != null) {
			try {
				intent = this.messageNotifyListener
						.getNotificationResponse(message);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
		return intent;
	}

	/**
	 * Throttles alerts to one per 3000 ms, so with messages at 0, 1200 and 3100 ms only the first
	 * and third vibrate or ring. The ringer mode decides what is allowed (silent: nothing;
	 * vibrate: vibration only; normal: both), and the user settings decide what is actually done.
	 * Any other mode value keeps both allowed.
	 */
	public void notifyOnNewMsg() {
		try {
			// 判断时间间隔
			if (System.currentTimeMillis() - lastNotifyTime >= 3000) {
				// received new message, notify user
				lastNotifyTime = System.currentTimeMillis();

				boolean ringMode = true;

				boolean vibrateMode = true;

				// 判断当前环境声音
				AudioManager manager = (AudioManager) appContext
						.getSystemService(Context.AUDIO_SERVICE);

				switch (manager.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					ringMode = false;
					vibrateMode = false;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					ringMode = false;
					vibrateMode = true;
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					ringMode = true;
					vibrateMode = true;
					break;
				}

				// 如果震动
				if (vibrateMode
						&& YYIMChatManager.getInstance().getYmSettings()
								.isNewmsgVibration()) {
					// 震动
					vibrator.vibrate(500);
				}
				// 如果响铃
				if (ringMode
						&& YYIMChatManager.getInstance().getYmSettings()
								.isNewmsgRingmode()) {
					// A null configured URI falls back to the system default notification sound.
					Uri notificationUri = YYIMChatManager.getInstance()
							.getYmSettings().getNewmsgRingUri();

					// 如果没有配置提示音，则设置为默认系统提示音
					if (notificationUri == null) {
						notificationUri = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					}
					ringtone = RingtoneManager.getRingtone(appContext,
							notificationUri);
					// getRingtone can return null for an unusable URI; the sound is then skipped
					// and only logged.
					if (ringtone == null) {
						YYIMLogger.d(TAG, "cant get ringtone:"
								+ notificationUri.getPath());
					} else {
						// check preRing
						if (preRingtone != null && preRingtone.isPlaying()) {
							preRingtone.stop();
						}
						// play
						ringtone.play();
						preRingtone = ringtone;
					}
				}
			}
		} catch (Exception e) {
			YYIMLogger.d(TAG, e);
		}
	}

	/**
	 * 取消前一次的notification
	 */
	void cancelNotification() {
		// Cancels every per-sender notification recorded in preview mode; the codes stay in the
		// set, so later calls cancel them again.
		if (notificationManager != null) {
			for (int i : requestCodes) {
				notificationManager.cancel(i);
			}
		}
	}

	/**
	 * 取消默认的notification
	 */
	void cancelDefaultNotification() {
		// Unlike cancelNotification, this does not check for a null manager.
		notificationManager.cancel(DEFAULT_REQUEST_CODE);
	}

	/**
	 * 获取请求代码
	 * 
	 * @param chatgroupId
	 * @return
	 */
	private int getRequestCode(String chatgroupId) {
		// String.hashCode is equal for equal ids, so one sender always maps to the same
		// notification id; a null id throws, and the try block in sendNotification logs it.
		return chatgroupId.hashCode();
	}
}
