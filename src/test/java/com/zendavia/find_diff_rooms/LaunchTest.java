/*
 * Finds the launcher activity through the package manager, as a home screen would from the
 * manifest's main and launcher entries. It starts that activity with the same intent and checks
 * that it is SelectionScreenActivity showing the enter screen. One frame is drawn through Player,
 * saved as a PNG, and probed at three layout points.
 */
package com.zendavia.find_diff_rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * The start: launches the app as a device would, from the manifest's launcher intent, draws one
 * frame and writes it to target/enter_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsTheEnterScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		String launcherName = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		// setup runs create, start and resume and makes the window visible, so the decor view has
		// a size before Player draws it.
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(Class.forName(launcherName).asSubclass(Activity.class), launcher).setup();

		Player player = new Player(controller.get());
		player.draw();
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist there.
		try (FileOutputStream png = new FileOutputStream("target/enter_screen.png")) {
			player.frame.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		controller.pause();

		assertEquals(SelectionScreenActivity.class.getName(), launcherName);
		// pixel drops the alpha byte, so colours compare as plain RGB.
		assertEquals(0x1B2A49, player.pixel(400, 600));			//Enter screen background
		assertEquals(0x2E7D32, player.pixel(330, 1090));		//ENTER
		assertEquals(0xC62828, player.pixel(640, 30));			//Season 2 icon
		assertTrue(player.texts.isEmpty());
	}
}
