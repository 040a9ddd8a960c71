/*
 * Shows a camera preview and reads QR codes from its frames. onCreate asks the presenter to check
 * the camera permission, and initCameraView, a view callback, opens the camera and marks it
 * allowed so that onResume reopens it after onPause has released it. The preview starts only once
 * the camera is open and the surface exists, so whichever of initCameraView and surfaceCreated
 * comes second starts it.
 */
package module.scanner.view;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;

import java.io.IOException;
import java.util.List;

import module.scanner.presenter.ScannerPresenter;

import utils.Inf;
import utils.LogUtilsCustoms;

/**
 * 扫码界面. Camera preview frames (NV21) are decoded as QR codes on the thread that delivers them.
 * The first hit is sent with Inf.scanQRCodeInMTC and decoding stays off until resetScaner.
 */
public class ScannerActivity extends BActivity implements ScannerActivityView, SurfaceHolder.Callback,
        Camera.PreviewCallback {
    @ViewInject(R.id.sv_scanner)
    private SurfaceView sv_scanner;
    private ScannerPresenter scannerPresenter;
    private Camera camera;
    //相机权限已有，onResume时重新打开相机
    private boolean cameraAllowed = false;
    private boolean hasSurface = false;
    private boolean scanning = true;
    //打开相机时记下的预览尺寸
    private int previewWidth;
    private int previewHeight;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        ViewUtils.inject(this);
        setBackFinish();
        setActivityTitle(getString(R.string.scanner_title));
        sv_scanner.getHolder().addCallback(this);
        scannerPresenter = new ScannerPresenter(this, this);
        scannerPresenter.checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraAllowed) initCameraView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stopping so that no frame arrives for a camera being
            // released, and camera is nulled so that initCameraView opens a fresh one on resume.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void initCameraView() {
        cameraAllowed = true;
        // Returning when the camera is already open keeps a repeated call, such as onResume after
        // the permission callback, from opening it twice.
        if (camera != null) return;
        camera = Camera.open();
        if (camera == null) return; //没有后置摄像头
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The size comes from the same parameters object after the focus change; nothing here sets
        // it, so it is the camera's current preview size, and it is what onPreviewFrame falls back
        // to.
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Only the on-screen preview is rotated; the frame bytes keep the sensor orientation, and
        // QR decoding does not depend on it.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !hasSurface) return;
        try {
            camera.setPreviewDisplay(sv_scanner.getHolder());
        } catch (IOException e) {
            LogUtilsCustoms.e(getClassTag(), "setPreviewDisplay:" + e.getMessage());
        }
        camera.startPreview();
    }

    @Override
    public void resetScaner() {
        scanning = true;
    }

    /**
     * data is an NV21 frame; only its Y plane (width*height bytes) is read. camera may be null, then
     * the size recorded when the camera was opened is used.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || data == null) return;
        int width = previewWidth;
        int height = previewHeight;
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            width = size.width;
            height = size.height;
        }
        try {
            // The crop covers the whole frame, unmirrored; for a 640x480 preview the NV21 array
            // holds 460800 bytes, and the first 307200 of them are the Y plane read here.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Cleared before sendResult, so a frame that arrives while the result is being handled
            // is already ignored.
            scanning = false;
            scannerPresenter.sendResult(text, Inf.scanQRCodeInMTC);
        } catch (ReaderException e) {
            //本帧没有二维码，等下一帧
        } finally {
            // The reset runs after every attempt, found or not, so the shared reader starts each
            // frame fresh.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not stopped here; onPause releases it, and startPreview will not run until
        // a new surface exists.
        hasSurface = false;
    }
}
