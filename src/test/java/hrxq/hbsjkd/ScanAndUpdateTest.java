/*
 * Checks the QR scan from the config screen and the update check that LogonActivity runs. The scan
 * test pushes frames through the shadow of CaptureActivity's camera and hands the result back to
 * the config screen. The update tests set which version the account server offers.
 */
package hrxq.hbsjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import hrxq.hbsjkd.twodim.CaptureActivity;
import hrxq.nmsjkd.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScanAndUpdateTest extends AppTestBase {
	@Test
	public void scanPutsTheCodeInTheDeviceId() throws Exception {
		ConfigActivity config = next(clickOn(logon(USER, PWD), R.id.bt_config), ConfigActivity.class);
		click(config, R.id.cfg_scanning_device);
		ShadowActivity.IntentForResult scan = shadowOf(config).getNextStartedActivityForResult();
		CaptureActivity capture = start(CaptureActivity.class, scan.intent);
		// Reads the private camera so frames can be pushed through its shadow.
		java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();

		// an NV21 frame: white, then a QR code of the UID drawn on its luminance plane
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		shadowOf(camera).invokePreviewCallback(frame);
		// A blank frame decodes nothing, so the scanner keeps running.
		assertFalse(capture.isFinishing());
		BitMatrix code = new QRCodeWriter().encode("CAM-000004-DDDD", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Draws the code in the top-left height×height square; row y starts at y×width in
				// the luminance plane, with 0 for dark modules.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xFF;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		// The capture's result code and intent are handed to the config screen's result handling,
		// which fills in the device ID.
		shadowOf(config).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("CAM-000004-DDDD", text(config, R.id.cfg_scanning_result));
	}

	@Test
	public void updateIsOfferedForAnotherVersion() throws Exception {
		// Index 1 is the offered version and index 2 the address the dialog opens; "2.0" differs
		// from the running version, so the dialog appears.
		server.update[1] = "2.0";
		LogonActivity logon = start(LogonActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(logon).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.update[2], download.getDataString());
	}

	@Test
	public void noUpdateForTheRunningVersion() throws Exception {
		start(LogonActivity.class, null);
		// The check runs on its own thread; no dialog after a second means the versions matched.
		Thread.sleep(1000);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
