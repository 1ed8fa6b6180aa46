/*
 * Runs BrowserAct, its download handling and AboutAct against a small HTTP server started for each
 * test on a free loopback port. Most helpers wrap Robolectric: idle drains the main looper, and
 * lastRequest reads the newest request from the shadow DownloadManager. runDownload drives a
 * DownloadTask directly, so download naming and destinations can be checked without the
 * confirmation dialog.
 */
package com.alnofen.emu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser, its downloads and the About screen, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	HttpServer server;
	String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which base reads back after start.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().equals("/get")) {
				// a download link that redirects to the file
				ex.getResponseHeaders().add("Location", "/roms/sf2.zip");
				// A length of -1 sends the redirect with no body, so the client has to follow
				// Location to learn the file name.
				ex.sendResponseHeaders(302, -1);
			} else {
				// Every other path gets the same small page.
				byte[] body = "<html>page</html>".getBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, so the next test can bind a new one.
		server.stop(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static BrowserAct openBrowser(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserAct.class);
		intent.putExtra("WEBVIEW_URL", url);
		return Robolectric.buildActivity(BrowserAct.class, intent).setup().get();
	}

	static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
	}

	static ShadowDownloadManager.ShadowRequest lastRequest() {
		ShadowDownloadManager dm = downloads();
		// Requests are indexed from 0, so the newest one is at count - 1.
		return shadowOf(dm.getRequest(dm.getRequestCount() - 1));
	}

	/** Runs a DownloadTask for url to its end, as the dialog's OK does. */
	static void runDownload(BrowserAct act, String url) throws Exception {
		// DownloadTask is an inner class and needs the activity. get waits up to 10 s for the
		// background work, and idle then runs the completion step on the main looper.
		BrowserAct.DownloadTask task = act.new DownloadTask();
		task.execute(url).get(10, TimeUnit.SECONDS);
		idle();
	}

	static String storageFile(String dir, String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), dir), name).getAbsolutePath();
	}

	@Test
	public void browserLoadsPageFollowsLinksAndNavigatesHistory() {
		String page1 = base + "/page1.htm";
		String page2 = base + "/page2.htm";
		BrowserAct act = openBrowser(page1);
		WebView web = act.findViewById(R.id.web);
		ShadowWebView sw = shadowOf(web);
		assertEquals(page1, sw.getLastLoadedUrl());
		// The WebView shadow does not build history from loads, so each page is pushed by hand to
		// make back and forward work.
		sw.pushEntryToHistory(page1);

		// a tapped link goes through the WebViewClient: the bar shows until the page is complete
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, page2));
		idle();
		assertEquals(page2, sw.getLastLoadedUrl());
		assertEquals(View.VISIBLE, act.findViewById(R.id.progress).getVisibility());
		sw.getWebChromeClient().onProgressChanged(web, 50);
		idle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.progress).getVisibility());
		sw.getWebChromeClient().onProgressChanged(web, 100);
		idle();
		assertEquals(View.INVISIBLE, act.findViewById(R.id.progress).getVisibility());
		sw.pushEntryToHistory(page2);

		act.findViewById(R.id.browser_back).performClick();
		assertEquals(page1, web.getOriginalUrl());
		// With nothing earlier in history, the go-back count stays at 1, so this click makes no
		// goBack call.
		act.findViewById(R.id.browser_back).performClick(); // nothing earlier
		assertEquals(1, sw.getGoBackInvocations());
		act.findViewById(R.id.browser_forward).performClick();
		assertEquals(page2, web.getOriginalUrl());
		act.findViewById(R.id.browser_reload).performClick();
		assertEquals(1, sw.getReloadInvocations());

		// the back key goes back in history, then closes the browser
		act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(page1, web.getOriginalUrl());
		// The first back key press moves back in history instead of closing the activity.
		assertFalse(act.isFinishing());
		act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}

	@Test
	public void closedBrowsersAreNotKeptByTheAppsScreenList() throws Exception {
		// Three browsers are opened and finished first, so a list that kept finished screens would
		// fail the loop below.
		for (int i = 0; i < 3; i++) {
			Robolectric.buildActivity(BrowserAct.class).setup().get().finish();
		}
		openBrowser(base + "/page1.htm");
		// Reads the private activities list by reflection and checks that every screen left in it
		// is still running.
		Field list = AppContext.class.getDeclaredField("activities");
		list.setAccessible(true);
		for (Object screen : (List<?>) list.get(AppContext.getInstance())) {
			assertFalse(((Activity) screen).isFinishing());
		}
	}

	@Test
	public void withoutUrlBrowserShowsBundledAboutPageForLocale() throws Exception {
		for (String page : new String[] {"about.htm", "about_en.htm", "search.htm"}) {
			// Opening each asset first makes a missing file fail here, not as a wrong URL later.
			RuntimeEnvironment.getApplication().getAssets().open(page).close();
		}
		BrowserAct en = Robolectric.buildActivity(BrowserAct.class).setup().get();
		assertEquals("file:///android_asset/about_en.htm", shadowOf((WebView) en.findViewById(R.id.web)).getLastLoadedUrl());
		// The zh qualifier switches the locale, which selects the page without a language suffix.
		RuntimeEnvironment.setQualifiers("zh");
		BrowserAct zh = Robolectric.buildActivity(BrowserAct.class).setup().get();
		assertEquals("file:///android_asset/about.htm", shadowOf((WebView) zh.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void zipDownloadAsksThenQueuesIntoRomFolder() throws Exception {
		AppConfig.initPaths(RuntimeEnvironment.getApplication());
		BrowserAct act = openBrowser(base + "/page1.htm");
		act.onDownloadStart(base + "/get?id=7", "agent", null, "application/zip", 100);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Nothing is queued before the dialog's OK.
		assertEquals(0, downloads().getRequestCount());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download starts in the background: this polls up to 200 times with 25 ms sleeps,
		// about 5 s, for the request to appear.
		for (int i = 0; i < 200 && downloads().getRequestCount() == 0; i++) {
			Thread.sleep(25);
			idle();
		}
		assertEquals(1, downloads().getRequestCount());
		ShadowDownloadManager.ShadowRequest request = lastRequest();
		assertEquals(base + "/get?id=7", request.getUri().toString());
		// the name comes from the redirected URL; the file lands where the game list looks
		assertEquals(new File(AppConfig.romDir, "sf2.zip").getAbsolutePath(), request.getDestination().getPath());
	}

	@Test
	public void downloadNameAndDestinationRules() throws Exception {
		BrowserAct act = openBrowser(base + "/page1.htm");

		// Covers the three destination rules: .apk goes to Downloads with the package type, other
		// files go to Downloads listed in the downloads app, and .zip goes to fba hidden from it.
		runDownload(act, base + "/files/tool.apk?v=2");
		ShadowDownloadManager.ShadowRequest apk = lastRequest();
		assertEquals(storageFile(Environment.DIRECTORY_DOWNLOADS, "tool.apk"), apk.getDestination().getPath());
		assertEquals("application/vnd.android.package-archive", apk.getMimeType());

		runDownload(act, base + "/files/readme.txt");
		ShadowDownloadManager.ShadowRequest other = lastRequest();
		assertEquals(storageFile(Environment.DIRECTORY_DOWNLOADS, "readme.txt"), other.getDestination().getPath());
		assertTrue(other.getVisibleInDownloadsUi());

		runDownload(act, base + "/files/kof98.zip");
		ShadowDownloadManager.ShadowRequest zip = lastRequest();
		assertEquals(storageFile("fba", "kof98.zip"), zip.getDestination().getPath());
		assertFalse(zip.getVisibleInDownloadsUi());

		// an unreachable server gives no name and queues nothing
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		runDownload(act, "http://127.0.0.1:" + port + "/x.zip");
		// The count stays at the three earlier requests.
		assertEquals(3, downloads().getRequestCount());
	}

	@Test
	public void gameMenuHelpOpensLocalHelpFileElseSearchPage() throws Exception {
		AppConfig.initPaths(RuntimeEnvironment.getApplication());
		AppConfig.currentRom = AppConfig.romDir + "sf2.zip";
		GameMenuAct menu = Robolectric.buildActivity(GameMenuAct.class).setup().get();
		menu.findViewById(R.id.BrowserButton).performClick();
		// Without a help file for sf2, the help button opens the bundled search page.
		assertEquals("file:///android_asset/search.htm", shadowOf(menu).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
		Files.write(new File(AppConfig.infoDir, "sf2.htm").toPath(), "<p>help</p>".getBytes());
		menu.findViewById(R.id.BrowserButton).performClick();
		assertEquals("file://" + AppConfig.infoDir + "sf2.htm", shadowOf(menu).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
	}

	@Test
	public void aboutShowsVersionAndBlogOpensBlogAndSavesQrCode() {
		AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains("v1.77"));
		String blog = ((TextView) about.findViewById(R.id.address)).getText().toString();
		assertEquals("https://forum.example/blog", blog);

		about.findViewById(R.id.blog_icon).performClick();
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(BrowserAct.class.getName(), started.getComponent().getClassName());
		BrowserAct browser = Robolectric.buildActivity(BrowserAct.class, started).setup().get();
		assertEquals(blog, shadowOf((WebView) browser.findViewById(R.id.web)).getLastLoadedUrl());
		browser.findViewById(R.id.browser_home).performClick();
		// The home button closes the browser instead of loading a page.
		assertTrue(browser.isFinishing());

		about.findViewById(R.id.share).performClick();
		String qr = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/fba_qrcode.png";
		// The share button writes a non-empty PNG to Pictures and passes its path to the media
		// scanner.
		assertTrue(new File(qr).length() > 0);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(qr));
	}
}
