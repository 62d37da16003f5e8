/*
 * Tests NotifactionService against a local MessageServer whose URL is stored under server in the
 * data preferences before each test. Each call to startService makes one poll, and the tests then
 * read the server's recorded posts and the shadow NotificationManager. doServices is checked both
 * with messages on and with messages off, where it must make the running service stop itself.
 */
package cn.fentetra.mcnba.sdk360;

import static cn.fentetra.mcnba.sdk360.BasketBallTest.messagesOpen;
import static cn.fentetra.mcnba.sdk360.BasketBallTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import game.Game;
import game.MessageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	MessageServer server;

	@Before
	public void serverHere() throws Exception {
		server = new MessageServer();
		// Uses commit rather than apply, so the address is written before the service starts and
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("server", server.url()).commit();
	}

	@After
	public void stop() {
		// Frees the server's port and thread, and turns messages back on as BasketBallTest does.
		server.stop();
		Game.setMessageStates(true);
	}

	/** Starts the service as Android does, and waits until its loop has polled once and sleeps. */
	static NotifactionService startService(Intent intent) throws InterruptedException {
		NotifactionService service = Robolectric.buildService(NotifactionService.class, intent).create().startCommand(0, 1).get();
		// Checks every 50 ms for at most 600 tries, about 30 seconds. A thread that never sleeps
		// then fails the assert below instead of hanging the test.
		for (int i = 0; i < 600 && service.pollingThread.getState() != Thread.State.TIMED_WAITING; i++)
			Thread.sleep(50);
		assertEquals(Thread.State.TIMED_WAITING, service.pollingThread.getState());
		return service;
	}

	@Test
	public void aMessageBecomesANotification() throws Exception {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		startService(null);
		// One POST for each service start. The queue is empty, so the server answers with no body
		// and no notification appears.
		assertEquals(1, server.posts.size());
		assertEquals(0, notifications.size());

		server.queue("New cards");
		// This second service instance's poll takes the queued text. Its form body must begin with
		// a devicetoken field.
		startService(null);
		assertEquals("devicetoken", server.posts.get(1).split("=")[0]);
		// The notification uses the app_name string resource as its id, so a later message posted
		// with the same id replaces it.
		Notification n = notifications.getNotification(R.string.app_name);
		assertEquals(R.drawable.icon, n.icon);
		assertEquals("萌卡篮球", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New cards", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must open BasketBall.
		assertEquals(BasketBall.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void doServicesStartsAndStopsTheService() throws Exception {
		BasketBall game = start();
		// Passes the Intent that start-up asked for, so the service runs as BasketBall launched
		// it.
		NotifactionService service = startService(shadowOf(game).getNextStartedService());
		// With messages on, doServices asks for the service again and leaves the Open flag true.
		game.doServices();
		assertEquals(NotifactionService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
		assertTrue(messagesOpen());

		Game.setMessageStates(false);
		game.doServices();
		// Idling the main looper lets the stop reach the service before bRunning and
		// isStoppedBySelf are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(messagesOpen());
		assertFalse(service.bRunning);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
