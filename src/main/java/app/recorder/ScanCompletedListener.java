/*
 * Callback passed to MediaScannerConnection.scanFile by ScreenRecorder.scanMediaFile. When the
 * scan ends it writes the scanned path and the resulting Uri to the debug log and changes no
 * state.
 */
package app.recorder;

import milalia.internal.MilaLiaLog;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    final ScreenRecorder recorder;

    ScanCompletedListener(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    public void onScanCompleted(String path, Uri uri) {
        MilaLiaLog.getLogger().d("MediaScannerConnection >>> path: " + path, new Object[0]);
        MilaLiaLog.getLogger().d("MediaScannerConnection >>>  uri: " + uri, new Object[0]);
    }

}
