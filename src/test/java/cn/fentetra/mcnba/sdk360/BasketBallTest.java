/*
 * Robolectric tests of BasketBall's start-up, browser link, order string and web pop-up. Its
 * static helpers are reused by MessagesTest, QihooTest and StartGame to launch the activity and
 * read what it did. gameLog reads the calls to the native game from log lines tagged game.
 * messagesOpen reads the Open flag that BasketBall writes to the data preferences.
 */
package cn.fentetra.mcnba.sdk360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import game.Game;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BasketBallTest {
	/**
	 * Builds the Intent of a home-screen launch, so BasketBall gets no extras unless a test adds
	 * one, such as is_landscape.
	 */
	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), BasketBall.class);
	}

	static BasketBall start() {
		// setup() runs create, start, post-create, resume and visible, so the activity returned
		// has gone through all of its start-up.
		return Robolectric.buildActivity(BasketBall.class, launcher()).setup().get();
	}

	/** What the native game was told, a line a call. */
	static List<String> gameLog() {
		// Runs the work posted to the main looper first, so calls queued on the main thread have
		// logged before the lines are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<String>();
		// Lines come back in the order they were logged, which lastGameLine in QihooTest relies
		// on.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game"))
			lines.add(item.msg);
		return lines;
	}

	static boolean messagesOpen() {
		// Gives false when BasketBall never wrote the key, so a key never written and a key set to
		// false look the same here.
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("Open", false);
	}

	@After
	public void messagesOn() {
		// The message setting belongs to the native Game class and is not reset between tests. A
		// test that switched it off would otherwise change the start-up of the next test.
		Game.setMessageStates(true);
	}

	@Test
	public void startFollowsTheMessageSettingAndOrientation() {
		BasketBall game = start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		// Before a device id is set on the TelephonyManager, getUUID must match the MAC address.
		// The second launch below sets an id and expects that id instead.
		assertEquals(AndroidUtils.getMac(), BasketBall.getUUID());
		assertSame(game, BasketBall.rtnActivity());
		assertTrue(messagesOpen());
		// Messages are on by default, so start-up must have asked for NotifactionService.
		assertEquals(NotifactionService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
		// The web layout must be the first child of the content frame.
		assertSame(game.m_webLayout, ((FrameLayout) game.findViewById(android.R.id.content)).getChildAt(0));

		// Messages are switched off before the second launch, which also passes is_landscape
		// false. The @After method undoes the switch.
		Game.setMessageStates(false);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		game = Robolectric.buildActivity(BasketBall.class, launcher().putExtra("is_landscape", false)).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		assertEquals("860000000000001", BasketBall.getUUID());
		assertFalse(messagesOpen());
		// With messages off, start-up is expected to ask for no service at all.
		assertNull(shadowOf(game).getNextStartedService());
	}

	@Test
	public void openAddressOpensTheBrowser() {
		BasketBall game = start();
		game.openAddress("http://example.com/news");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/news", browser.getDataString());
	}

	@Test
	public void newOrderInfo() {
		// The trade number is produced between two clock readings, so it must start with one of
		// them even if the clock ticks over during the call.
		String before = "MC" + new SimpleDateFormat("MMddHHmmss").format(new Date());
		String info = BasketBall.getNewOrderInfo("0.01", "Gold", "100 gold");
		String after = "MC" + new SimpleDateFormat("MMddHHmmss").format(new Date());
		assertTrue(info, info.startsWith("partner=\"" + Keys.DEFAULT_PARTNER + "\"&out_trade_no=\""));
		assertTrue(info, info.contains("\"&subject=\"Gold\"&body=\"100 gold\"&total_fee=\"0.01\"&"));
		assertTrue(info, info.contains("&seller_id=\"" + Keys.DEFAULT_SELLER + "\""));
		Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(info);
		assertTrue(m.find());
		// MC plus ten digits of time from month to second makes 12 characters, so a length of 17
		// leaves 5 more characters after the time.
		assertEquals(17, m.group(1).length());
		assertTrue(m.group(1), m.group(1).startsWith(before) || m.group(1).startsWith(after));
	}

	@Test
	public void webPopUpOpensOverTheGameAndCloses() {
		BasketBall game = start();
		// With 2f the view is expected to be 1180 by 800, centred, with a top margin of 30. A
		// change to BasketBall's sizing must update these numbers.
		game.doOpenWeb(2f);
		WebView web = game.m_webView;
		assertSame(game.m_webLayout, web.getParent());
		assertEquals("http://promo.example/tanchu/index_360.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals(1180, params.width);
		assertEquals(800, params.height);
		assertEquals(30, params.topMargin);
		assertEquals(Gravity.CENTER, params.gravity);

		WebViewClient client = shadowOf(web).getWebViewClient();
		// An ordinary link is loaded in the same view and returns true.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://promo.example/cards.html"));
		assertEquals("http://promo.example/cards.html", shadowOf(web).getLastLoadedUrl());
		// A tel: link also returns true but is not loaded, so the last loaded URL stays the cards
		// page.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
		assertEquals("http://promo.example/cards.html", shadowOf(web).getLastLoadedUrl());

		game.doRemoveWeb();
		assertNull(web.getParent());
	}
}
