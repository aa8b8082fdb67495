// Stand-in for QRCodeReaderView: a view showing the camera preview and reading QR codes in it.
//
// Hook for the host (the camera): camera frames arrive through the public method
// onPreviewFrame(Bitmap frame). While the device has a camera and the CameraManager's preview runs,
// each frame is shown by the view and decoded with zxing (QRCodeReader over an RGBLuminanceSource
// with a HybridBinarizer), synchronously on the caller's thread: a code found calls
// onQRCodeRead(text, points), a frame without one calls QRCodeNotFoundOnCamImage(). Other frames
// are ignored.
// No camera (PackageManager.FEATURE_CAMERA_ANY absent): setOnQRCodeReadListener calls the new
// listener's cameraNotFound() at once.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.open.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private final CameraManager cameraManager;
    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeReadListener listener;
    private Bitmap lastFrame;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraManager = new CameraManager(context);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
        if (listener != null && !hasCamera()) {
            listener.cameraNotFound();
        }
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** Host hook: one frame from the camera (see the comment at the top). */
    public void onPreviewFrame(Bitmap frame) {
        if (frame == null || !hasCamera() || !cameraManager.isPreviewing()) {
            return;
        }
        lastFrame = frame;
        invalidate();

        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        Result result;
        try {
            result = reader.decode(bitmap);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            result = null;
        } finally {
            reader.reset();
        }

        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.QRCodeNotFoundOnCamImage();
            return;
        }
        ResultPoint[] found = result.getResultPoints();
        PointF[] points = new PointF[found == null ? 0 : found.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(found[i].getX(), found[i].getY());
        }
        listener.onQRCodeRead(result.getText(), points);
    }

    private boolean hasCamera() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lastFrame != null) {
            canvas.drawBitmap(lastFrame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
