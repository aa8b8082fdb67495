/*
 * Obtains a Google Cloud Messaging registration token off the main thread and registers it with
 * the app's server. The token is stored in shared preferences only after the server confirms it.
 * registerInBackground's task calls gcm.register, then sendRegistrationIdToBackend, then
 * storeRegistrationId, sharing the result through the token field. Failures are caught inside the
 * task and go no further than its ignored result string.
 */
package it.garsadex.commons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMTokenRegistration {

	/**
	 * Written on the background thread by register and read by sendRegistrationIdToBackend in that
	 * same thread.
	 */
	private String token;
	private String PROPERTY_REG_ID = "registration_id";
	private String PROPERTY_APP_VERSION = "appVersion";
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private NautaSharedPreferences nsp;

	private Activity parentActivity;

	public GCMTokenRegistration(Activity activity) {
		parentActivity = activity;
		nsp = new NautaSharedPreferences(activity);
	}

	public void registerInBackground() {
		// The result string holds "Error :" plus the exception message on failure, but
		// onPostExecute discards it.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(parentActivity);
					token = gcm.register(SENDER_ID);
					// the token is stored locally only once the server has confirmed it
					if (sendRegistrationIdToBackend()) {
						storeRegistrationId(parentActivity, token);
					}
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}

		}.execute(null, null, null);
	}

	/**
	 * Returns the installed versionCode, or -1 when the package lookup throws.
	 */
	private static int getAppVersion(final Context context) {
		int appVersion = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	private void storeRegistrationId(Context context, String regId) {
		final int appVersion = getAppVersion(context);

		SharedPreferences.Editor editor = nsp.getEditor();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which suits the background thread this runs on.
		editor.commit();
	}

	private boolean sendRegistrationIdToBackend() {
		SharedPreferences prefs = nsp.getPreferences();
		// With no stored "uniqueid", the string "null" is placed into the URL path.
		String uniqueid = prefs.getString("uniqueid", null);
		String address = Config.SERVER + "/connect/public/api/register/uuid/"
				+ uniqueid + "/token/" + token;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				Config.defaultHttpTimeoutConnection);
		DefaultHttpClient mHttpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(address);
		JSONObject responseData = null;
		String response = "";
		boolean registered = false;
		try {
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body for status codes below 300. For any other
			// status it throws a ClientProtocolException subclass, which leaves registered false.
			response = mHttpclient.execute(httppost, responseHandler);
			mHttpclient.getConnectionManager().shutdown();
			responseData = new JSONObject(response);
			if (responseData != null && responseData.length() > 0) {
				// A body without a boolean "d" throws JSONException, so the result stays false and
				// nothing is stored.
				registered = responseData.getBoolean("d");
			}
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return registered;
	}

}
