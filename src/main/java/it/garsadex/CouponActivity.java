/*
 * Shows the QR image for one stored coupon. onCreate reads the id extra, loads the coupon through
 * DatabaseHelper and, when it exists, starts GetQRCode. GetQRCode downloads the image from the
 * server and decodes it into bmp. On success swap puts bmp into qr_image; on any failure the
 * progress bar stops and a connection error is shown. A missing coupon skips the download and
 * shows that the promotion can no longer be used. The static activity field holds the latest
 * instance so closeActivity can finish it from elsewhere.
 */
package it.garsadex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.garsadex.commons.Config;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.commons.Utils;
import it.garsadex.entities.Notifica;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CouponActivity extends Activity {
	private ImageView image_view_indietro;
	private TextView text_view_indietro;
	private Notifica current = null;
	/**
	 * Written by the background task and read by swap on the UI thread after the task returns
	 * true.
	 */
	private Bitmap bmp = null;
	private DatabaseHelper db = null;
	private ImageView qr_image;
	private ProgressBar progressBar;
	/**
	 * Set in every onCreate, so closeActivity finishes the most recently created instance.
	 */
	private static Activity activity;
	private NautaSharedPreferences nsp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attivo la feature ActionBar (poi nascosta)
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_check);
		activity = this;
		nsp = new NautaSharedPreferences(this);

		db = DatabaseHelper.getDBHelper();
		image_view_indietro = (ImageView) findViewById(R.id.image_indietro);
		text_view_indietro = (TextView) findViewById(R.id.scritta_indietro);
		qr_image = (ImageView) findViewById(R.id.qr_image);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Immagine BACK
		image_view_indietro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Testo BACK
		text_view_indietro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// A missing id extra gives 0, which then goes to the database lookup like any other id.
		int IDnotifica = getIntent().getIntExtra("id", 0);
		current = db.selectFromCouponById(IDnotifica);
		
		if (current != null) {
			GetQRCode gqrc = new GetQRCode();
			gqrc.execute();
		} else {
			progressBar.setVisibility(View.GONE);
			Utils.simpleAlertDialog(this, "Questa promozione non \u00e8 pi\u00f9 utilizzabile!");
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
	
	public class GetQRCode extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... param) {
			// The request path carries the stored uniqueid, the coupon's notification id and its
			// idmagento, in that order, as path segments after Config.SERVER.
			String uniqueid = nsp.getPreferences().getString("uniqueid", null);
			String id_coupon =String.valueOf(current.getIdnotifica());
			String idmagento = current.getIdmagento();

			String address = Config.SERVER + "/nautaconnect/public/api/qr/uuid/" + uniqueid + "/idn/" + id_coupon + "/idm/" + idmagento;
			Utils.log(address);
			
			
			try {
				
				
				HttpClient lochttpclient;
		        
				URL url;
				HttpGet httpRequest = null;

				url = new URL(address);
				try {
					httpRequest = new HttpGet(url.toURI());
					
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
					 
				lochttpclient = new DefaultHttpClient();

				HttpResponse response;
				response = lochttpclient.execute(httpRequest);
				
				HttpEntity entity = response.getEntity();
				
				// Buffers the whole body in memory before decoding.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream instream = bufHttpEntity.getContent();
				
				// A body that is not an image leaves bmp null, and the task returns false.
				bmp = BitmapFactory.decodeStream(instream);
				
				return bmp != null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean response) {
			
			// On false the progress bar stops and the connection error is shown.
			if (response == true) {
				CouponActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
		        		swap();
		            }
		        });
			} else {
				progressBar.setVisibility(View.GONE);
				Utils.simpleAlertDialog(CouponActivity.this, getResources().getString(R.string.internet_connection_error));
			}
		}
	}

	/**
	 * Must run on the UI thread because it touches a view; onPostExecute calls it only after a
	 * true result.
	 */
	public void swap() {
		qr_image.setImageBitmap(bmp);
	}

    /**
     * Any exception from finish is caught and printed, so callers need no handling; a null field
     * does nothing.
     */
    public static void closeActivity() {
        try {
            if (CouponActivity.activity != null)
                CouponActivity.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
