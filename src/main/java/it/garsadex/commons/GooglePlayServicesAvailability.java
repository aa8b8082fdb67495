package it.garsadex.commons;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesAvailability {

	private Activity parentActivity;
	private GooglePlayServicesProcessing callback;

	public GooglePlayServicesAvailability(Activity activity, GooglePlayServicesProcessing callbackProcess) {
		parentActivity = activity;
		callback = callbackProcess;
	}

	/**
	 * Calls onAvailable and returns true only on SUCCESS. Any other status shows the resolution
	 * dialog first, where there is one, then calls onNotAvailable and returns false.
	 */
	public boolean execute() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(parentActivity);
		if(status == ConnectionResult.SUCCESS) {
			callback.onAvailable();
			return true;
		} else {
			// Google Play Services is not available
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, parentActivity, 10);
			if (dialog != null) dialog.show();
			callback.onNotAvailable();
		}
		return false;
	}

	public interface GooglePlayServicesProcessing {
		public void onAvailable();
		public void onNotAvailable();
	}
}
