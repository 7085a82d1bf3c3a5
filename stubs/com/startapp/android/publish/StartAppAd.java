// Stand-in for StartApp's ad SDK: shows no ad on Back.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	/**
	 * Shows nothing here, unlike the real SDK.
	 */
	public void onBackPressed() {
	}
}
