/*
 * Covers camera tasks: connecting from the list and watching the stream, and stopping it on return
 * to the list. It also covers changing resolution, the toasts for wrong or offline cameras, and
 * leaving through the exit dialog. Frames are seen through PlayActivity's image view, and audio
 * through a listener on every AudioTrack write.
 */
package hrxq.hbsjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import hrxq.nmsjkd.R;

import java.util.concurrent.atomic.AtomicInteger;

import object.p2pipcam.nativecaller.BridgeService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

public class CameraJobsTest extends AppTestBase {
	static void tapRow(AddCameraActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.friends);
		// Clicks the position as if tapped, with a freshly built row as the clicked view.
		view.performItemClick(row(list, position), position, 0);
	}

	static int[] frameSize(PlayActivity play) {
		Drawable frame = ((ImageView) play.findViewById(R.id.video)).getDrawable();
		// null until the first frame is shown; otherwise the drawable's intrinsic width and
		// height.
		return frame == null ? null : new int[] {frame.getIntrinsicWidth(), frame.getIntrinsicHeight()};
	}

	@Test
	public void connectWatchAndChangeResolution() throws Exception {
		AtomicInteger audio = new AtomicInteger();
		// Counts the bytes written to any AudioTrack, so playing audio shows as a growing count.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> audio.addAndGet(data.length));
		AddCameraActivity list = logon(USER, PWD);
		tapRow(list, 0);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals("正在连接{客厅}。", toast());
		PlayActivity play = next(list, PlayActivity.class);
		waitFor(() -> frameSize(play) != null && audio.get() > 0);
		assertEquals(640, frameSize(play)[0]);
		Drawable frame = ((ImageView) play.findViewById(R.id.video)).getDrawable();
		// A different drawable means frames keep coming, not just a single one.
		waitFor(() -> ((ImageView) play.findViewById(R.id.video)).getDrawable() != frame);

		// back on the list the stream stops
		play.finish();
		resume(list);
		Thread.sleep(300);
		idle();
		Drawable last = ((ImageView) play.findViewById(R.id.video)).getDrawable();
		Thread.sleep(300);
		idle();
		// The same drawable across 300 ms shows that no frame arrived after the list resumed.
		assertSame(last, ((ImageView) play.findViewById(R.id.video)).getDrawable());

		row(list, 0).findViewById(R.id.btn_set).performClick();
		SetCameraActivity settings = next(list, SetCameraActivity.class);
		click(settings, R.id.bt_set_resolution);
		DialogActivity dialog = next(settings, DialogActivity.class);
		// The current resolution comes preselected; choosing radio_third makes the next stream
		// 320×240.
		assertTrue(((RadioButton) dialog.findViewById(R.id.radio_sec)).isChecked());
		((RadioButton) dialog.findViewById(R.id.radio_third)).setChecked(true);
		click(dialog, R.id.btok);
		waitFor(dialog::isFinishing);
		click(list, R.id.play);
		PlayActivity qvga = next(list, PlayActivity.class);
		waitFor(() -> frameSize(qvga) != null);
		assertEquals(320, frameSize(qvga)[0]);
		assertEquals(240, frameSize(qvga)[1]);
	}

	@Test
	public void connectMistakesToast() throws Exception {
		AddCameraActivity list = logon(USER, PWD);
		click(list, R.id.done);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_camera_id), toast());
		tapRow(list, 1);
		waitFor(() -> "设备{门口}不在线。".equals(toast()));
		// Makes camera 0 current, then spoils its password, so done fails to connect.
		SingletonData.getInstance().InitVideoInfo(0);
		SingletonData.getInstance().mstrDevPwd = "wrong";
		click(list, R.id.done);
		waitFor(() -> "连接{客厅}失败。".equals(toast()));
		SingletonData.getInstance().mstrDevUID = "CAM-999999-ZZZZ";
		click(list, R.id.done);
		waitFor(() -> "错误的设备UID。CAM-999999-ZZZZ".equals(toast()));
		// None of the failures started the player.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void exitStopsTheServiceAndClosesTheList() throws Exception {
		// the list registers the exit receiver anew after a detour through the messages
		AddCameraActivity first = logon(USER, PWD);
		click(first, R.id.bt_message);
		MsgListActivity messages = next(first, MsgListActivity.class);
		destroy(first);
		click(messages, R.id.bt_video);
		AddCameraActivity list = next(messages, AddCameraActivity.class);
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(list::isFinishing);
		// Exit stops BridgeService as well as finishing the list.
		assertEquals(BridgeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
