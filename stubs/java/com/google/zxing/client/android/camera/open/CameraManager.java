// Stand-in for the camera manager that QRCodeReaderView hands out: it only records whether the
// preview is running. Frames reach the reader view through QRCodeReaderView.onPreviewFrame, which
// decodes them only while the preview runs.
package com.google.zxing.client.android.camera.open;

import android.content.Context;

public class CameraManager {

    private boolean previewing;

    public CameraManager(Context context) {
    }

    public synchronized void startPreview() {
        previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }
}
