/*
 * Drives BasketBall's login, account switch, logout, pay, real-name and anti-addiction calls
 * through Matrix. Each test checks the extras of the SDK screen a call opens and the lines the
 * game is told afterwards. screen takes the next started activity off the queue, so tests call it
 * once for each SDK call to keep later reads aligned. Matrix keeps its pay answer in a static
 * field, so the @After method sets it back to -2.
 */
package cn.fentetra.mcnba.sdk360;

import static cn.fentetra.mcnba.sdk360.BasketBallTest.gameLog;
import static cn.fentetra.mcnba.sdk360.BasketBallTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QihooTest {
	/** The extras of the SDK screen that the last call opened. */
	static Bundle screen(BasketBall game) {
		// getNextStartedActivity removes the Intent it returns, so the next call sees the
		// following screen or null.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getExtras();
	}

	static String lastGameLine() {
		List<String> lines = gameLog();
		return lines.get(lines.size() - 1);
	}

	@After
	public void unpaid() {
		Matrix.setPayErrorCode(-2);
	}

	@Test
	public void loginAndSwitchAccountGiveTheGameTheToken() {
		BasketBall game = start();
		game.doLogin();
		// Start-up defaults to landscape, so the orientation flag sent to the SDK is true.
		assertTrue(screen(game).getBoolean("screen_orientation"));
		String first = game.accessToken;
		assertFalse(first.isEmpty());
		// A fresh game must have told the native side nothing except this one setToken call.
		assertEquals(Arrays.asList("setToken(" + first + ")"), gameLog());

		game.doChangeLogin();
		screen(game);
		// Every login answer from Matrix carries a new random token, so switching accounts must
		// replace the stored token.
		assertNotEquals(first, game.accessToken);
		assertEquals("setToken(" + game.accessToken + ")", lastGameLine());
	}

	@Test
	public void logoutFinishesWhenThePlayerLeaves() {
		BasketBall game = start();
		assertFalse(game.isFinishing());
		game.doLogout();
		screen(game);
		// Matrix answers quit with which 2, which makes mQuitCallback finish the activity.
		assertTrue(game.isFinishing());
	}

	@Test
	public void payHandsTheOrderToTheSdkAndEachAnswerToTheGame() {
		BasketBall game = start();
		game.doLogin();
		screen(game);
		// The order's amount comes from the second argument. The first argument is not checked
		// anywhere below.
		game.setQihooPay("ignored", "600", "Gold", "p7", "Li", "u1", "s2", "c3");
		game.doPay();
		Bundle order = screen(game);
		assertEquals(game.accessToken, order.getString("access_token"));
		assertEquals("600", order.getString("amount"));
		assertEquals("p7", order.getString("product_id"));
		assertEquals("u1", order.getString("app_user_id"));
		assertEquals("s2", order.getString("app_ext_1"));
		assertEquals("c3", order.getString("app_ext_2"));
		assertEquals("http://203.0.113.11/index.php/notify360/notifyorder", order.getString("notify_uri"));
		// 23 digits followed by the product id, so p7 ends the order id.
		assertTrue(order.getString("app_order_id"), order.getString("app_order_id").matches("\\d{23}p7"));
		// Matrix's default answer of -2 must reach the game as payResult(3, 0).
		assertEquals("payResult(3, 0)", lastGameLine());

		// Each row gives Matrix's error_code, then the two numbers the game must receive. 0 gives
		// payResult(0, 6), 1 gives (1, 0) and -1 gives (2, 0).
		int[][] answers = { { 0, 0, 6 }, { 1, 1, 0 }, { -1, 2, 0 } };
		for (int[] answer : answers) {
			Matrix.setPayErrorCode(answer[0]);
			game.doPay();
			assertEquals("payResult(" + answer[1] + ", " + answer[2] + ")", lastGameLine());
		}
	}

	@Test
	public void antiAddictionFollowsRealNameAndShowsErrors() {
		BasketBall game = start();
		game.doAntiAddiction("u9", "token");
		// u9 is not yet registered with Matrix, so the query answers status 0.
		assertEquals(Arrays.asList("setAntiAddiction(0)"), gameLog());

		game.doRealName("u9");
		Bundle realName = screen(game);
		// Real name goes through an SDK screen with function code 260, and Matrix registers u9
		// there.
		assertEquals(260, realName.getInt("function_code"));
		assertEquals("u9", realName.getString("qihoo_user_id"));
		game.doAntiAddiction("u9", "token");
		// After registration the same query answers status 2.
		assertEquals("setAntiAddiction(2)", lastGameLine());

		// An empty token makes Matrix answer with an error. The message is shown as a toast and
		// the game is told nothing, so the log still has two lines.
		game.doAntiAddiction("u9", "");
		assertEquals("access_token is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(2, gameLog().size());
	}
}
