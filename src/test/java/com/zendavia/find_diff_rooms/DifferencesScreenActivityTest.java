/*
 * Plays level 1 from start to end: a selection page set up as in the app supplies the launch
 * intent, Player taps drive the game, and the game's result is handed back to the page to check
 * what it saves and shows. The other two cases start the game from a hand-built intent to check
 * the score floor and leaving early. Each case relies on level 1 having exactly the three
 * differences tapped here, given in an 800 x 600 space.
 */
package com.zendavia.find_diff_rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The game, played from the selection page as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class DifferencesScreenActivityTest {

	/** Taps the middle of a difference, given in the level's 800 x 600 space, on the picture whose top is at top. */
	private static void tapDifference(Player game, int x1, int y1, int x2, int y2, int top) {
		// Taps the middle of the rectangle, scaled to the picture's 720 x 540 size in the layout.
		// For 40,40,200,160 on the top picture, x = 40 + 240*720/1600 = 148 and y = 80 +
		// 200*540/1200 = 170, which the view maps back to 120,100, inside the rectangle.
		game.tap(40 + (x1 + x2) * 720 / 1600, top + (y1 + y2) * 540 / 1200);
	}

	@Test
	public void aLevelPlayedFromTheSelectionPageComesBackWithItsScore() throws Exception {
		ActivityController<SelectionScreenActivity> selection = Robolectric.buildActivity(SelectionScreenActivity.class).setup();
		Player page = new Player(selection.get());
		page.tap(400, 1160);
		assertTrue(page.waitForText("Level: 1/12"));
		page.tap(440, 1200);
		assertTrue(page.waitFor(() -> shadowOf(selection.get()).peekNextStartedActivityForResult() != null));
		// The intent the page asked to start, reused so the game gets the same extras the page
		// puts in.
		Intent request = shadowOf(selection.get()).getNextStartedActivityForResult().intent;
		selection.pause().stop();

		ActivityController<DifferencesScreenActivity> game = Robolectric.buildActivity(DifferencesScreenActivity.class, request).setup();
		Player player = new Player(game.get());
		tapDifference(player, 40, 40, 200, 160, 80);		//On the top picture
		tapDifference(player, 40, 40, 200, 160, 680);		//Found already: no miss
		player.tap(400, 350);								//Miss
		tapDifference(player, 600, 40, 760, 160, 680);		//On the bottom picture
		player.draw();
		assertTrue(player.texts.contains("Found: 2/3   Misses: 1"));
		// The third difference ends the level: 100 less 10 for the one miss gives 90, added to a
		// total of 0 on a fresh install.
		tapDifference(player, 40, 440, 200, 560, 80);

		assertTrue(game.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game.get()).getResultCode());
		Intent result = shadowOf(game.get()).getResultIntent();
		assertEquals(Arrays.asList(0, 0, 90), result.getIntegerArrayListExtra("star_results_array"));
		assertEquals(90, result.getIntExtra("TotalScrore", -1));

		// The result reaches the page while it is still stopped, so the save is checked before it
		// resumes.
		shadowOf(selection.get()).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(90, selection.get().getSharedPreferences("FindDifferences", 0).getInt("Stars_0", -1));		//Saved while the page is away
		selection.restart().resume();
		assertTrue(page.waitForText("Score: 90/100"));
		page.tap(630, 1200);
		assertTrue(page.waitForText("Level: 2/12"));
		assertTrue(page.texts.contains("Score: 0/100"));		//The next level is open
		selection.pause();
	}

	@Test
	public void theScoreNeverFallsBelowTen() {
		Intent request = new Intent().putExtra("LevelNumber", 0).putExtra("TotalScrore", 200);
		DifferencesScreenActivity game = Robolectric.buildActivity(DifferencesScreenActivity.class, request).setup().get();
		Player player = new Player(game);
		for (int miss = 0; miss < 11; miss++)
			player.tap(400, 1000);
		tapDifference(player, 40, 40, 200, 160, 80);
		tapDifference(player, 600, 40, 760, 160, 80);
		tapDifference(player, 40, 440, 200, 560, 80);
		Intent result = shadowOf(game).getResultIntent();
		// Eleven misses would give 100 - 110 = -10, so the floor of 10 applies, and the total
		// becomes 200 + 10.
		assertEquals(Arrays.asList(0, 0, 10), result.getIntegerArrayListExtra("star_results_array"));
		assertEquals(210, result.getIntExtra("TotalScrore", -1));
	}

	@Test
	public void backBeforeTheEndReturnsNoResult() {
		Intent request = new Intent().putExtra("LevelNumber", 0).putExtra("TotalScrore", 0);
		DifferencesScreenActivity game = Robolectric.buildActivity(DifferencesScreenActivity.class, request).setup().get();
		tapDifference(new Player(game), 40, 40, 200, 160, 80);
		// Back is sent as a key down and key up pair, so the activity's standard back handling
		// finishes it before any result is set.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
		assertNull(shadowOf(game).getResultIntent());
	}
}
