/*
 * Prints the first screen of the app by walking the launcher activity's view tree.
 */
package hrxq.hbsjkd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test: README runs it by name). As Android's launcher does, it resolves the
 * manifest's MAIN/LAUNCHER activity and starts it, here in Robolectric, then prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// The intent is limited to this package, so only the app's own launcher activity can
		// match.
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(context, info.activityInfo.name);
		Activity activity = Robolectric
				.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		System.out.println(info.activityInfo.name);
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// An invisible view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Prints only views whose id comes from the app's own resources. The top byte 0x7f marks
		// the app package, so 0x7f0a0003 >>> 24 is 0x7f. View.NO_ID (-1) and framework ids fail
		// the test.
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			String line = indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				// Adds the text in quotes, then the hint in parentheses when one is set.
				line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " (" + text.getHint() + ")" : "");
			}
			System.out.println(line + (view instanceof CompoundButton ? " checked=" + ((CompoundButton) view).isChecked() : ""));
		}
		// Children are still walked, two spaces deeper, even under views that printed nothing.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
