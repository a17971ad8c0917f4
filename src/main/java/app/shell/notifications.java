/*
 * Posts and cancels system notifications on four sound-specific channels. createNotifications
 * fetches the NotificationManager and large-icon dimensions lazily into static fields. notify
 * creates the channel on first use and builds a notification whose tap opens shi3am with tid and
 * extra in a bundle. It picks a small icon from the image file name and scales the image into the
 * large icon. keys and sounds are parallel arrays indexed by channel number.
 */
package app.shell;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.elnenor.R;

import androidx.annotation.Keep;
import compat.NotificationChannelHelper;

@Keep
public class notifications {
	private static NotificationManager mgr;
	/**
	 * Channel ids double as channel names; index i uses the sound at sounds[i].
	 */
	private static String[] keys = {"Message", "Intercom", "Warning", "Alert"};
	private static int[] sounds = { R.raw.message, R.raw.ring, R.raw.warning, R.raw.alert };
	private static int notification_large_icon_height;
	private static int notification_large_icon_width;

	private static void createNotifications()
	{
		try {
			if (mgr == null)
				mgr = (NotificationManager) shi3aCtx.g_pCtx
						.getSystemService(Context.NOTIFICATION_SERVICE);

			Resources resources = shi3aCtx.g_pCtx.getResources();
			notification_large_icon_height = (int) resources.getDimension(
					android.R.dimen.notification_large_icon_height);
			notification_large_icon_width = (int) resources.getDimension(
					android.R.dimen.notification_large_icon_width);
		} catch (Throwable e)
		{
			Log.e("shi3a", "notifications " + e);
			// A null manager signals failure, so callers retry or give up.
			mgr = null;
		}
	}


	private static NotificationChannel getChannel(int num)
	{
		NotificationChannel ch = mgr.getNotificationChannel(keys[num]);

		// A channel that already exists is returned as is, so its sound is set only when the
		// channel is created.
		if (ch == null)
		{
			// The sound is addressed as an android.resource URI built from the package name and
			// the raw resource id.
			Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
					+ "://"  + shi3aCtx.g_pCtx.getPackageName() + "/" + sounds[num]);
			NotificationChannelHelper.ensureInitialized();
			ch = NotificationChannelHelper.createChannel(keys[num], keys[num]);

			NotificationChannelHelper.configure(ch);

			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();

			ch.setSound(sound, audioAttributes);

			Log.i("shi3a", "setSound: " + sound);

			mgr.createNotificationChannel(ch);
		}

		return ch;
	}

	private static PendingIntent getContentIntent(int messageId, int tid, String task)
	{
		// FLAG_IMMUTABLE is added from Android 12 (S) onward, where a mutability flag is required.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
				: PendingIntent.FLAG_UPDATE_CURRENT;

		Bundle bundle = new Bundle();

		bundle.putInt("tid", tid);

		if (task.length() != 0) {
			bundle.putCharSequence("extra", task);
		}

		Intent intent = new Intent(shi3aCtx.g_pCtx, shi3am.class);

		intent.putExtra("NotificationsExtra", bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// messageId is the request code, so each message keeps its own PendingIntent while
		// FLAG_UPDATE_CURRENT refreshes the extras of a reused id.
		return PendingIntent.getActivity(shi3aCtx.g_pCtx, messageId, intent, flags);
	}
	
	private static void notify(int messageId, int tid, int channel, String title, String text,
							   String imagePath, String extra)
	{
		// Channels above 3 fall back to the last channel.
		if (channel > 3)
			channel = 3;

		// From Android 13 posting needs POST_NOTIFICATIONS; without it nothing is shown.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
				&& shi3aCtx.g_pCtx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
					!= PackageManager.PERMISSION_GRANTED) {
			Log.e("shi3a", "notify: permission is not granted");
			return;
		}

		if (mgr == null)
		{
			createNotifications();

			if (mgr == null)
				return;
		}

		try {
			getChannel(channel);

			Notification.Builder builder = NotificationChannelHelper.createBuilder(shi3aCtx.g_pCtx, keys[channel]);

			// the small icon is the drawable named like the image file
			int last = imagePath.lastIndexOf('/');
			// Trace: for /a/door-open.png the '-' at 7 beats the '/' at 2, so the name starts at 8
			// and ends at the dot at 12, giving open; a path with no dot after that point uses
			// red.
			int slash = imagePath.lastIndexOf('-');
			if (last < slash)
				last = slash;
			last = last < 0 ? 0 : last + 1;
			int dot = imagePath.lastIndexOf('.');
			String drawable_name = dot > last ?  imagePath.substring(last, dot) : "red";
			int drawableResourceId =
					shi3aCtx.g_pCtx.getResources().getIdentifier(drawable_name, "drawable",
														shi3aCtx.PACKAGE_NAME);

			builder.setContentTitle(title);
			builder.setContentText(text);
			builder.setSmallIcon(drawableResourceId);
			builder.setNumber(0);
			builder.setAutoCancel(true);
			builder.setContentIntent(getContentIntent(messageId, tid, extra));
			builder.setPriority(Notification.PRIORITY_MAX);
			builder.setCategory(Notification.CATEGORY_MESSAGE).setVisibility(Notification.VISIBILITY_PUBLIC);

			// A missing or undecodable image leaves the notification without a large icon.
			Bitmap src = imagePath.length() > 0 ? BitmapFactory.decodeFile(imagePath) : null;
			if (src != null)
			{

				int w = src.getWidth();
				int h = src.getHeight();

				// fit the image's aspect ratio into the large icon box
				int iconWidth = notification_large_icon_width;
				int m1 = iconWidth * h;
				int iconHeight = notification_large_icon_height;
				int m2 = iconHeight * w;

				// Cross-multiplying compares aspect ratios without division: a 256x256 box and a
				// 400x200 image give m1 51200 and m2 102400, so the height becomes 51200 / 400 =
				// 128.
				if (m1 > m2)
				{
					iconWidth = m2 / h;
				} else {
					iconHeight = m1 / w;
				}

				// The scaled icon is 80% of the fitted size, so 256x128 becomes 204x102.
				builder.setLargeIcon(Bitmap.createScaledBitmap(src, iconWidth * 4 / 5, iconHeight * 4 / 5, false));
			}

			Notification notification = builder.build();

			mgr.notify(messageId, notification);

			Log.i("shi3a", "notify " + messageId);
		} catch (Throwable e)
		{
			Log.e("shi3a", "notify " + e);
		}
	}

	public static void removeMessage(int messageId)
	{
		if (mgr == null)
			createNotifications();

		try {
			// Failures are logged and not rethrown.
			mgr.cancel(messageId);
			Log.i("shi3a", "removeMessage " + messageId);
		} catch (Throwable e)
		{
			Log.e("shi3a", "removeMessage " + e);
		}
	}
}
