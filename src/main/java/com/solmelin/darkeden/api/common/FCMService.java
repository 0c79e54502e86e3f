/*
 * Receives Firebase Cloud Messaging callbacks and turns incoming pushes into system notifications
 * that open DarkEdenActivity. A new registration token is saved to the same private preferences
 * file that IsDuplicate uses to remember the last push id. Data messages go through IsDuplicate
 * and pick a title before reaching makeDefaultNotification. Notification-only messages skip the
 * duplicate check and pass their title and body straight through.
 */
package com.solmelin.darkeden.api.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solmelin.darkeden.DarkEdenActivity;
import com.solmelin.darkeden.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";

    /**
     * Preferences file shared by onNewToken (key "FcmRegId") and IsDuplicate (KEY_PREVPUSHID), so
     * both values live side by side.
     */
    private final String SHARED_NAME = "IloveGameSDK";		// 쉐어드명
    private final String KEY_PREVPUSHID = "PrevPushId";			// 이전 푸시ID

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // commit() writes synchronously, so the token is on disk before this callback returns.
        SharedPreferences prfs = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prfs.edit();
        editor.putString("FcmRegId", token);
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A data payload takes precedence; the notification block is read only when the data map
        // is empty.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> params = remoteMessage.getData();

            // IsDuplicate also records the id as a side effect, so it must run exactly once per
            // received message.
            if( !IsDuplicate(params.get("id")) ) {
                // 타이틀이 없으면 앱 이름을 사용한다.
                String title = getString(R.string.app_name);
                // Any "title" key replaces the app name, even if its value is null.
                if(params.containsKey("title")) {
                    title = params.get("title");
                }

                // A missing "message" arrives as null and makeDefaultNotification drops it; -1
                // means no large icon.
                makeDefaultNotification(title,
                        params.get("message"),
                        -1,
                        DarkEdenActivity.class);
            }
        }else if(remoteMessage.getNotification() != null){
            // Title or body may be null here; a null or empty body yields no notification.
            makeDefaultNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(),
                    -1,
                    DarkEdenActivity.class);
        }
    }

    /**
     * 중복 Push 방지를 위해 확인을 한다.
     *
     * @param pRcvPushId	// 수신받은 푸쉬ID
     * @return	true=중복처리, false=중복아니므로 수신처리
     */
    private boolean IsDuplicate(String pRcvPushId)
    {
        // A null or non-numeric id makes parseInt throw; the catch swallows it, the stored id
        // stays unchanged and the message is shown.
        try
        {
            SharedPreferences prfs = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);	// 쉐어드 생성

            int rcvPushId = Integer.parseInt(pRcvPushId);		// 수신 푸시ID
            // -1 is returned when nothing is stored yet, so an incoming id of -1 on the first push
            // is already treated as a duplicate.
            int prevPushId = prfs.getInt(KEY_PREVPUSHID, -1);	// 직전에 저장된 푸시ID

            // Only the single most recent id is kept: ids 5, 6, 5 show all three, while 5, 5 shows
            // only the first.
            if( prevPushId==rcvPushId)
            {
                // 직전에 받은것과 ID 일치시 중복으로 간주한다.
                return true;
            }

            // 직전에 받은것과 ID 불일치시 중복아님
            SharedPreferences.Editor prfsEditor = prfs.edit();
            // The new id is committed before returning, so the next push compares against it.
            prfsEditor.putInt(KEY_PREVPUSHID, rcvPushId);
            prfsEditor.commit();
        }
        catch(Exception e)
        {
        }

        return false;
    }

    private void makeDefaultNotification(String title, String msg, int iconId, Class<?> cls) {

        // Nothing is built for a null or empty message, so no channel is created either.
        if(TextUtils.isEmpty(msg)) return;

        // MAIN/LAUNCHER plus SINGLE_TOP brings back an existing top instance of the activity
        // instead of stacking a new one.
        Intent intent = new Intent(this, cls);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share and refresh one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android 8.0 a notification must name a channel; its id and visible name both come
        // from app_push_name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString(R.string.app_push_name);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            // Runs on every notification; Android keeps an existing channel with the same id
            // instead of adding another.
            notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(msg)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true);

            // -1 is the sentinel for no large icon; any other value must be a drawable resource
            // id.
            if(iconId != -1)
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), iconId));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(msg);

            mBuilder.setStyle(bigTextStyle);

            mBuilder.setContentIntent(pendingIntent);

            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            // The fixed id 100 makes each new push replace the one already shown rather than
            // stack.
            int NOTIFICATIONID = 100;
            notificationManager.notify(NOTIFICATIONID, mBuilder.build());
        } else {
            // Pre-8.0 branch builds the same notification without a channel.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(msg)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true);

            if(iconId != -1)
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), iconId));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(msg);

            mBuilder.setStyle(bigTextStyle);

            mBuilder.setContentIntent(pendingIntent);

            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            int NOTIFICATIONID = 100;
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(NOTIFICATIONID, mBuilder.build());
        }
    }

}
