/*
 * Holds the camera only between onResume and onPause and feeds every preview frame to a QR reader.
 * When a frame decodes, it returns the text to the caller and finishes.
 */
package hrxq.hbsjkd.twodim;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import hrxq.nmsjkd.R;

import java.io.IOException;

/** Scans a QR code with the back camera; returns RESULT_FIRST_USER with its text as "videoCameraId". */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
		} catch (IOException e) {
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is removed before stopping and releasing, so no frame reaches
		// onPreviewFrame with a released camera.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Reads the first width×height bytes, which are the luminance plane of the default NV21
		// preview format, uncropped and unmirrored; the colour bytes after them are ignored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// Uses a fresh reader per frame; decode throws a ReaderException when it finds no code
			// or can't read one.
			String strText = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent intent = new Intent();
			intent.putExtra("videoCameraId", strText);
			setResult(RESULT_FIRST_USER, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		}
	}
}
