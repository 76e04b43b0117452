/*
 * Checks for another build off the main thread. When the server names a different version, it
 * shows a dialog on the main thread whose OK button opens the download address. checkUrl must be
 * set before checkUpdateInfo. The Handler is bound to the thread that constructs the manager,
 * which must have a looper.
 */
package hrxq.hbsjkd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Xml;

import hrxq.nmsjkd.R;

import java.io.StringReader;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/** Asks checkUrl for the offered version and offers its download when it isn't the running one. */
public class UpdateManager {
	private Context mContext;
	public String checkUrl;
	private Handler mHandler = new Handler();

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo(final String strVersion) {
		new Thread() {
			@Override
			public void run() {
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(
							EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(checkUrl)).getEntity())));
					// Moves to the root element, which carries both the url and version
					// attributes.
					parser.nextTag();
					final String strUrl = parser.getAttributeValue(null, "url");
					// Any difference counts, not only a higher number: running "1.0" against "2.0"
					// or "0.9" offers the download in both cases, and so does a missing version
					// attribute.
					if (!strVersion.equals(parser.getAttributeValue(null, "version"))) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showNoticeDialog(strUrl);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	private void showNoticeDialog(final String strUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有新的版本，是否下载更新？");
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
			}
		});
		// A null listener only dismisses the dialog.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
}
