/*
 * Drives whole account tasks through the screens: log on, remember credentials, rename a camera,
 * change the password, bind a camera, read messages and switch bottom bars. It also covers the
 * refusals for wrong or missing input. Each test starts from LogonActivity, follows each started
 * intent with next, and checks the rows, fields and toasts against what the account server holds
 * for USER.
 */
package hrxq.hbsjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import hrxq.nmsjkd.R;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestBase {
	/**
	 * Resolves a string resource, so checks follow the app's own text.
	 */
	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void logonListsTheAccountsCameras() {
		// The server lists two cameras for USER, in this order.
		assertEquals(Arrays.asList("客厅", "门口"), rows(logon(USER, PWD)));
	}

	@Test
	public void logonRemembersUserAndPassword() {
		LogonActivity logon = start(LogonActivity.class, null);
		((CheckBox) logon.findViewById(R.id.cbsaveuser)).setChecked(true);
		((CheckBox) logon.findViewById(R.id.cbsavepwd)).setChecked(true);
		type(logon, R.id.edtuser, USER);
		type(logon, R.id.edtpsd, PWD);
		click(logon, R.id.btLogon);
		waitFor(logon::isFinishing);
		// A second LogonActivity fills both fields from what the first one saved.
		logon = start(LogonActivity.class, null);
		assertEquals(USER, text(logon, R.id.edtuser));
		assertEquals(PWD, text(logon, R.id.edtpsd));

		// unchecked, the password is not kept
		((CheckBox) logon.findViewById(R.id.cbsavepwd)).setChecked(false);
		click(logon, R.id.btLogon);
		waitFor(logon::isFinishing);
		// With the box unchecked, the empty string is written under PWD in Config.cfg; the key is
		// still present.
		assertEquals("", logon.getSharedPreferences("Config.cfg", 0).getString("PWD", null));
	}

	@Test
	public void settingsRenameTheCamera() throws Exception {
		AddCameraActivity list = logon(USER, PWD);
		// a row built for 客厅 and handed on to 门口, as the list recycles its rows
		ListView view = (ListView) list.findViewById(R.id.friends);
		// getView(1, row of 0) reuses the first row, so its settings button must then act for
		// position 1.
		view.getAdapter().getView(1, row(list, 0), view).findViewById(R.id.btn_set).performClick();
		SetCameraActivity settings = next(list, SetCameraActivity.class);
		assertEquals("门口", text(settings, R.id.titles));
		click(settings, R.id.btsetnick);
		DialogActivity dialog = next(settings, DialogActivity.class);
		assertEquals("门口", text(dialog, R.id.edit_old));
		type(dialog, R.id.edit_new, "大门");
		click(dialog, R.id.btok);
		waitFor(dialog::isFinishing);
		assertEquals(string(R.string.succeed_in_modifying_nickname), toast());
		// Resuming lets the settings screen read the name again.
		resume(settings);
		assertEquals("大门", text(settings, R.id.titles));
		click(settings, R.id.btreturn);
		assertTrue(settings.isFinishing());
		// After resume, the renamed camera keeps its place in the list.
		resume(list);
		assertEquals(Arrays.asList("客厅", "大门"), rows(list));
	}

	@Test
	public void configChangesThePassword() throws Exception {
		ConfigActivity config = next(clickOn(logon(USER, PWD), R.id.bt_config), ConfigActivity.class);
		click(config, R.id.change_logon_password);
		DialogActivity dialog = next(config, DialogActivity.class);
		type(dialog, R.id.edit_old, PWD);
		type(dialog, R.id.edit_new, "abc");
		type(dialog, R.id.edit_confirm, "abc");
		click(dialog, R.id.btok);
		waitFor(dialog::isFinishing);
		assertEquals(string(R.string.succeed_in_modifying_password), toast());
		// Logging on again with the new password lists the same cameras, so the server now holds
		// it.
		assertEquals(Arrays.asList("客厅", "门口"), rows(logon(USER, "abc")));
	}

	@Test
	public void configBindsACamera() throws Exception {
		ConfigActivity config = next(clickOn(logon(USER, PWD), R.id.bt_config), ConfigActivity.class);
		assertEquals(USER, text(config, R.id.cfg_add_device_name));
		type(config, R.id.cfg_scanning_result, "CAM-000004-DDDD");
		type(config, R.id.cfg_add_device_alias_name, "书房");
		// With the server down, the bind request gets no answer and the failure toast shows;
		// restarting on the same port lets the same click succeed.
		server.stop();
		click(config, R.id.cfg_add_device);
		waitFor(() -> "绑定失败。".equals(toast()));
		server.start(8080);
		click(config, R.id.cfg_add_device);
		waitFor(() -> "绑定成功。".equals(toast()));
		click(config, R.id.bt_video);
		// The newly bound camera appears last.
		assertEquals(Arrays.asList("客厅", "门口", "书房"), rows(next(config, AddCameraActivity.class)));
	}

	@Test
	public void messagesListTheAccountsTitles() {
		AddCameraActivity list = logon(USER, PWD);
		click(list, R.id.bt_message);
		// The message button closes the list as it opens the messages.
		assertTrue(list.isFinishing());
		MsgListActivity messages = next(list, MsgListActivity.class);
		assertEquals(Arrays.asList("移动侦测报警", "设备离线"), rows(messages));
		// Back on the messages closes them and starts a new list, which next checks.
		messages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(messages.isFinishing());
		next(messages, AddCameraActivity.class);
	}

	@Test
	public void bottomBarsOpenTheirScreens() {
		AddCameraActivity list = logon(USER, PWD);
		row(list, 0).findViewById(R.id.btn_set).performClick();
		SetCameraActivity settings = next(list, SetCameraActivity.class);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.bottom_bar).getVisibility());
		// opens clicks and reads the started intent without starting it, so each button is checked
		// from the same screen.
		assertEquals(MsgListActivity.class.getName(), opens(settings, R.id.bt_message));
		assertEquals(AddCameraActivity.class.getName(), opens(settings, R.id.bt_video));
		assertEquals(ConfigActivity.class.getName(), opens(settings, R.id.bt_config));
		ConfigActivity config = next(clickOn(list, R.id.bt_config), ConfigActivity.class);
		assertEquals(AddCameraActivity.class.getName(), opens(config, R.id.bt_video));
		assertEquals(MsgListActivity.class.getName(), opens(config, R.id.bt_message));
		MsgListActivity messages = next(clickOn(list, R.id.bt_message), MsgListActivity.class);
		assertEquals(ConfigActivity.class.getName(), opens(messages, R.id.bt_config));
		assertEquals(AddCameraActivity.class.getName(), opens(messages, R.id.bt_video));
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		// a server that takes the request and doesn't answer leaves the screen free
		server.stop();
		LogonActivity logon;
		// The socket accepts the connection but never answers. The click must return within 5 s,
		// so the logon request runs off the main thread. The failure toast is awaited after the
		// block closes the socket.
		try (ServerSocket silent = new ServerSocket(8080)) {
			logon = start(LogonActivity.class, null);
			type(logon, R.id.edtuser, USER);
			type(logon, R.id.edtpsd, PWD);
			long before = System.currentTimeMillis();
			click(logon, R.id.btLogon);
			assertTrue(System.currentTimeMillis() - before < 5000);
		}
		waitFor(() -> "手机号或密码错误，鉴权失败。".equals(toast()));
		server.start(8080);

		// 20000/20000 is no account of the server's: refused like any wrong pair
		ShadowToast.reset();
		type(logon, R.id.edtuser, "20000");
		type(logon, R.id.edtpsd, "20000");
		click(logon, R.id.btLogon);
		waitFor(() -> "手机号或密码错误，鉴权失败。".equals(toast()));
		// A refused logon keeps the screen open for another try.
		assertFalse(logon.isFinishing());

		AddCameraActivity list = logon(USER, PWD);
		ConfigActivity config = next(clickOn(list, R.id.bt_config), ConfigActivity.class);
		type(config, R.id.cfg_add_device_alias_name, "书房");
		click(config, R.id.cfg_add_device);
		// Blank fields are refused before any request, in order: no device ID, then no device
		// name, then no alias; the last two share one toast.
		assertEquals("请填写设备ID", toast());
		type(config, R.id.cfg_scanning_result, "CAM-999999-ZZZZ");
		type(config, R.id.cfg_add_device_name, "");
		click(config, R.id.cfg_add_device);
		assertEquals("请填写设备名称", toast());
		type(config, R.id.cfg_add_device_name, USER);
		type(config, R.id.cfg_add_device_alias_name, "");
		click(config, R.id.cfg_add_device);
		assertEquals("请填写设备名称", toast());
		type(config, R.id.cfg_add_device_alias_name, "书房");
		click(config, R.id.cfg_add_device);
		// A UID the server doesn't know fails the bind.
		waitFor(() -> "绑定失败。".equals(toast()));

		click(config, R.id.change_logon_password);
		DialogActivity dialog = next(config, DialogActivity.class);
		type(dialog, R.id.edit_new, "abc");
		type(dialog, R.id.edit_confirm, "abd");
		click(dialog, R.id.btok);
		// A new password that differs from its confirmation is refused locally, and the dialog
		// stays open.
		assertEquals(string(R.string.fail_to_check_password), toast());
		assertFalse(dialog.isFinishing());
		type(dialog, R.id.edit_old, "wrong");
		type(dialog, R.id.edit_confirm, "abc");
		click(dialog, R.id.btok);
		// A wrong old password passes the local check, reaches the server and fails there, yet the
		// dialog still closes.
		waitFor(dialog::isFinishing);
		assertEquals(string(R.string.fail_to_modify_password), toast());

		// with no answer from the server the list keeps what it shows
		server.stop();
		resume(list);
		assertEquals(Arrays.asList("客厅", "门口"), rows(list));
		server.start(8080);
	}
}
