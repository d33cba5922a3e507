/*
 * Drives SelectionScreenActivity with Player taps and back keys at points of its 800 x 1280
 * layout, then waits on drawn texts and pixel colours for changes that run through queued work.
 * Progress is seeded and read in the FindDifferences shared preferences, where Stars_0 to Stars_11
 * hold the level scores, -1 marks a locked level and Stars_12 holds the total. Started intents and
 * sound plays are read from Robolectric shadows instead of being carried out. Each case launches
 * its own activity, and the After method pauses it.
 */
package com.zendavia.find_diff_rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/** The selection screen's jobs, played through SelectionScreenActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SelectionScreenActivityTest {
	private ActivityController<SelectionScreenActivity> controller;
	private SelectionScreenActivity activity;
	private Player player;

	private void launch() {
		controller = Robolectric.buildActivity(SelectionScreenActivity.class).setup();
		activity = controller.get();
		player = new Player(activity);
	}

	private void enter() throws InterruptedException {
		player.tap(400, 1160);
		// Waits up to 8 s, since the page's texts appear only after queued work runs.
		assertTrue(player.waitForText("Level: 1/12"));
	}

	private SharedPreferences progress() {
		// This is the same preferences file the activity saves to, and mode 0 is private. Writing
		// here before launch seeds the progress it reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences("FindDifferences", 0);
	}

	private void pressBack() {
		// Only a key down is sent, so these cases pass only if the activity acts on the down event
		// itself.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@After
	public void pause() {
		controller.pause();
	}

	@Test
	public void enterShowsItsPressedImageThenTheSelectionPage() throws Exception {
		launch();
		player.tap(400, 1160);
		// Drawn at once, before queued work runs, so the frame still shows the enter screen with
		// ENTER pressed and no text.
		player.draw();
		assertEquals(0xFFB300, player.pixel(330, 1090));		//Pressed ENTER
		assertTrue(player.texts.isEmpty());
		assertTrue(player.waitForText("Level: 1/12"));
		assertTrue(player.texts.contains("Score: 0/100"));		//Level 1 open on a fresh install
	}

	@Test
	public void moreGamesIconMovesOnAndOpensTheStorePageOfTheSeasonShown() throws Exception {
		launch();
		player.tap(700, 95);
		assertTrue(player.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.zendavia.find_diff_season_2", store.getDataString());

		int season2 = player.pixel(700, 95);
		// The colour at the icon's point changes once the icon moves on to the next season.
		assertTrue(player.waitFor(() -> player.pixel(700, 95) != season2));

		// No store app: the web page opens instead
		Uri webPage = Uri.parse("http://play.google.com/store/apps/details?id=com.zendavia.find_diff_season_3");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		// Only the web address resolves to an activity. With checkActivities on, Robolectric
		// throws ActivityNotFoundException for the store intent, which no activity handles, so the
		// activity must fall back to the web page of the season now shown, season 3.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, webPage), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		player.tap(700, 95);
		assertTrue(player.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(webPage, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void nextAndBackSlideThroughTheLevels() throws Exception {
		launch();
		enter();
		player.tap(200, 1200);		//BACK on the first level stays put
		assertTrue(player.waitFor(() -> player.pixel(110, 1155) == 0x1565C0));
		assertTrue(player.texts.contains("Level: 1/12"));

		player.tap(630, 1200);
		assertTrue(player.waitForText("Level: 2/12"));
		assertTrue(player.texts.contains("LOCKED!"));
		player.tap(200, 1200);
		assertTrue(player.waitForText("Level: 1/12"));

		// Starts again from level 1, so eleven taps step through levels 2 to 12.
		for (int level = 2; level <= 12; level++) {
			player.tap(630, 1200);
			assertTrue(player.waitForText("Level: " + level + "/12"));
		}
		player.tap(630, 1200);		//NEXT on the last level stays put
		assertTrue(player.waitFor(() -> player.pixel(566, 1160) == 0x1565C0));
		assertTrue(player.texts.contains("Level: 12/12"));
	}

	@Test
	public void playStartsTheGameOnAnUnlockedLevelOnly() throws Exception {
		// Levels 1 and 2 have scores, so level 2 is playable and level 3 stays locked.
		progress().edit().putInt("Stars_0", 80).putInt("Stars_1", 70).commit();
		launch();
		enter();
		player.tap(630, 1200);
		assertTrue(player.waitForText("Score: 70/100"));
		player.tap(440, 1200);
		assertTrue(player.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
		Intent game = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DifferencesScreenActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("LevelNumber", -1));
		assertEquals(80, game.getIntExtra("TotalScrore", -1));		//The total less this level

		player.tap(630, 1200);
		assertTrue(player.waitForText("LOCKED!"));
		player.tap(440, 1200);
		assertTrue(player.waitFor(() -> player.pixel(370, 1160) == 0x2E7D32));		//PLAY no longer pressed
		// getNextStartedActivityForResult already took the earlier request off the queue, so null
		// means PLAY on the locked level started nothing.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void backOnTheSelectionPageSavesTheProgressAndShowsTheEnterScreen() throws Exception {
		// Stars_10 is seeded as open to check that saving relocks a level that lies behind a
		// locked one.
		progress().edit().putInt("Stars_1", 50).putInt("Stars_10", 0).commit();
		launch();
		enter();
		pressBack();
		player.draw();
		assertTrue(player.texts.isEmpty());
		assertEquals(0x2E7D32, player.pixel(330, 1090));		//ENTER
		assertFalse(activity.isFinishing());					//The interstitial closed, the app stays

		assertEquals(0, progress().getInt("Stars_0", -2));		//Level 1 always open
		assertEquals(50, progress().getInt("Stars_1", -2));
		assertEquals(-1, progress().getInt("Stars_9", -2));
		assertEquals(-1, progress().getInt("Stars_10", -2));	//Locked behind the locked level 10
		assertEquals(50, progress().getInt("Stars_12", -2));	//The total
	}

	@Test
	public void backOnTheEnterScreenEndsTheApp() {
		launch();
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void soundsPlayAtTheMusicVolume() throws Exception {
		AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The volume the activity should pass to SoundPool: the music stream's level over its
		// maximum.
		float volume = 5f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		launch();
		Field soundPoolField = SelectionScreenActivity.class.getDeclaredField("soundPool");
		soundPoolField.setAccessible(true);
		// The pool is private, so reflection reads it to get its shadow, which records each play.
		ShadowSoundPool soundPool = shadowOf((SoundPool) soundPoolField.get(activity));
		// Runs the pool's load-complete listener, if one is set, for the page flip sound, as the
		// pool would once the sound loaded.
		soundPool.notifyResourceLoaded(R.raw.page_flip, true);

		enter();
		// getResourcePlaybacks lists the plays of one resource in order, and the first click comes
		// from the ENTER tap.
		assertEquals(volume, soundPool.getResourcePlaybacks(R.raw.button_clicked).get(0).leftVolume, 0.001f);
		player.tap(630, 1200);
		assertEquals(volume, soundPool.getResourcePlaybacks(R.raw.page_flip).get(0).rightVolume, 0.001f);
	}
}
