package de.dortevik.truthforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.facebook.android.R;

import de.dortevik.truthforfriends.activity.GameList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt (Appirater) on the game list: after enough uses and days; rate, later, no thanks. */
public class RatingPromptTest extends AppDriver {

	/**
	 * Built once per test by openGameList; the setup there already counts as a launch and a use.
	 */
	private ActivityController<GameList> list;

	@Before
	public void openGameList() {
		signIn("me@example.com", "Me");
		list = Robolectric.buildActivity(GameList.class).setup(); // a launch and a foreground entry
	}

	@After
	public void closeGameList() {
		for (Dialog prompt : prompts()) {
			prompt.dismiss(); // a prompt left open would block the next (its flag is static)
		}
		// Runs the posted dismissals before the list is destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		list.pause().stop().destroy();
	}

	@Test
	public void promptAfterEnoughUsesAndDaysOpensTheStorePageOnRateAndEndsAsking() {
		// Thirteen more uses bring no prompt while no days have passed since the first stored use.
		uses(13);
		assertEquals(0, prompts().size());
		threeDaysPass();
		// With three days gone, a single further use is enough.
		uses(1);
		Dialog prompt = prompt(0);
		click(prompt.findViewById(R.id.appirater_rate_button));
		assertFalse(prompt.isShowing());
		Intent store = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=de.dortevik.questionsforfriends", store.getDataString());

		// After rating, more days and uses bring no second prompt.
		threeDaysPass();
		uses(15);
		assertEquals(1, prompts().size());
	}

	@Test
	public void laterAsksAgainLaterAndNoThanksNeverAgain() {
		// Days first this time, so uses alone decide when the prompt comes.
		threeDaysPass();
		uses(13);
		click(prompt(0).findViewById(R.id.appirater_rate_later_button));
		// Later: fifteen more uses on the same days bring no new prompt.
		uses(15);
		assertEquals(1, prompts().size());
		// Three more days, then one use, ask again.
		threeDaysPass();
		uses(1);
		Dialog prompt = prompt(1);
		click(prompt.findViewById(R.id.appirater_cancel_button));
		assertFalse(prompt.isShowing());

		threeDaysPass();
		uses(15);
		// No thanks: the count stays at two, and nothing was started for the store.
		assertEquals(2, prompts().size());
		assertNull(shadowOf(list.get()).getNextStartedActivity());
	}

	private static void click(View view) {
		assertTrue(view.performClick());
		// Runs whatever the click posted, such as the dismissal or the store start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list goes to the background and comes back: one use each. */
	private void uses(int count) {
		for (int i = 0; i < count; i++) {
			list.pause().resume();
		}
		// Idles once after all the resumes, so a prompt they posted is shown before the caller
		// counts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The prompt counts days from the first use it stored: that moves three days back. */
	private static void threeDaysPass() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appirater", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored. Commit writes synchronously, before the next use
		// reads it.
		prefs.edit().putLong("firstUse", prefs.getLong("firstUse", 0) - Duration.ofDays(3).toMillis()).commit();
	}

	/** The rating dialogs shown so far. */
	private static List<Dialog> prompts() {
		List<Dialog> prompts = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Shown dialogs stay listed after dismissal, so the count covers every prompt so far.
			// The rate button tells them from other dialogs.
			if (dialog.findViewById(R.id.appirater_rate_button) != null) {
				prompts.add(dialog);
			}
		}
		return prompts;
	}

	/** The one rating dialog shown after the given number of them, showing now. */
	private static Dialog prompt(int before) {
		// Exactly one more than before: a second new prompt would fail here.
		assertEquals(before + 1, prompts().size());
		assertTrue(prompts().get(before).isShowing());
		return prompts().get(before);
	}
}
