/*
 * Robolectric tests that start the app's launcher screen, which must be SellActivity, while a
 * local HttpServer on the port named by script_url answers with a fixed JSON sheet. Tests share
 * the server, a latch that holds answers back, the log of requests and the save value put into the
 * sheet. Each test calls serve before open, counts the latch down to let answers go, then calls
 * await to run the posted callbacks before checking views or the started intent.
 */
package com.velreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SellActivityTest {
	
	/**
	 * Views that start GONE and are shown only when row zero's save field is "false";
	 * ShowSellScreen reads the first one.
	 */
	static final int[] SECTIONS = {R.id.imageview1, R.id.linear1, R.id.linear7, R.id.linear31, R.id.linear32, R.id.linear33, R.id.linear35, R.id.linear43};
	
	/**
	 * Rows fill coin1 to coin6 in order, the fourth with an empty coin, and the last row supplies
	 * the header labels; %s takes the save field.
	 */
	private static final String SHEET = "[{\"coin\":\"USDT\",\"buy\":\"3650\",\"sell\":\"3620\",\"group\":\"https://example.com/group\",\"save\":\"%s\"},"
		+ "{\"coin\":\"BTC\",\"buy\":\"1\",\"sell\":\"2\"},{\"coin\":\"ETH\",\"buy\":\"3\",\"sell\":\"4\"},{\"coin\":\"\",\"buy\":\"\",\"sell\":\"\"},"
		+ "{\"coin\":\"BNB\",\"buy\":\"5\",\"sell\":\"6\"},{\"coin\":\"TRX\",\"buy\":\"7\",\"sell\":\"8\"},{\"coin\":\"Coin\",\"buy\":\"Buy\",\"sell\":\"Sell\"}]";
	
	private HttpServer server;
	// The server holds every answer until a test lets it go, so the screen is seen as it opens.
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Method and URI of each request in arrival order, added on the server's thread.
	 */
	private final List<String> requests = new ArrayList<>();
	/**
	 * Read when each answer is built, so changing it affects only later requests.
	 */
	private String save = "true";
	
	private void serve(final int status) throws Exception {
		// The status is sent with the same sheet body even when it is an error code such as 500.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", url().getPort()), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			try {
				// A timeout is not an error here: after 10 seconds the answer is sent anyway.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = String.format(SHEET, save).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
	
	@After
	public void stop() {
		// Releasing the gate first lets any handler still waiting finish before the server stops.
		gate.countDown();
		if (server != null) server.stop(0);
	}
	
	static URL url() throws Exception {
		return new URL(RuntimeEnvironment.getApplication().getString(R.string.script_url));
	}
	
	// Starts the app's launcher activity as the launcher does.
	static SellActivity open() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velreza");
		// asSubclass fails the test if the launcher is not SellActivity; setup runs create, start
		// and resume.
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(SellActivity.class), launch).setup().get();
	}
	
	// Runs the UI thread until the answer or the failure has reached the screen.
	static void await(SellActivity activity) throws InterruptedException {
		// Ends when imageview10 becomes visible (an answer arrived) or the activity is finishing
		// (it left for another screen), or after 500 rounds of 20 ms, about 10 seconds; the sleep
		// gives the request thread time and idle runs what it posted.
		for (int i = 0; i < 500 && activity.findViewById(R.id.imageview10).getVisibility() != View.VISIBLE && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	private SellActivity answered() throws Exception {
		// Serves status 200, opens the screen, then releases the answer at once.
		serve(200);
		SellActivity activity = open();
		gate.countDown();
		await(activity);
		return activity;
	}
	
	static String text(SellActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	private static int visibility(SellActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}
	
	private static int color(SellActivity activity, int id) {
		// Only works for a GradientDrawable background; any other drawable throws
		// ClassCastException.
		return ((GradientDrawable) activity.findViewById(id).getBackground()).getColor().getDefaultColor();
	}
	
	private static void assertOpened(SellActivity activity, Class<?> screen) {
		// The next started intent must name screen, and the sell screen must have finished itself.
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void opensWithTodayAndHiddenSectionsAndAsksTheSheetOnce() throws Exception {
		serve(200);
		SellActivity activity = open();
		// Checked while the answer is still held back, so these are the values set before any
		// response.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(activity, R.id.textview_date));
		for (int id : SECTIONS) assertEquals(View.GONE, visibility(activity, id));
		assertEquals(View.GONE, visibility(activity, R.id.imageview10));
		assertEquals(0xFF000000, color(activity, R.id.linear29));
		assertEquals(0xFF2E7D32, color(activity, R.id.linear_buy));
		assertEquals(0xFFF44336, color(activity, R.id.linear_sell));
		gate.countDown();
		await(activity);
		// Exactly one GET on the script's path; a second request or a query string fails this.
		assertEquals(List.of("GET " + url().getPath()), requests);
	}
	
	@Test
	public void answerFillsHeadersAndRowsAndAnEmptyCoinHidesItsCells() throws Exception {
		SellActivity activity = answered();
		assertEquals("Coin Buy Sell", text(activity, R.id.text_coin) + " " + text(activity, R.id.text_buy1) + " " + text(activity, R.id.text_sell1));
		assertEquals("USDT 3650 3620", text(activity, R.id.coin1) + " " + text(activity, R.id.buy1) + " " + text(activity, R.id.sell1));
		assertEquals("TRX 7 8", text(activity, R.id.coin6) + " " + text(activity, R.id.buy6) + " " + text(activity, R.id.sell6));
		// The empty-coin row hides these views, while the checks below show that other rows stay
		// visible.
		for (int id : new int[] {R.id.linear12, R.id.linear17, R.id.linear22}) assertEquals(View.GONE, visibility(activity, id));
		for (int id : new int[] {R.id.linear11, R.id.linear24, R.id.linear28}) assertEquals(View.VISIBLE, visibility(activity, id));
	}
	
	@Test
	public void saveFalseShowsTheSectionsAndAnyOtherValueLeavesThemHidden() throws Exception {
		save = "false";
		SellActivity activity = answered();
		for (int id : SECTIONS) assertEquals(View.VISIBLE, visibility(activity, id));
		// Each round opens a new screen against the same server; the gate is already open, so
		// answers come at once.
		for (String other : new String[] {"true", "maybe"}) {
			save = other;
			activity = open();
			await(activity);
			for (int id : SECTIONS) assertEquals(View.GONE, visibility(activity, id));
		}
	}
	
	@Test
	public void groupLinkOpensRowZeroGroup() throws Exception {
		SellActivity activity = answered();
		activity.findViewById(R.id.imageview10).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/group", view.getDataString());
	}
	
	@Test
	public void failedRequestOpensNoconnect() throws Exception {
		// No server runs yet, so the connection is refused and the error callback fires.
		SellActivity activity = open();
		await(activity);
		assertOpened(activity, NoconnectActivity.class);
		// A 500 also fails, since getInputStream throws for error statuses.
		serve(500);
		gate.countDown();
		activity = open();
		await(activity);
		assertOpened(activity, NoconnectActivity.class);
	}
	
	@Test
	public void buyAndSellTilesOpenKsl() throws Exception {
		// The gate stays shut, so the tiles are clicked before any answer reaches the screen.
		serve(200);
		for (int tile : new int[] {R.id.linear_buy, R.id.linear_sell}) {
			SellActivity activity = open();
			activity.findViewById(tile).performClick();
			assertOpened(activity, KslActivity.class);
		}
	}
	
	@Test
	public void backOpensHome() throws Exception {
		// No answer is released; the back key alone must lead to HomeActivity.
		serve(200);
		SellActivity activity = open();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertOpened(activity, HomeActivity.class);
	}
}
