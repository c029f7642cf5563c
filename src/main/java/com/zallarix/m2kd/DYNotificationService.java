/*
 * Keeps a list of scheduled local notifications in memory and in shared preferences, and posts
 * each one when it falls due. GameActivity drives it by starting the service with an integer start
 * type. onStart then updates the static pendingMessages list under a lock and mirrors changes to
 * per-id preference keys plus an underscore-joined id list. A daemon Timer runs NotifyTimerTask
 * every 60 seconds, or every 10 while the game is in the background, and that task calls
 * showDueNotifications, which posts, reschedules or drops messages. All message times are whole
 * seconds since the epoch.
 */
package com.zallarix.m2kd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.evtevel.extend.DYUtility;
import com.evtevel.extend.LocalNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.evtevel.lib.Cocos2dxActivity;

public class DYNotificationService extends Service {

	/**
	 * Static, so the list outlives a single service instance; onStart and showDueNotifications
	 * change it inside synchronized(this).
	 */
	private static List<LocalNotificationMessage> pendingMessages = new ArrayList<LocalNotificationMessage>();
	private Timer timer = null;
	/**
	 * Epoch seconds of the last due check; starting at 0 makes the first timer tick run one.
	 */
	int lastSyncTime = 0;
	int lastFlushTime = 0;
	/**
	 * Set by the background and destroy start types, cleared on foreground or by NotifyTimerTask
	 * after 300 seconds.
	 */
	boolean inBackground = false;
	int backgroundSince = 0;

	public DYNotificationService() {
		super();
	}
	
	public DYNotificationService(Context context) {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Restores messages saved by an earlier process before the first timer tick.
		this.loadMessages();
		Log.d("System.out", "DYServive onCreate()" + pendingMessages.size());
		// The first tick runs at once, then every 60 seconds.
		this.scheduleTimer(60);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("System.out", "DYServive onStart()" + pendingMessages.size());
		// Without an intent there is no start type to act on.
		if(intent==null) return;
		
		LocalNotificationMessage message = null;
		
		synchronized(this) {
			// When true at the end, the chosen message and the whole id list are written back to
			// preferences.
			boolean bNeedDeleteOutDatedMsg = true;
			// A missing start type counts as SERVICE_START_FROM_INIT.
			switch (intent.getIntExtra(GameActivity.SERVICE_START_TYPE,
					GameActivity.SERVICE_START_FROM_INIT)) {
			case GameActivity.SERVICE_START_FROM_INIT:
			case GameActivity.SERVICE_START_FROM_GAME:
				// With messages in memory, the newest is re-saved below; with none, they are
				// reloaded from preferences and nothing is written back.
				if (pendingMessages.size() > 0) {
					message = pendingMessages.get(pendingMessages.size() - 1);
				} else {
					this.loadMessages();
					bNeedDeleteOutDatedMsg = false;
				}
				break;
			case GameActivity.SERVICE_ADD_MSG_FROM_GAME:
				// The message arrives as a Serializable extra under the MAIN_ACTIVITY_NAME key.
				// addMessage replaces any pending entry with the same id, and the save at the end
				// persists it.
				message = (LocalNotificationMessage) intent
						.getSerializableExtra(GameActivity.MAIN_ACTIVITY_NAME);
				if (null != message) {
					// 根据id 移除之前的通知
					addMessage(message);
				}

				break;
			// Drops the message from memory and its four preference keys, then cancels the shown
			// notification, whose id equals the tag. message stays null, so nothing is saved at
			// the end. If the id is still listed in notify_all_tags, loadMessages later skips it
			// because its message key is gone.
			case GameActivity.SERVICE_REMOVE_NOTIF_MSG: {
				bNeedDeleteOutDatedMsg = true;
				int tag = intent
						.getIntExtra(GameActivity.SERVICE_REMOVE_TAG, 0);
				removeMessageById(tag);
				String key;
				try {
					key = String.valueOf(tag);
				} catch (Exception e) {
					key = "";
					bNeedDeleteOutDatedMsg = false;
					Log.d("System.out", "notifMsg toString err");
				}
				if (bNeedDeleteOutDatedMsg && !key.isEmpty()) {
					removeMessage(key);
				}
				NotificationManager notifManager = (NotificationManager) this
						.getSystemService(NOTIFICATION_SERVICE);
				notifManager.cancel(tag);
			}
				break;
			// Clears memory and the preference keys of every listed id, then empties the id list;
			// notifications already on screen are not cancelled here.
			case GameActivity.SERVICE_REMOVE_ALL_NOTIFS_MSG: 
				bNeedDeleteOutDatedMsg = true;
				pendingMessages.clear();
				String notifTags = this.getPreference("notify_all_tags", "");
				if (notifTags != null) {
					if (notifTags.equals("")) {
						break;
					}
					
					String[] tags = notifTags.split("_");
					for (String tag : tags) {
						if (tag != null && !tag.equals("")) {
							this.removeMessage(tag);
						}
					}
					
					this.savePreference("notify_all_tags", "");
					bNeedDeleteOutDatedMsg = false;
				}
				break;
			// Stores the start of background mode in epoch seconds and ticks every 10 seconds
			// until the foreground start type arrives.
			case GameActivity.SERVICE_ACTIVITY_BACKGROUND:
				this.inBackground = true;
				this.backgroundSince = (int)(System.currentTimeMillis() / 1000);
				this.scheduleTimer(10);
				break;
			case GameActivity.SERVICE_ACTIVITY_FOREGROUND:
				this.inBackground = false;
				this.backgroundSince = 0;
				this.scheduleTimer(60);
				break;
			// Handled like init, plus entering background mode with 10-second ticks.
			case GameActivity.SERVICE_DESTORY_ACTIVITY:
				if (pendingMessages.size() > 0) {
					message = pendingMessages.get(pendingMessages.size() - 1);
				} else {
					this.loadMessages();
					bNeedDeleteOutDatedMsg = false;
				}
				this.inBackground = true;
				this.backgroundSince = (int)(System.currentTimeMillis() / 1000);
				this.scheduleTimer(10);
				break;
			default:
				break;
			}

			// Only the add, init and destroy branches can set message, so this write happens just
			// for them.
			if (bNeedDeleteOutDatedMsg) {
				if (null != message) {
					this.saveMessage(message);
					this.saveTagList();
				}
			}

		}
	}
	
	@Override
	public void onDestroy()
	{
		if (this.timer != null) {
			this.timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * commit writes to disk before returning.
	 */
	public void savePreference(String strName,String strValue)
	{
		
		String PREF_NAME = "DY_pref_name";
		int pref_model = MODE_PRIVATE;
		SharedPreferences pref=getSharedPreferences(PREF_NAME, pref_model);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(strName, strValue);
		editor.commit();
	}
	
	public String getPreference(String strName,String strDefalt)
	{
		String PREF_NAME = "DY_pref_name";
		int pref_model = MODE_PRIVATE;
		SharedPreferences pref=getSharedPreferences(PREF_NAME, pref_model);
		return pref.getString(strName, strDefalt);
	}
	
	public void removePreference(String strName)
	{
		String PREF_NAME = "DY_pref_name";
		int pref_model = MODE_PRIVATE;
		SharedPreferences pref=getSharedPreferences(PREF_NAME, pref_model);
		SharedPreferences.Editor editor=pref.edit();
		editor.remove(strName);
		editor.commit();
	}
	
	/**
	 * Cancels any earlier timer so only one task keeps running; the new Timer uses a daemon
	 * thread. The period is given in seconds, e.g. 10 becomes 10,000 ms, and the first run has no
	 * delay.
	 */
	private void scheduleTimer(float interval)
	{
		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
		}
		
		this.timer = new Timer(true);
		NotifyTimerTask timerTask = new NotifyTimerTask(this);
		this.timer.schedule(timerTask, 0, (long) (interval * 1000));
	}
	
	/**
	 * Stores four keys per id, e.g. id 7 gives notify_title_7, notify_msg_7, notify_time_7 and
	 * notify_repeat_7; the sound settings are not stored.
	 */
	private void saveMessage(LocalNotificationMessage message) {
		String strKey;
		try {
			strKey = String.valueOf(message.id);
		} catch (Exception e) {
			Log.d("System.out", "notifMsg");
			return;
		}
		try {
			this.savePreference("notify_title_" + strKey, message.title);
			this.savePreference("notify_msg_" + strKey, message.message);
			this.savePreference("notify_time_" + strKey,
					String.valueOf(message.time));
			this.savePreference("notify_repeat_" + strKey,
					String.valueOf(message.repeat));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the list from notify_all_tags, e.g. "3_12" yields ids 3 and 12. A tag that is not
	 * an integer, or whose message text is empty, is skipped. A missing or unreadable time becomes
	 * the current epoch second, so the message is due at a following check, and a missing repeat
	 * becomes 0.
	 */
	private void loadMessages() {
		pendingMessages.clear();
		
		String notifTags = this.getPreference("notify_all_tags", "");
		if (notifTags != null && ! notifTags.equals("")) {
			
			String[] tags = notifTags.split("_");
			for (String tag : tags) {
				if (tag == null || tag.equals("")) {
					continue;
				}
				int tagInt;
				try {
					tagInt = Integer.parseInt(tag);
				} catch (NumberFormatException e) {
					Log.d("System.out", "strTag:" + tag + "parse to int error");
					continue;
    			}
				String title = this.getPreference("notify_title_" + tag, "");
				String msg = this.getPreference("notify_msg_" + tag, "");
				if (msg == null || msg.equals("")){
					continue;
				}
				String timeStr = this.getPreference("notify_time_" + tag, "");
				long time;
				if (timeStr == null || timeStr.equals("")) {
					time = System.currentTimeMillis() / 1000;
				} else {
					try {
						time = Long.parseLong(timeStr);
					} catch (NumberFormatException e) {
						time = System.currentTimeMillis() / 1000;
					}
				}
				String repeatStr = this.getPreference("notify_repeat_" + tag, "");
				int repeat = 0;
				if (repeatStr != null && ! repeatStr.equals("")) {
					try {
						repeat = Integer.parseInt(repeatStr);
					} catch (NumberFormatException e) {
					}
				}
				this.addMessage(new LocalNotificationMessage(title, msg, time, repeat, true, "", tagInt));
			}
		}
	}
	
	/**
	 * Touches preferences only; the in-memory list and the id list are left as they are.
	 */
	private void removeMessage(String tag) {
		this.removePreference("notify_title_" + tag);
		this.removePreference("notify_msg_" + tag);
		this.removePreference("notify_time_" + tag);
		this.removePreference("notify_repeat_" + tag);
	}
	
	/**
	 * Removes only the first entry with this id; breaking right after removal keeps the loop from
	 * reading past the shortened list.
	 */
	private void removeMessageById(int id) {
		if (pendingMessages.size() > 0) {

			int nCount = pendingMessages.size();
			for (int i = 0; i < nCount; i++) {
				if (null != pendingMessages.get(i)) {
					if (id == pendingMessages.get(i).id) {
						pendingMessages.remove(i);
						break;
					}
				}
			}

		}
	}

	/**
	 * Joins the ids of non-null pending messages with "_", e.g. ids 3 and 12 give "3_12"; an empty
	 * list stores "".
	 */
	private void saveTagList() {
		String tagList = "";
		int count = pendingMessages.size();
		if (count == 0) {
			this.savePreference("notify_all_tags", "");
		} else {
			for (int i = 0; i < count; ++i) {
				LocalNotificationMessage message = pendingMessages.get(i);
				String key = "";
				if (message != null) {
					try {
						key = String.valueOf(message.id);
					} catch (Exception e) {
						Log.d("System.out", "notifMsg toString err");
						continue;
					}
					if (!tagList.isEmpty()) {
						tagList += "_";
					}
					tagList += key;
				}
			}

			this.savePreference("notify_all_tags", tagList);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void addMessage(LocalNotificationMessage message) {
		this.removeMessageById(message.id);
		
		pendingMessages.add(message);
	}
	
	/**
	 * Fires messages that are past due by at most 360 seconds; older overdue ones are not shown and
	 * stay pending untouched, unless they repeat. Repeat codes 1 to 8 move the time forward and keep
	 * the message; any other code removes it.
	 */
	void showDueNotifications(int now)
	{
		// The size is read again inside the lock, since another thread may have changed the list
		// meanwhile.
		int count = pendingMessages.size();
		if (count > 0) {
			synchronized (this) {
				count = pendingMessages.size();
				// Messages to drop are collected and removed after the loop, so indexes stay valid
				// while iterating.
				List<LocalNotificationMessage> list = new ArrayList<LocalNotificationMessage>();
				boolean bNeedSaveTagList = false;
				for (int i = 0; i < count; i++) {
					LocalNotificationMessage message = pendingMessages.get(i);
					// Both sides are epoch seconds; a message due exactly now waits for a later
					// check.
					if (message != null && message.time < now) {
						if (now - message.time <= 360 || (message.repeat >= 1 && message.repeat <= 8)) {
							// Nothing is posted while the game is in the foreground, yet the
							// message is still rescheduled or dropped below.
							if (now - message.time <= 360 && !Cocos2dxActivity.sIsForeground) {
								showNotification(message);
							}
							Log.d("System.out", "showNotification!");
							switch (message.repeat) {
							// Any repeat code outside 1 to 8 is one-shot: its preference keys are
							// removed and it leaves memory after the loop.
							default:
								boolean bNeedDeleteOutDatedMsg = true;

								String tagList = getPreference(
										"notify_all_tags", "");
								if (!tagList.equals("")) {
									String key = "";
									try {
										key = String.valueOf(message.id);
									} catch (Exception e) {
										Log.d("System.out",
												"notifMsg toString err");
										bNeedDeleteOutDatedMsg = false;
									}
									if (bNeedDeleteOutDatedMsg) {
										if (tagList.contains(key)) {
											removeMessage(key);
										}
									}
								}

								list.add(message);

								break;
							case 1:
								// One year ahead: 60*60*24*365 = 31,536,000 seconds.
								message.time = now + 60L * 60 * 24 * 365;
								// Persists the new time; the id stays in the id list, so the
								// message survives a reload.
								saveMessage(message);
								break;
							case 2:
								// TODO 精度误差
								message.time = now + 60L * 60 * 24 * 30;
								saveMessage(message);
								break;
							case 3:
								message.time = now + 60L * 60 * 24;
								saveMessage(message);
								break;
							case 4:
								message.time = now + 60L * 60;
								saveMessage(message);
								break;
							case 5:
								message.time = now + 60L;
								saveMessage(message);
								break;
							case 6:
								message.time = now + 1;
								saveMessage(message);
								break;
							case 7:
								// One week ahead, 604,800 seconds.
								message.time = now + 60L * 60 * 24 * 7;
								saveMessage(message);
								break;
							case 8:
								// 90 days ahead, 7,776,000 seconds.
								message.time = now + 60L * 60 * 24 * 90;
								saveMessage(message);
								break;
							}
						}
					} else {
						Log.d("System.out", "notif not reach time!");
					}
				}

				count = list.size();
				if (count > 0) {
					bNeedSaveTagList = true;
				}
				if (bNeedSaveTagList) {
					saveTagList();
				}
				// remove(Object) drops each collected message by equality.
				for (int i = 0; i < count; i++) {
					LocalNotificationMessage message = list.get(i);
					pendingMessages.remove(message);
				}

			}

		} else {
			Log.d("System.out", "no push message!");
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public void showNotification(LocalNotificationMessage message) {
		// API 11 and above use Notification.Builder; older versions fill in the Notification
		// fields directly, texts and click intent through Notification.Builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.icon);
			builder.setWhen(System.currentTimeMillis());
			builder.setTicker(message.message);

			Intent intent = new Intent();
			// A tap opens GameActivity by class name, with the launcher category and new-task
			// flags.
			intent.setClassName(this, GameActivity.MAIN_ACTIVITY_NAME);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			builder.setAutoCancel(true);
			// Request code 0 and an equal intent for every message, so all notifications share one
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_IMMUTABLE);
			builder.setContentTitle(message.title);
			builder.setContentText(message.message);
			builder.setContentIntent(pendingIntent);
			// A non-empty sound URI is played; otherwise the default sound plays, or only
			// vibration when sound is off.
			if (message.sound) {
				if (!TextUtils.isEmpty(message.soundUri)) {
					builder.setSound(Uri.parse(message.soundUri));
				} else {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
			} else {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			NotificationManager notifManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			// The channel "local" at default importance is set up before posting.
			DYUtility.setNotificationChannel(this, notifManager, builder, "local", NotificationManager.IMPORTANCE_DEFAULT);
			// Using the message id as the notification id means a repeat with the same id replaces
			// the old one, and cancel(tag) in onStart can remove it.
			notifManager.notify(message.id, builder.getNotification());
		} else {
			Notification notification = new Notification(R.drawable.icon,
					message.message, System.currentTimeMillis());
			Intent intent = new Intent();
			intent.setClassName(this, GameActivity.MAIN_ACTIVITY_NAME);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_IMMUTABLE);
			notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(message.title)
					.setContentText(message.message).setContentIntent(pendingIntent).build();

			if (message.sound) {
				if (!TextUtils.isEmpty(message.soundUri)) {
					notification.sound = Uri.parse(message.soundUri);
				} else {
					notification.defaults = Notification.DEFAULT_SOUND;
				}
			} else {
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}

			NotificationManager notifManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);

			notifManager.notify(message.id, notification);
		}
	}

}
