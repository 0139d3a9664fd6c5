package com.quanebex.hnsdandroid;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host shims: Robolectric's own shadows of the tab classes never start the tabs' activities. These
 * replace them and implement nothing, so the framework's real TabHost code runs; SdkSandboxShadow gets
 * the real LocalActivityManager past the SDK sandbox check that needs a system context. ViewAnimatorShadow
 * lets the real ViewFlipper keep its own index; WallpaperManagerShadow keeps the wallpaper's bytes, where
 * Robolectric's own shadow fails on SDK 35. MediaScanner answers the media provider's scan call that a
 * camera Intent with a file URI makes, as a device does.
 */
public class HostShadows {

	/**
	 * Extending ShadowViewGroup keeps Robolectric's view-group handling, while TabHost's own
	 * methods run unshadowed.
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
		/**
		 * Robolectric needs a public no-argument constructor to build the shadow.
		 */
		public TabSpecShadow() {
		}
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	/**
	 * The class is hidden, so it is named by string and marked as outside the SDK.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent counts as an ordinary activity intent, so the system-context check is
			// never reached.
			return false;
		}
	}

	@Implements(ViewAnimator.class)
	public static class ViewAnimatorShadow extends ShadowViewGroup {
	}

	@Implements(WallpaperManager.class)
	public static class WallpaperManagerShadow {
		/**
		 * Static and shared by all managers; it is null until some code sets a wallpaper, and it
		 * holds only the latest one.
		 */
		public static byte[] wallpaper;

		@Implementation
		protected void setStream(InputStream data) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads to the end of the stream 1024 bytes at a time; the caller still owns the
			// stream and closes it.
			while ((len = data.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			wallpaper = out.toByteArray();
		}
	}

	/** The media provider's scan of a file: the file keeps its own URI. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only call() is used; every other operation answers with nothing.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
