/*
 * Drives a settings screen that binds a camera to the logged-in user. The device ID comes from a
 * QR scan started here or is typed in, and the user name is prefilled from SingletonData. The add
 * button checks three fields, copies them into static fields and starts AddCameraTask. That task
 * posts the fields as a UTF-8 form to the mbind path on LogonActivity.strIPAddr and passes the
 * reply to SingletonData.readXML. The task's result and SingletonData.mbLogonOK then pick the
 * toast. Other buttons go to the message list or camera screens, finishing this one, or open
 * DialogActivity to change the password.
 */
package hrxq.hbsjkd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import hrxq.hbsjkd.twodim.CaptureActivity;
import hrxq.nmsjkd.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ConfigActivity extends Activity {
	// *****************************************************************
	public static String uid;
	/**
	 * Static so AddCameraTask's background thread reads the values copied at click time;
	 * deviceName starts as the logged-in user and is sent as UserID.
	 */
	public static String deviceName;
	public static String deviceAliasName;
	public static String devicePassword;
	public static String deviceUser;

	private EditText cfgScanningResult;
	private EditText cfgAddDeviceName;
	private static EditText cfgAddAliasName;
	private Button cfgScanningDevice;
	private Button cfgAddDevice;

	// *****************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.config);

		InitButton();
	}

	/**
	 * Must run after setContentView, since every findViewById here looks up the config layout; it
	 * also resets deviceName and deviceAliasName each time the screen is created.
	 */
	void InitButton() {

		Button btVideo = (Button) findViewById(R.id.bt_video);
		Button btMsg = (Button) findViewById(R.id.bt_message);

		cfgScanningDevice = (Button) findViewById(R.id.cfg_scanning_device);
		cfgScanningResult = (EditText) findViewById(R.id.cfg_scanning_result);
		cfgAddDevice = (Button) findViewById(R.id.cfg_add_device);

		cfgAddDeviceName = (EditText) findViewById(R.id.cfg_add_device_name);
		deviceName = SingletonData.getInstance().mstrCurLogonUser;
		cfgAddDeviceName.setText(deviceName);

		cfgAddAliasName = (EditText) findViewById(R.id.cfg_add_device_alias_name);
		// The alias starts empty, so the add button refuses to bind until the user types one.
		deviceAliasName = "";
		cfgAddAliasName.setText(deviceAliasName);

		btMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConfigActivity.this, MsgListActivity.class);
				ConfigActivity.this.startActivity(it);
				// Finishing here means returning from the message list does not land back on this
				// screen.
				ConfigActivity.this.finish();
			}
		});

		btVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConfigActivity.this, AddCameraActivity.class);
				ConfigActivity.this.startActivity(it);
				ConfigActivity.this.finish();
			}
		});

		// 点击后进入二维码扫描
		cfgScanningDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ConfigActivity.this, CaptureActivity.class);
				// Request code 0 is what onActivityResult matches to accept the scanned ID.
				startActivityForResult(it, 0);
			}
		});

		// 添加设备
		cfgAddDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in order and only the first empty one is reported; trim()
				// makes a field of only spaces count as empty.
				if (cfgScanningResult.getText().toString().trim().length() == 0) {
					Toast.makeText(ConfigActivity.this, "请填写设备ID", Toast.LENGTH_LONG).show();
				} else if (cfgAddDeviceName.getText().toString().trim().length() == 0) {
					Toast.makeText(ConfigActivity.this, "请填写设备名称", Toast.LENGTH_LONG).show();
				} else if (cfgAddAliasName.getText().toString().trim().length() == 0) {
					Toast.makeText(ConfigActivity.this, "请填写设备名称", Toast.LENGTH_LONG).show();
				} else {
					// The trimmed values overwrite the statics only after all three checks pass,
					// so a failed check leaves the previous values in place.
					uid = cfgScanningResult.getText().toString().trim();
					deviceName = cfgAddDeviceName.getText().toString().trim();
					deviceAliasName = cfgAddAliasName.getText().toString().trim();

					// The string argument is never read by doInBackground.
					new AddCameraTask().execute("");
				}
			}
		});

		
		Button btnChangePassword = (Button) findViewById(R.id.change_logon_password);
		btnChangePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			 
				Intent intent = new Intent(ConfigActivity.this, DialogActivity.class);
				// TYPE_MODIFY_PASSWORD makes DialogActivity inflate the password layout and wire
				// its OK button to SingletonData.ModifyPassword.
				intent.putExtra(DialogActivity.DIALOG_TYPE, DialogActivity.TYPE_MODIFY_PASSWORD);
				startActivity(intent);
				 
			}
		});		
		
	}

	// 处理二维码扫描结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of RESULT_FIRST_USER from the request-0 scan is taken; a cancelled scan
		// leaves the ID field and uid unchanged.
		if (requestCode == 0 && resultCode == RESULT_FIRST_USER) {
            uid = data.getStringExtra("videoCameraId");
            cfgScanningResult.setText(uid);
        }
	}
	
	/*************************************************/
	// 绑定设备			
	class AddCameraTask extends AsyncTask<String, Integer, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ConfigActivity.this);
			dialog.setMessage("请稍后...");
			dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot leave the screen until the request returns or
			// times out.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The parameters travel in the POST body, not after the trailing question mark.
			String strURL = "http://" + LogonActivity.strIPAddr + "/mbind?";
			List<NameValuePair> postParam = new ArrayList<NameValuePair>();// 存放参数的数组
			postParam.add(new BasicNameValuePair("UserID", deviceName));
			postParam.add(new BasicNameValuePair("UID", uid));
			// 设备的别名
			postParam.add(new BasicNameValuePair("ProductAlias", deviceAliasName));
			HttpPost httpRequest = new HttpPost(strURL);
			// 处理中文乱码
			try {
				// UTF-8 encoding keeps a Chinese alias intact; if the encoding were rejected, the
				// request would be sent with no body.
				httpRequest.setEntity(new UrlEncodedFormEntity(postParam, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpResponse httpResponse = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Timeouts are in milliseconds: 60 000 ms to connect and 180 000 ms waiting for data,
			// so a dead server can hold the progress dialog for minutes.
			int timeoutConnection = 60 * 1000;
			int timeoutSocket = 180 * 1000;

			HttpParams httpParameters = httpClient.getParams();
			httpParameters.setIntParameter(HttpConnectionParams.SO_TIMEOUT, timeoutSocket);
			httpParameters.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeoutConnection);

			// 提交请求
			try {
				httpResponse = httpClient.execute(httpRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A null response means the request threw, and onPostExecute then shows the failure
			// toast.
			if (httpResponse == null) {
				return null;
			}

			int resStateCode = httpResponse.getStatusLine().getStatusCode();
			if (resStateCode == HttpStatus.SC_OK) {
				try {
					String strResponse = EntityUtils.toString(httpResponse.getEntity()); // 获得输出数据
					System.out.println("strResponse --> " + strResponse);

					// The reply is parsed into the singleton before returning, so onPostExecute
					// can read mbLogonOK from it.
					SingletonData.getInstance().readXML(strResponse, "notClear");
					httpClient.getConnectionManager().shutdown();
					return strResponse;
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("add file " + resStateCode);
			}
			// Reached on a non-200 status or when reading the body throws; returning null reports
			// failure.
			httpClient.getConnectionManager().shutdown();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Success needs both a 200 reply body and the singleton flag set, so a 200 reply alone
			// is not enough.
			if (result != null && SingletonData.getInstance().mbLogonOK == true) {
				Toast.makeText(ConfigActivity.this, "绑定成功。", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ConfigActivity.this, "绑定失败。", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/*************************************************/

}
