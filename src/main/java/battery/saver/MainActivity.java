/*
 * Sets up a screen that vibrates and beeps on touch, shows banner and interstitial ads, and asks
 * for a store rating until the user agrees. In onCreate a background task fetches promotion texts
 * and a show flag through PromotionCross.pillaurls, and its result lands in showPromotion.
 * onBackPressed later reads that flag to choose between the promotion dialog and a normal exit.
 * The rating answer is kept in this activity's private preferences under "MEM2", and
 * LoadPreferences reads it before the dialog decides whether to appear. One interstitial is
 * reloaded after each close, so the places that show it only check isLoaded.
 */
package battery.saver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;

import universal.tv.remote.mando.distancia.television.R;

public class MainActivity extends ActionBarActivity {

	private StartAppAd startAppAd = new StartAppAd(this);
	InterstitialAd mInterstitialAd;
	AlertDialog rateDialog;
	Context context;
	boolean vibrationactive;
	private MediaPlayer mp;
	ImageView imageButton1;
	Vibrator vibe;
	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	ProgressDialog progressBar;
	private int progressBarStatus = 0;
	private Handler progressBarHandler = new Handler();
	private long fileSize = 0;
	int rated = 0;
	String url1 = "http://promo.example/espanish.txt";
	String url2 = "http://promo.example/ingles.txt";
	String url3 = "http://promo.example/mostrar.txt";
	String url4 = "http://promo.example/url.txt";
	String imagen = "http://promo.example/1.jpg";
	/**
	 * Stays false until the background fetch finishes, so a back press before then exits normally.
	 */
	boolean showPromotion;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onPostExecute runs on the main thread, so showPromotion is written on the same thread
		// that onBackPressed reads it from.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return PromotionCross.pillaurls(url1, url2, url3);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				showPromotion = result;
			}
		}.execute();
		setContentView(R.layout.activity_main);
		
		imageButton1 = (ImageView) findViewById(R.id.imageView1);
		mp = MediaPlayer.create(this, R.raw.beep);
		vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		context = this;
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Reloading on close keeps an ad ready for the next isLoaded check; without it only the
		// first loaded ad could ever be shown.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
		
		// LoadPreferences then overwrites this with the stored value, which is 0 when nothing has
		// been saved yet.
		rated = 0;
		LoadPreferences();
		AlertDialog.Builder builder = new AlertDialog.Builder(
		this);
		builder.setMessage("Help Me. Give us 5 Stars")
		.setCancelable(false)
		.setPositiveButton("Yes",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,
		int id) {
		// Persisting 1 is what stops the dialog on later launches; "No" saves nothing, so the
		// question returns next time.
		rated = 1;
		SavePreferences("MEM2", rated);
		dialog.cancel();
		if (mInterstitialAd.isLoaded()) { mInterstitialAd.show();}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
		.parse("market://details?id=universal.tv.remote.mando.distancia.television")));
		}
		})
		.setNegativeButton("No",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,
		int id) {
		dialog.cancel();
		if (mInterstitialAd.isLoaded()) { mInterstitialAd.show();}
		}
		});
		rateDialog = builder.create();
		
		// rated is 1 only if "Yes" was chosen in an earlier run.
		if (rated != 1) {
		rateDialog.show();
		}
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Runs for every motion event the activity receives, not only presses, so one drag can
		// trigger many vibrations and beeps.
		vibe.vibrate(50);

		mp.setLooping(false);
		mp.start();
		
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Frees the player created in onCreate; mp must not be used after this.
		mp.release();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}
	
	/**
	 * Builds a fresh request for every load.
	 */
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
	        .build();

	    mInterstitialAd.loadAd(adRequest);
	}
	
	private void LoadPreferences() {
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		rated = sharedPreferences.getInt("MEM2", 0);
	}

	private void SavePreferences(String key, Integer value) {
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		// commit writes before returning, so the value is stored even if the activity closes right
		// after the tap.
		editor.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		vibrationactive = PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean("prefSendReport", true);
		
		boolean result = false;

		if (item.getItemId() == R.id.inform) {
			Intent i = new Intent(this, Inform.class);
			startActivity(i);
			// The interstitial appears over the newly started Inform screen only if one has
			// finished loading.
			if (mInterstitialAd.isLoaded()) { mInterstitialAd.show();}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	@Override
	public void onBackPressed() {
		// With the promotion enabled, back only opens the dialog; passing true lets its buttons
		// finish this activity instead.
		if (showPromotion) {
			PromotionCross.show(this, imagen, url4, true);
		} else {				
		startAppAd.onBackPressed();
        super.onBackPressed();}
	}
}
