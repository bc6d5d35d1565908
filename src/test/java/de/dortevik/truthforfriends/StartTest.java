/*
 * Checks the launch path. Splash starts GameList once about two seconds have passed on the main
 * looper, unless it is paused first. GameList with no session starts Login.
 */
package de.dortevik.truthforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import de.dortevik.truthforfriends.activity.GameList;
import de.dortevik.truthforfriends.activity.Login;
import de.dortevik.truthforfriends.activity.Splash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensGameListWhichSendsAUserWithoutSessionToLogin() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// 2100 ms takes the clock just past Splash's two-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameList.class.getName(), next.getComponent().getClassName());

		// GameList gets Splash's intent. With no one signed in, it goes straight on to Login.
		GameList gameList = Robolectric.buildActivity(GameList.class, next).setup().get();
		assertEquals(Login.class.getName(), shadowOf(gameList).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashLeftWithinTwoSecondsOpensNothing() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.pause();
		// The clock moves 1000 ms, then another 1100 ms after the pause, 2100 ms in all as in the
		// first test. Still nothing starts, so pausing cancels the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
