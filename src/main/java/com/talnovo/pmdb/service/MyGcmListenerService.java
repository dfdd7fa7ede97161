/*
 * Turns incoming push messages into system notifications. onMessageReceived reads the string
 * payload and drops pushes already seen or not wanted by the user's notification preferences. It
 * then records the id as seen, decodes the dash-separated text fields and fills a PushMessage.
 * showNotification picks either a big-picture notification, whose image is downloaded over the
 * network, or a plain or custom-layout one, and both paths call buildIntent to decide what a tap
 * opens. The push id is the one key shared by the seen list, the notification id and the
 * PendingIntent request code.
 */
package com.talnovo.pmdb.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.model.PushMessage;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.PreferenceStore;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import static com.talnovo.pmdb.util.AppUtils.isNotBlank;
import static com.talnovo.pmdb.util.AppUtils.isNumeric;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * The big-picture path needs hasImage, a non-blank imageFull that starts with "http" (so
     * "https" also passes) and API 16 or higher; failing any of these sends the push to the legacy
     * builder.
     */
    private void showNotification(PushMessage pushMessage) {
        if(pushMessage.hasImage && isNotBlank(pushMessage.imageFull) &&
                pushMessage.imageFull.startsWith("http") &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // This blocks until the image fetch finishes, because buildBigPictureNotification
            // downloads the picture in-line.
            Notification notification = buildBigPictureNotification(pushMessage);

            // Sound and lights are OR-ed into the defaults of the already built Notification, so
            // whatever the builder set there is kept.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_LIGHTS;

            // A push with dismissable false becomes an ongoing notification that cannot be swiped
            // away, although setAutoCancel still clears it on tap.
            if (!pushMessage.dismissable)notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // Using the push id as the notification id means a second push with the same id
            // replaces the first notification instead of adding another.
            notificationManager.notify(pushMessage.id, notification);
        } else {
            showLegacyNotification(pushMessage);
        }
    }

    /**
     * Turns a dash-separated list of decimal character codes into text: each all-digit segment
     * becomes one char with that code, and every other segment is dropped. For example "x-65--66"
     * keeps only "65" and "66" and gives a two-character string, while input with no numeric
     * segment gives "".
     */
    private String decodeCodes(String raw) {
        // a push may leave out title, subtitle or name (a web link, an update)
        if(raw == null) return null;
        String[] codes = raw.split("-");
        String result = "";
        for(String code : codes) {
            if(code != null && !code.isEmpty() && isNumeric(code)) {
                // The char cast keeps only the low 16 bits, so "65601" yields the same char as
                // "65". A digit run beyond int range makes Integer.valueOf throw
                // NumberFormatException.
                result += String.valueOf((char) Integer.valueOf(code).intValue());
            }
        }
        return result;
    }

    /**
     * Builds the notification without a big picture. When hasBackground is set and
     * backgroundImgUrl is non-blank, title and subtitle go into the custom_notification
     * RemoteViews layout, and the URL only acts as a switch here. Otherwise the standard title and
     * text fields are used.
     */
    private void showLegacyNotification(PushMessage pushMessage) {
        NotificationCompat.Builder notificationBuilder;
        if(pushMessage.hasBackground && isNotBlank(pushMessage.backgroundImgUrl)) {
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
            // otherIcon picks between two icons, and the same choice is used for the layout image
            // and the small icon.
            contentView.setImageViewResource(R.id.image, pushMessage.otherIcon ?
                    R.mipmap.favorite_notif : R.mipmap.notif);
            contentView.setTextViewText(R.id.title, pushMessage.title);
            contentView.setTextViewText(R.id.subtitle, pushMessage.subtitle);

            notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setSmallIcon(pushMessage.otherIcon? R.mipmap.favorite_notif : R.mipmap.notif)
                            .setContent(contentView)
                            .setContentTitle(pushMessage.title);

        } else {
            notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setSmallIcon(pushMessage.otherIcon? R.mipmap.favorite_notif : R.mipmap.notif)
                            .setContentTitle(pushMessage.title)
                            .setContentText(pushMessage.subtitle);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = buildIntent(pushMessage);
        // The request code is the push id and FLAG_UPDATE_CURRENT rewrites the extras of an
        // existing PendingIntent with that code. A repeated id therefore gets its latest tap
        // target, while different ids keep separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pushMessage.id, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // Defaults and flags are changed after build because they are fields of the Notification
        // itself, not of the builder.
        Notification notification = notificationBuilder.build();

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        if (!pushMessage.dismissable)notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notificationManager.notify(pushMessage.id, notification);
    }

    /**
     * Builds the expanded notification for API 16 and up: the downloaded imageFull is the big
     * picture, the title is the big title and the subtitle is the summary. The small icon,
     * auto-cancel, tap intent and custom-layout switch are the same as in the legacy path.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildBigPictureNotification(PushMessage pushMessage) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(pushMessage.title);
        bigPictureStyle.setSummaryText(pushMessage.subtitle);

        String imageUrl = pushMessage.imageFull;

        Bitmap pushPicture = null;
        try {
            URL url = new URL(imageUrl);
            // The image is fetched on the calling thread, and the stream is decoded straight into
            // a Bitmap.
            InputStream src = (InputStream) url.getContent();
            pushPicture = BitmapFactory.decodeStream(src);
        } catch (IOException e) {
            e.printStackTrace();
        }

        bigPictureStyle.bigPicture(pushPicture);

        Intent redirectIntent = buildIntent(pushMessage);
        PendingIntent redirectPendingIntent = PendingIntent.getActivity(this, pushMessage.id, redirectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification result;

        // This uses the same background condition as showLegacyNotification, so both paths choose
        // the custom layout the same way, with the big-picture style added on top.
        if(pushMessage.hasBackground && isNotBlank(pushMessage.backgroundImgUrl)) {
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
            contentView.setImageViewResource(R.id.image, pushMessage.otherIcon ?
                    R.mipmap.favorite_notif : R.mipmap.notif);
            contentView.setTextViewText(R.id.title, pushMessage.title);
            contentView.setTextViewText(R.id.subtitle, pushMessage.subtitle);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(pushMessage.otherIcon ?
                            R.mipmap.favorite_notif : R.mipmap.notif)
                    .setAutoCancel(true)
                    .setContentIntent(redirectPendingIntent)
                    .setContent(contentView)
                    .setContentTitle(pushMessage.title)
                    .setStyle(bigPictureStyle);
            result = notificationBuilder.build();
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(pushMessage.otherIcon ?
                            R.mipmap.favorite_notif : R.mipmap.notif)
                    .setAutoCancel(true)
                    .setContentIntent(redirectPendingIntent)
                    .setContentTitle(pushMessage.title)
                    .setContentText(pushMessage.subtitle)
                    .setStyle(bigPictureStyle);
            result = notificationBuilder.build();
        }


        return result;
    }

    /**
     * Decides what tapping the notification opens, keyed on the push type string. Link types open
     * ACTION_VIEW URIs, "14" opens this app's store page, and content types open MainActivity with
     * extras. Any other type yields a bare Intent with no action, data or component.
     */
    private Intent buildIntent(PushMessage pushMessage) {
        Intent result = new Intent();

        switch (pushMessage.type) {
            case "21":
                result.setAction(Intent.ACTION_VIEW);
                result.setData(Uri.parse(pushMessage.webUrl));
                break;
            case "22":
                result.setAction(Intent.ACTION_VIEW);
                // Links to the store details page for the id in the bazaar field, and the intent
                // is restricted to the store app's package.
                result.setData(Uri.parse("bazaar://details?id=" + pushMessage.bazaar));
                result.setPackage("com.farsitel.bazaar");
                break;
            case "23":
                result.setAction(Intent.ACTION_VIEW);
                try {
                    // If the app is installed, the break inside the if leaves the switch with the
                    // tg link. If it is absent, getPackageInfo throws NameNotFoundException, which
                    // is swallowed, and control falls through to the web link.
                    PackageInfo info = getPackageManager().getPackageInfo("org.telegram.messenger", 0 );
                    if(info != null) {
                        result.setData(Uri.parse("tg://resolve?domain=" + pushMessage.telegram));
                        break;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {}
                result.setData(Uri.parse("http://www.telegram.me/" + pushMessage.telegram));
                break;
            case "24":
                result.setAction(Intent.ACTION_VIEW);
                try {
                    PackageInfo info = getPackageManager().getPackageInfo("com.instagram.android", 0 );
                    if(info != null) {
                        // When the app is installed, the "_u" profile link is pinned to its
                        // package. Otherwise the plain web profile URL below opens in whatever
                        // handles it.
                        result.setData(Uri.parse("http://instagram.com/_u/" + pushMessage.instagram));
                        result.setPackage("com.instagram.android");
                        break;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {}
                result.setData(Uri.parse("http://instagram.com/" + pushMessage.instagram));
                break;
            case "14":
                result.setAction(Intent.ACTION_VIEW);
                // Update pushes always point at this app's own store page, restricted to the same
                // store package as case "22".
                result.setData(Uri.parse("bazaar://details?id=com.talnovo.pmdb"));
                result.setPackage("com.farsitel.bazaar");
                break;
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "10":
            case "11":
            case "12":
            case "13":
                // Content types pass type, code and the already decoded name to MainActivity as
                // string extras.
                result.setClass(this, MainActivity.class);
                result.putExtra("type", pushMessage.type);
                result.putExtra("code", pushMessage.code);
                result.putExtra("name", pushMessage.name);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // id must be present and a decimal integer, since it is parsed with Integer.valueOf before
        // anything else.
        Integer id = Integer.valueOf(data.getString("id"));
        String isMain = data.getString("isMain");
        String title = data.getString("title");
        String subtitle = data.getString("subtitle");
        String type = data.getString("type");
        String code = data.getString("code");
        String name = data.getString("name");
        String image = data.getString("image");
        String prefType = data.getString("prefType");

        PreferenceStore pref = new PreferenceStore(this);
        // A repeated delivery of the same id is ignored before any preference lookups.
        if(pref.getSeenPushIds().contains(id)) return;

        // prefType names a boolean preference: a push tagged with one is dropped when that
        // preference is off, and for some tags also unless code is in the user's lists.
        if(isNotBlank(prefType)) {
            if (!pref.getBooleanPref(prefType)) return;
            if (prefType.equals("prefNotifShowsTime")
                    || prefType.equals("prefNotifNewsMovies")
                    || prefType.equals("prefNotifNewReview")) {
                // Show, movie-news and review pushes pass only when their code is in the
                // watchlist.
                if (!isNotBlank(code) || !pref.getWatchlist().contains(code)) return;
            } else if (prefType.equals("prefNotifNewsPersons")) {
                // Person news passes only when its code is among the favorites.
                if (!isNotBlank(code) || !pref.getFavorites().contains(code)) return;
            } else if (prefType.equals("prefNotifNewVideosForWatchlist")
                    || prefType.equals("prefNotifNewPicsForWatchlist")) {
                // Video and picture pushes pass when code is in either list. Tags not named in
                // these branches are gated only by the boolean preference.
                if (!isNotBlank(code) ||
                        !(pref.getWatchlist().contains(code) || pref.getFavorites().contains(code)))
                    return;
            }
        }

        // The id is marked seen only after filtering, so a push dropped by preferences is not
        // recorded and a later copy is judged again. The update-version check comes after this
        // step, so a rejected update push is still recorded.
        pref.addSeenPush(id);

        String imageFull = data.getString("imageFull");
        String dismissable = data.getString("dismissable");
        String webUrl = data.getString("webUrl");
        String telegram = data.getString("telegram");
        String instagram = data.getString("instagram");
        String bazaar = data.getString("bazaar");
        String updatedVersion = data.getString("updatedVersion");
        String hasImage = data.getString("hasImage");
        String otherIcon = data.getString("otherIcon");
        String hasBackground = data.getString("hasBackground");
        String backgroundImgUrl = data.getString("backgroundImgUrl");

        // Only title, subtitle and name are code-encoded; URLs, handles and code are used as
        // received.
        title = decodeCodes(title);
        subtitle = decodeCodes(subtitle);
        name = decodeCodes(name);

        PushMessage pushMessage = new PushMessage();
        pushMessage.id = id;
        pushMessage.prefType = prefType;
        pushMessage.title = title;
        pushMessage.subtitle = subtitle;
        pushMessage.type = type;
        pushMessage.code = code;
        pushMessage.name = name;
        pushMessage.image = image;
        pushMessage.imageFull = imageFull;
        pushMessage.webUrl = webUrl;
        pushMessage.bazaar = bazaar;
        pushMessage.telegram = telegram;
        pushMessage.instagram = instagram;
        // Flags arrive as strings and only exactly "1" counts as true. A missing flag defaults to
        // false, except dismissable, which defaults to true.
        if(isMain == null) isMain = "0";
        pushMessage.isMain = isMain.equals("1");
        if(dismissable == null) dismissable = "1";
        pushMessage.dismissable = dismissable.equals("1");
        if(hasImage == null) hasImage = "0";
        pushMessage.hasImage = hasImage.equals("1");
        if(otherIcon == null) otherIcon = "0";
        pushMessage.otherIcon = otherIcon.equals("1");
        if(hasBackground == null) hasBackground = "0";
        pushMessage.hasBackground = hasBackground.equals("1");
        pushMessage.backgroundImgUrl = backgroundImgUrl;

        // An update push is dropped when updatedVersion is missing or not all digits, or when the
        // installed version code is already at least that value. For example, installed 40 with
        // "40" returns, while "41" shows. getVersionCode falls back to 1, so a failed lookup lets
        // the update show.
        if(pushMessage.type.equals("14")) {
            if (updatedVersion == null || !isNumeric(updatedVersion)) return;
            pushMessage.updatedVersion = Integer.valueOf(updatedVersion);
            if (AppUtils.getVersionCode(this) >= pushMessage.updatedVersion) return;
        }

        if (from.startsWith("/topics/")) {
            // topic messages are shown the same way as direct ones
        }
        showNotification(pushMessage);
    }
}
