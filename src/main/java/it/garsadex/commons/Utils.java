package it.garsadex.commons;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import it.garsadex.R;

import java.util.List;

/**
 * Metodi di utilità comuni a tutta l'app.
 */
public class Utils {

	private static final String TAG = "it.garsadex";

	// l'unico progress dialog mostrato dall'app
	private static ProgressDialog progressDialog = null;

	/**
	 * Scrive nel log solo quando Config.isDebugModeActive è true.
	 */
	public static void debug(String msg) {
		if (Config.isDebugModeActive) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Nome della classe dell'activity in cima al task in esecuzione, null se non disponibile.
	 */
	public static String currentRunningActivityClassName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return null;
	}

	/**
	 * Restituisce true quando il permesso va chiesto: la risposta arriva in
	 * onRequestPermissionsResult con requestCode. Restituisce false quando è già concesso.
	 */
	public static boolean awaitCheckPermission(Activity activity, String permission, int requestCode) {
		if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
			return true;
		}
		return false;
	}

	public static void simpleAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	public static void simpleAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	public static void showProgressDialog(Context context, String message) {
		// un solo progress alla volta: quello precedente viene chiuso
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Mostra il messaggio; alla pressione di OK l'activity viene chiusa e con essa l'app.
	 */
	public static void KillAppWithMessage(final Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Avvisa che serve una nuova versione; OK apre la pagina dell'app nello store.
	 */
	public static void showAppUpgradeWindow(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.avviso))
				.setMessage(activity.getResources().getString(R.string.aggiornamento_richiesto))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
						activity.finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Sostituisce l'ultima corrispondenza di regex in text.
	 */
	public static String replaceLast(String text, String regex, String replacement) {
		return text.replaceFirst("(?s)(.*)" + regex, "$1" + replacement);
	}
}
