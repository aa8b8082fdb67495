/*
 * Scans a QR code with the camera and applies it to the local database as a coupon. Each time the
 * activity comes to the front, onResume checks the camera permission. When the helper reports
 * nothing to wait for, onResume builds a fresh QRCodeReaderView below the R.id.lettura view and
 * starts its preview; onPause stops that preview and removes the view again. A granted permission
 * result relaunches the activity so the check runs afresh. A decoded text goes to the
 * DatabaseHelper, its returned count is shown in a dialog whose button leaves the screen, and the
 * preview is then stopped so no further codes are read.
 */
package it.garsadex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.client.android.camera.open.CameraManager;

import it.garsadex.commons.Utils;
import it.garsadex.sqlite.helper.DatabaseHelper;

public class CheckInActivity extends Activity implements  QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Reader view for the current resume cycle; null until the first preview starts, then replaced
     * on each resume.
     */
    private QRCodeReaderView mydecoderview;
    private static final int REQUEST_CODE_PERMISSION = 702;
    private ImageView image_view_indietro;
    private TextView text_view_indietro;
    /**
     * Shared helper from DatabaseHelper.getDBHelper; onQRCodeRead skips the database when it is
     * null.
     */
    private DatabaseHelper db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attivo la feature ActionBar (poi nascosta)
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.activity_checkin);
        db = DatabaseHelper.getDBHelper();

        image_view_indietro = (ImageView) findViewById(R.id.image_indietro);
        text_view_indietro = (TextView) findViewById(R.id.scritta_indietro);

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
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false result starts the preview at once; a true one leaves the screen without a reader
        // until onRequestPermissionsResult arrives.
        boolean askPermission = Utils.awaitCheckPermission(this, Manifest.permission.CAMERA, REQUEST_CODE_PERMISSION);
        if (!askPermission) {
            startCameraPreview();

        } else {
            Toast.makeText(this,"Checking camera permission..", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped on every pause and started again on resume, so it runs only while
        // the activity is in front. The stopped reader leaves the layout: resume adds a new one.
        stopCameraPreview();
        ((RelativeLayout) findViewById(R.id.main_container)).removeView(mydecoderview);
    }

    /**
     * Only this activity's request code is handled. The camera grant is found by matching the
     * permission name against the parallel grantResults array. On grant the activity starts a new
     * copy of itself and finishes, so the new instance's onResume finds the permission and opens
     * the camera. An empty permissions array, which Android sends for an interrupted request, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                if (permissions != null && permissions.length > 0) {
                    boolean accessGranted = false;
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            accessGranted = true;
                        }
                    }
                    if (accessGranted == true) {
                        Intent intent = new Intent(this, CheckInActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(this, "Unable to use camera! Please chek your app permissions!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds a new reader on every call, sized to fill the container, centred horizontally and
     * placed under the R.id.lettura view, then starts the preview through its CameraManager. Any
     * exception is caught and shown in a long toast with its message, so the activity stays open
     * without a camera.
     */
    private void startCameraPreview() {
        try {
            mydecoderview = new QRCodeReaderView(this);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

            //Centra orizzontalmente
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL);

            //mettilo sotto la scritta
            rl.addRule(RelativeLayout.BELOW, R.id.lettura);

            mydecoderview.getRootView().setLayoutParams(rl);
            mydecoderview.setOnQRCodeReadListener(this);
            RelativeLayout main_container = (RelativeLayout) findViewById(R.id.main_container);
            main_container.addView(mydecoderview);

            if(mydecoderview != null)
            {
                CameraManager cm = mydecoderview.getCameraManager();
                if(cm!=null)
                {
                    cm.startPreview();
                }
                else
                {
                    Toast.makeText(this , "Unable to start your camera! e.0x01", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this , "Unable to start your camera! e.0x02", Toast.LENGTH_LONG).show();

            }
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this , "Unable to start your camera! e.0x03\n"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tolerates a null reader and a null CameraManager because onPause can run before any preview
     * was started, for example while the permission is still pending.
     */
    private void stopCameraPreview() {
        try {
            if(mydecoderview != null)
            {
                CameraManager cm = mydecoderview.getCameraManager();
                if(cm!=null)
                {
                    cm.stopPreview();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        Utils.debug("CODICE COUPON: " + text);

        // A null or empty text, or a missing helper, falls to the alert that no content is tied to
        // the code.
        if (db != null && text != null && text.length() > 0) {
            // The returned int is shown in the dialog message as a count.
            int how = db.setCouponForQRCode(text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.avviso))
                    .setMessage(how + " prodotti trasformati in notifiche")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } else {
            Utils.simpleAlertDialog(this, "Non esistono contenuti associati a questo codice!");
        }
        // Runs after either branch, so the camera stops after the first decoded code; a new
        // preview starts only on the next resume.
        stopCameraPreview();
    }

    @Override
    public void cameraNotFound()
    {
        Utils.simpleAlertDialog(this, "No camera found on your device!");

    }

    /**
     * Called for camera frames without a code; it only logs, so scanning carries on.
     */
    @Override
    public void QRCodeNotFoundOnCamImage() {
        Utils.log("QRCodeNotFoundOnCamImage");
    }
}
