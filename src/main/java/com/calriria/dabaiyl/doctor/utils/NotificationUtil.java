/*
 * Builds a status-bar Notification with a green LED, a fixed vibration pattern, a sound, a ticker,
 * a title and text. The short overload fills in app defaults (the logo icons, the raw notify
 * sound, vibrateOnly set to true, the app name as title) and passes them to the full overload. The
 * full overload uses Notification.Builder above API 11 and fills the legacy public fields
 * otherwise.
 */
package com.calriria.dabaiyl.doctor.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.calriria.dabaiyl.doctor.R;

public class NotificationUtil {

    public static Notification buildNotification(Context context,
                                                 String ticker,String content,PendingIntent pendingIntent) {
        int smallIcon = R.drawable.ic_logo32;
        int defaults = 0;
        Uri defaultSound = Uri
                .parse("android.resource://" + context.getPackageName() + "/" + R.raw.notify);
        boolean vibrateOnly = true;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_logo);
        String info = context.getResources().getString(R.string.app_name);

        // defaults is 0 here, so after the vibrateOnly mask no system default applies, and sound,
        // vibration and lights come only from the explicit values.
        return buildNotification(context, smallIcon, defaults, defaultSound, vibrateOnly, ticker, info,content, largeIcon,pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Notification buildNotification(Context context, int smallIcon, int defaults,
                                                 Uri defaultSound, boolean vibrateOnly, String ticker, String info,String content,
                                                 Bitmap bitmap,PendingIntent pendingIntent) {
        Notification notification=null;

        // The comparison is strict, so API 11 itself takes the legacy branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder builder = new Notification.Builder(context);
            // The LED is green, on for 300 ms and off for 1000 ms; the vibrate array starts with a
            // 500 ms delay, then buzzes for 200, pauses for 200 and buzzes for 500.
            builder.setLights(Color.GREEN, 300, 1000)
                    .setSmallIcon(smallIcon).setSound(defaultSound)
                    .setVibrate(new long[] { 500, 200, 200, 500 })
                    .setTicker(ticker)
                    .setContentTitle(info)
                    .setContentText(content).setContentIntent(pendingIntent);

            // 只保留默认振动
            if (vibrateOnly)
                defaults &= Notification.DEFAULT_VIBRATE;
            // The mask keeps at most the vibrate bit: DEFAULT_ALL becomes DEFAULT_VIBRATE, and 0
            // stays 0.
            builder.setDefaults(defaults);

            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            notification = builder.getNotification();
        } else {
            notification = new Notification();
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            // FLAG_SHOW_LIGHTS is needed for ledARGB and the on/off times to take effect in the
            // legacy path.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.icon = smallIcon;
            notification.tickerText = ticker;

            if (vibrateOnly)
                defaults &= Notification.DEFAULT_VIBRATE;

            notification.vibrate = new long[]{500,200,200,500};

            notification.defaults = defaults;
            notification.sound = defaultSound;

            // On pre-Builder notifications, setLatestEventInfo sets the title, text and tap
            // intent, matching setContentTitle, setContentText and setContentIntent in the branch
            // above.
            notification.setLatestEventInfo(context, info, content,pendingIntent);
        }
        return notification;
    }

}
