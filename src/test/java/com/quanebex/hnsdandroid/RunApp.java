package com.quanebex.hnsdandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=RunApp): starts the campus server stand-in, launches
 * SlashActivity as the launcher would, lets the splash pass to MainActivity and leaves the app on its
 * home tab; prints the texts the screen shows and writes its picture to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

	@Test
	public void run() throws Exception {
		// RunApp does not extend Harness, so the device is set up here and no tearDown runs
		// afterwards.
		Harness.device();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SlashActivity.class);
		SlashActivity slash = Robolectric.buildActivity(SlashActivity.class, launcher).setup().get();
		// 2100 ms takes the looper past the splash's delay of about two seconds, so it has asked
		// for MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		MainActivity main = Harness.follow(slash, MainActivity.class).get();
		// The frame opens on its home tab, so the current activity is HomeActivity.
		final HomeActivity home = (HomeActivity) main.getCurrentActivity();
		final GridView grid = (GridView) home.findViewById(R.id.home_applist_gridview);
		// the picture is taken once the slides and icons have loaded, before the slideshow plays on
		Harness.until(() -> grid.getChildCount() > 0 && home.findViewById(R.id.sildeshow_vfp) != null
				&& ((ViewGroup) home.findViewById(R.id.sildeshow_vfp)).getChildCount() > 0
				&& loaded(grid) && loaded(home.findViewById(R.id.sildeshow_vfp)));
		View screen = main.getWindow().getDecorView();
		printTexts(screen);
		// The qualifiers give a screen of 720 × 1280 pixels: 360 dp and 640 dp at xhdpi's factor
		// of 2.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and the stream fails if target/ does not
		// exist.
		File file = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture of the screen: " + file.getAbsolutePath());
	}

	/**
	 * True for a view with no images at all; an ImageView counts only once it has a drawable.
	 */
	private static boolean loaded(View view) {
		if (view instanceof ImageView) {
			return ((ImageView) view).getDrawable() != null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (!loaded(((ViewGroup) view).getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
