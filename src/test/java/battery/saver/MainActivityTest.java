/*
 * Drives MainActivity under Robolectric through its launch, rate prompt, touch feedback, options
 * menu and the promotion shown on Back. setUp makes every MediaPlayer report a 150 ms clip, keeps
 * the created player in beep, and sends AsyncTask work to a paused executor, so downloads queued
 * at launch run only when a test calls background.runAll(). launchWithPromotion serves a local
 * folder through PromoServer and makes it the HTTP proxy, and tearDown stops it. The helpers press
 * Back, read the latest AlertDialog and wait on the main looper for asynchronous results.
 */
package battery.saver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import promo.PromoServer;

import universal.tv.remote.mando.distancia.television.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MediaPlayer beep;
	boolean adShown;
	HttpServer server;
	/**
	 * Holds AsyncTask work queued by the activity until runAll(), so tests can check state before
	 * and after downloads.
	 */
	PausedExecutorService background = new PausedExecutorService();

	@Before
	public void setUp() {
		// Every data source gets a 150 ms duration and no preparation delay, so players can be
		// prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = player);
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		System.clearProperty("http.proxyHost");
	}

	MainActivity launchWithPromotion(String folder) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = PromoServer.start(0, new File(folder));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return launch();
	}

	AlertDialog pressBackForPromotion(MainActivity activity) {
		// Launch leaves the downloads to the background
		assertFalse(activity.showPromotion);
		// Runs the queued downloads, then idles the main looper so their results reach the
		// activity before Back is pressed.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		activity.onBackPressed();
		// If Back showed nothing new, this is still the rate dialog from launch.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, each time sleeping 50 ms of real time and advancing the main
		// looper 300 ms, so it gives up after about 5 s real and 30 s looper time.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		assertTrue(done.getAsBoolean());
	}

	void assertPromotionShown(String text, String yes) throws Exception {
		AlertDialog promotion = pressBackForPromotion(launchWithPromotion("stubs/promo/files"));
		assertEquals(text, ((TextView) promotion.findViewById(R.id.textView)).getText().toString());
		// The accept text sits on the negative button and No on the positive one.
		assertEquals(yes, promotion.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("No", promotion.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ImageView image = promotion.findViewById(R.id.imageView);
		// The image arrives after the dialog opens, so the test waits for it instead of checking
		// at once.
		waitFor(() -> image.getDrawable() != null);
	}

	void assertBackCloses(MainActivity activity) {
		assertSame(activity.rateDialog, pressBackForPromotion(activity));
		assertTrue(activity.isFinishing());
	}

	static MainActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so the check below also proves MainActivity
		// is the launch entry.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	void answerRatePrompt(MainActivity activity, int button) {
		adShown = false;
		// Replaces the activity's interstitial with one whose show only records the call.
		InterstitialAd ad = new InterstitialAd(activity) {
			@Override
			public void show() {
				adShown = true;
			}
		};
		ad.loadAd(null);
		activity.mInterstitialAd = ad;
		// Idling afterwards lets work posted by the click finish before the checks.
		activity.rateDialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.rateDialog.isShowing());
		assertTrue(adShown);
	}

	@Test
	public void launchShowsPictureBannerAndRatePrompt() {
		MainActivity activity = launch();
		background.runAll(); // runs the start's downloads
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
		assertTrue(activity.findViewById(R.id.adView).isShown());
		assertTrue(activity.mInterstitialAd.isLoaded());
		assertTrue(activity.rateDialog.isShowing());
	}

	@Test
	public void rateNoOnlyDismissesAndYesOpensMarketAndIsNotAskedAgain() {
		MainActivity activity = launch();
		answerRatePrompt(activity, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity = launch();
		answerRatePrompt(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=universal.tv.remote.mando.distancia.television",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// After Yes, a fresh launch no longer shows the prompt, so the answer outlives the
		// activity.
		assertFalse(launch().rateDialog.isShowing());
	}

	@Test
	public void touchVibratesAndBeeps() {
		MainActivity activity = launch();
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		assertEquals(50, shadowOf(activity.vibe).getMilliseconds());
		assertTrue(beep.isPlaying());
	}

	@Test
	public void menuOpensInformScreen() {
		MainActivity activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.inform)));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Inform.class.getName(), next.getComponent().getClassName());
		Inform inform = Robolectric.buildActivity(Inform.class, next).setup().get();
		// The content frame's first child must be the text itself.
		TextView text = (TextView) ((ViewGroup) inform.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(inform.getString(R.string.inform_text), text.getText().toString());
	}

	@Test
	public void backShowsPromotionInEnglish() throws Exception {
		assertPromotionShown("Try our app", "Yes");
	}

	@Test
	@Config(qualifiers = "es")
	public void backShowsPromotionInSpanish() throws Exception {
		// The trailing space is part of the expected button text.
		assertPromotionShown("Prueba nuestra app", "Si ");
	}

	@Test
	public void promotionYesOpensLinkAndNoCloses() throws Exception {
		MainActivity activity = launchWithPromotion("stubs/promo/files");
		pressBackForPromotion(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(activity::isFinishing);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=example.app", link.getDataString());
		assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
		// The server and proxy from the first launch are still in place, so this launch offers the
		// same promotion.
		MainActivity next = launch();
		pressBackForPromotion(next).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(next::isFinishing);
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void backClosesWhenPromotionIsOffOrServerIsDown() throws Exception {
		assertBackCloses(launchWithPromotion("src/test/resources/off"));
		// The proxy properties stay set, so the next launch's requests fail.
		server.stop(0);
		assertBackCloses(launch());
	}
}
