/*
 * Posts the lottery reminder notification when an alarm broadcast arrives. onReceive reads the
 * text, id and title from the intent extras, ignores any id other than the lottery timer code, and
 * records in a private preferences file that the reminder fired. It then builds a notification
 * that opens the launcher activity. How it builds that notification depends on the platform level:
 * Android O and later use a low-importance channel and the support builder, Lollipop up to O uses
 * the framework builder with an accent color, and older versions use the same builder without a
 * color.
 */
package com.valdario.sequin.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.valdario.sequin.ApplicationClass;
import com.valdario.sequin.R;
import com.valdario.sequin.activity.LauncherActivity;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Assigned again on every onReceive call and used by the two pre-O branches to post the
     * notification.
     */
    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Extract data from the alarm intent
            String alarmMsg = "";
            // With no extras, the id stays 0 and both texts stay empty. Getting a key that is
            // absent yields null for the strings and 0 for the id.
            int notificationId = 0;
            String message = "";
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                alarmMsg = bundle.getString("alarm_message");
                notificationId = bundle.getInt("idNotification");
                message = bundle.getString("app_name");
            }
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int iconNotify = R.mipmap.ic_notification;
            int color = context.getResources().getColor(R.color.buttonBackground);
            // Notification flags are kept in a private file named "NOTIFICATION", with each flag
            // keyed by the notification id as a string.
            SharedPreferences sharedPre = context.getSharedPreferences("NOTIFICATION", Context.MODE_PRIVATE);
            // Only the lottery reminder's id is shown
            if (notificationId == ApplicationClass.LOTTERY_TIMER_CODE) {
                // Records under that id in the "NOTIFICATION" preferences that this notification
                // was posted. This is written before the notification is built.
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putBoolean(Integer.toString(notificationId), true);
                editor.apply();
            } else {
                return;
            }

            Intent notificationIntent = new Intent(context, LauncherActivity.class);
            // When NEW_TASK and CLEAR_TASK are set together, any existing task for the launcher is
            // cleared, so tapping the notification starts the app from its launcher screen.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int requestID = 0;
            // A fixed request code of 0 and flags of 0 mean that each alarm resolves to the same
            // PendingIntent for this intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, notificationIntent, 0);

            Notification notification;
            // Android O and later need a channel before a notification can be posted, so this
            // branch creates the channel first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    String channelId = "some_channel_id";
                    CharSequence channelName = "Some Channel";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setShowBadge(false);
                    // Creating a channel with an id that already exists does not reset its
                    // importance, so calling this on each alarm keeps the settings the user has
                    // chosen.
                    notificationManager.createNotificationChannel(notificationChannel);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                            .setContentIntent(contentIntent)
                            .setContentTitle(message)
                            .setContentText(alarmMsg)
                            .setSmallIcon(iconNotify)
                            .setChannelId(channelId)
                            .setAutoCancel(true)
                            .setColor(color)
                            .setVibrate(new long[]{0, 200, 50, 200, 50, 200})
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setLights(color, 1000, 1000);
                    // The id matches notificationId, because only LOTTERY_TIMER_CODE gets this
                    // far. Posting again with the same id replaces the notification already
                    // shown.
                    notificationManager.notify(ApplicationClass.LOTTERY_TIMER_CODE, notificationBuilder.build());
                } catch (Exception e) {
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Covers Lollipop up to O. setColor exists on the framework builder from Lollipop
                // onward, which is why the branch below leaves it out.
                notification = new Notification.Builder(context)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(iconNotify)
                        .setTicker(alarmMsg)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(message)
                        .setContentText(alarmMsg)
                        .setColor(color)
                        .setVibrate(new long[]{0, 200, 50, 200, 50, 200})
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setLights(color, 1000, 1000)
                        .build();
                // notificationId equals LOTTERY_TIMER_CODE here, so a repeated alarm replaces the
                // notification that is already shown.
                notificationManager.notify(notificationId, notification);
            } else {
                notification = new Notification.Builder(context)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(iconNotify)
                        .setTicker(alarmMsg)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(message)
                        .setContentText(alarmMsg)
                        .setVibrate(new long[]{0, 200, 50, 200, 50, 200})
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setLights(color, 1000, 1000)
                        .build();
                notificationManager.notify(notificationId, notification);
            }
        } catch (Exception ex) {
            // Errors are only printed and are not rethrown, so the broadcast finishes normally
            // even if building or posting the notification fails.
            ex.printStackTrace();
        }
    }
}
