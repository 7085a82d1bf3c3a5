/*
 * Downloads promotion settings and shows a cross-promotion dialog. pillaurls reads the first line
 * of three text resources, storing the Spanish and English texts in static fields, and returns
 * whether the third reads "si". show builds a dialog with an image loaded by Picasso and the text
 * matching the device language. The statics are shared between the two calls, so until pillaurls
 * has run the text fields are still null. The accept button fetches a target link on a new thread
 * and opens it.
 */
package battery.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import universal.tv.remote.mando.distancia.television.R;

public class PromotionCross extends ListFragment {

	static String targetUrl;
	static String englishText;
	static String spanishText;
	static String mostrar;

	/**
	 * Each download is independent: a failed one leaves its field unchanged and the next still
	 * runs.
	 */
	public static boolean pillaurls(String url1, String url2, String mostrar) {
		// The downloads below run on the calling thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {
			URL url = new URL(url1);
			// Only the first line is read; try-with-resources closes the stream even if readLine
			// throws.
			try (BufferedReader r = new BufferedReader(new InputStreamReader(
					url.openStream()))) {
				spanishText = r.readLine();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			URL url = new URL(url2);
			try (BufferedReader r = new BufferedReader(new InputStreamReader(
					url.openStream()))) {
				englishText = r.readLine();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			URL url = new URL(mostrar);
			try (BufferedReader r = new BufferedReader(new InputStreamReader(
					url.openStream()))) {
				// Replaces the parameter; on failure it keeps the URL and the check below is false
				mostrar = r.readLine();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The match is exact and case-sensitive, so "Si" or a trailing space gives false, and a
		// null line also gives false.
		return "si".equals(mostrar);
	}

	@SuppressWarnings("deprecation")
	public static void show(final Context context, String imagen, final String urltxt, final Boolean chapar) {
		AlertDialog.Builder alertadd = new AlertDialog.Builder(context);
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.alertdialog, null);

		ImageView image = (ImageView) view.findViewById(R.id.imageView);
		Picasso.with(context).load(imagen).into(image);

		// Only the language code "es" selects Spanish; every other language gets English.
		String idioma = Locale.getDefault().getLanguage();
		String si;
		String no;

		TextView text = (TextView) view.findViewById(R.id.textView);

		if (idioma.equals("es")) {
			text.setText(spanishText);
			si = "Si ";
			no = "No";
		} else {
			text.setText(englishText);
			si = "Yes";
			no = "No";
		}

		alertadd.setView(view);
		alertadd.setCancelable(false);

		// The decline label goes on the positive button; it finishes the activity only when chapar
		// is true, otherwise the dialog just closes.
		alertadd.setPositiveButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) {
				if (chapar == true) {
					((Activity) context).finish();
				}
			}
		});

		alertadd.setNegativeButton(si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) {
				// The link is downloaded off the main thread, and startActivity is then called
				// from this worker thread with the fetched line as the URI.
				new Thread(new Runnable() {
					public void run() {

						try {
							URL url = new URL(urltxt);
							try (BufferedReader r = new BufferedReader(
									new InputStreamReader(url.openStream()))) {
								targetUrl = r.readLine();
							}
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(targetUrl));
							// The BROWSABLE category limits handlers to activities that accept
							// browsable links, and null component and selector leave the choice to
							// intent resolution.
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							context.startActivity(intent);
							// Finishing happens only after the intent starts; if any step throws,
							// the activity stays open.
							if (chapar == true) {
								((Activity) context).finish();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}).start();
			}
		});

		alertadd.show();

	}
}
