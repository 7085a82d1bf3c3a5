/*
 * Shows a screen made only of the inform layout, with no behaviour beyond setting it as content.
 */
package battery.saver;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import universal.tv.remote.mando.distancia.television.R;

public class Inform extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform);
	}
}
