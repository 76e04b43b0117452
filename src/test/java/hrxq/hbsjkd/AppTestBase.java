/*
 * Runs the app under Robolectric. Every test gets a fresh account server on port 8080 and fresh
 * app statics, then starts LogonActivity. It moves on by taking each intent the current activity
 * started and starting that activity with it. Activities are remembered with their controllers so
 * tests can later pause, resume or destroy them. The main looper advances only when idle is called
 * while network threads run for real, so waits poll.
 */
package hrxq.hbsjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hrxq.nmsjkd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountServer;

/** Runs the app from LogonActivity against the account server stand-in, following its intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String USER = "13800000001", PWD = "123456";
	/**
	 * Maps each started activity to its controller for resume and destroy; cleared after every
	 * test.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
	AccountServer server;

	@Before
	public void startServer() throws Exception {
		// the process starts anew: statics of the app carry over from test to test here
		setStatic(SingletonData.class, "mInstance", null);
		setStatic(AddCameraActivity.class, "bReceiverIsInit", false);
		// Listens on 8080; tests that stop the server start it again on the same port.
		server = new AccountServer("stubs/data.txt").start(8080);
	}

	@After
	public void stopServer() {
		server.stop();
		controllers.clear();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's own threads go on meanwhile. */
	static void waitFor(BooleanSupplier condition) {
		// Runs at most 250 rounds of 20 ms, about 5 s, before the condition must hold. Each round
		// first runs posted main-thread work, such as toasts posted from background threads.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume and makes the window visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Starts the activity that from asked for last, as Android does. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the queue, so each started activity is followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	static void resume(Activity activity) {
		// Pausing then resuming runs the activity's onPause and onResume code, such as a refresh.
		controllers.get(activity).pause().resume();
		idle();
	}

	static void destroy(Activity activity) {
		controllers.get(activity).destroy();
	}

	static AddCameraActivity logon(String user, String pwd) {
		LogonActivity logon = start(LogonActivity.class, null);
		type(logon, R.id.edtuser, user);
		type(logon, R.id.edtpsd, pwd);
		click(logon, R.id.btLogon);
		waitFor(logon::isFinishing);
		return next(logon, AddCameraActivity.class);
	}

	static Activity clickOn(Activity activity, int id) {
		click(activity, id);
		return activity;
	}

	static String opens(Activity activity, int id) {
		click(activity, id);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The row at position as the list's adapter shows it. */
	static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.friends);
		// A null convertView builds a fresh row each time.
		return list.getAdapter().getView(position, null, list);
	}

	static List<String> rows(Activity activity) {
		List<String> titles = new ArrayList<>();
		ListView list = (ListView) activity.findViewById(R.id.friends);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the titles from R.id.title of each row, in adapter order.
			titles.add(((TextView) row(activity, i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}
}
