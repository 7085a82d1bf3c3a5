package battery.saver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

import universal.tv.remote.mando.distancia.television.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MediaPlayer beep;
	boolean adShown;

	@Before
	public void setUp() {
		// Host set-up: Robolectric's MediaPlayer plays only sources it has media info for
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = player);
	}

	/** Starts the launcher activity that the manifest names. */
	static MainActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
	}

	void answerRatePrompt(MainActivity activity, int button) {
		InterstitialAd ad = new InterstitialAd(activity) {
			@Override
			public void show() {
				adShown = true;
			}
		};
		ad.loadAd(null);
		activity.mInterstitialAd = ad;
		activity.alertaa.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.alertaa.isShowing());
		assertTrue(adShown);
	}

	@Test
	public void launchShowsPictureBannerAndRatePrompt() throws Exception {
		MainActivity activity = launch();
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
		assertTrue(activity.findViewById(R.id.adView).isShown());
		assertTrue(activity.mInterstitialAd.isLoaded());
		assertTrue(activity.alertaa.isShowing());
	}

	@Test
	public void rateYesOpensMarketAndIsNotAskedAgain() throws Exception {
		MainActivity activity = launch();
		answerRatePrompt(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=universal.tv.remote.mando.distancia.television",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(launch().alertaa.isShowing());
	}

	@Test
	public void rateNoOnlyDismissesAndIsAskedAgain() throws Exception {
		MainActivity activity = launch();
		answerRatePrompt(activity, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(launch().alertaa.isShowing());
	}

	@Test
	public void touchVibratesAndBeeps() throws Exception {
		MainActivity activity = launch();
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		assertEquals(50, shadowOf(activity.vibe).getMilliseconds());
		assertTrue(beep.isPlaying());
	}

	@Test
	public void menuOpensInformScreen() throws Exception {
		MainActivity activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.inform);
		assertTrue(activity.onOptionsItemSelected(item));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Inform.class.getName(), next.getComponent().getClassName());
		Inform inform = Robolectric.buildActivity(Inform.class, next).setup().get();
		TextView text = (TextView) ((ViewGroup) inform.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(inform.getString(R.string.inform_text), text.getText().toString());
	}
}
