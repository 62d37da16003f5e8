/*
 * The order of steps matters here. The queued text and the stored server address must be in place
 * before the activity is built, because the service reads the address and polls once inside
 * startService. If start-up did not ask for the service, it is never started and the queued text
 * is never fetched.
 */
package cn.fentetra.mcnba.sdk360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import game.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start, left out of the plain test run: launches BasketBall as Android does, runs the service it asked
 *  for against the message server stand-in, and prints what the game was told, the screen and any notification. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		MessageServer server = new MessageServer();
		server.queue("欢迎来到萌卡篮球");
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("server", server.url()).commit();

		BasketBall game = Robolectric.buildActivity(BasketBall.class, BasketBallTest.launcher()).setup().get();
		Intent asked = shadowOf(game).getNextStartedService();
		// Requested orientation 0 is SCREEN_ORIENTATION_LANDSCAPE; any other value is printed as
		// portrait.
		System.out.println("orientation: " + (game.getRequestedOrientation() == 0 ? "landscape" : "portrait"));
		// Starts at the window's decor view, so the system frame views appear above the content.
		print(game.getWindow().getDecorView(), "");
		System.out.println("UUID: " + BasketBall.getUUID() + ", message service asked for: " + (asked != null));
		if (asked != null)
			MessagesTest.startService(asked);
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
		System.out.println("game was told: " + BasketBallTest.gameLog());
		server.stop();
	}

	/**
	 * Walks the tree depth-first and prints each view as its class name and width x height. Each
	 * child is indented two spaces more than its parent.
	 */
	static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
