/*
 * Shows settings for the device named in SingletonData's mstrDevName and opens DialogActivity to
 * change its nickname or resolution. The mode extra on the launching intent is read before the
 * layout is set and decides whether the bottom navigation bar works. In standard mode, the
 * message, video and config buttons each replace this screen; any other mode hides the bar.
 */
package hrxq.hbsjkd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hrxq.nmsjkd.R;

public class SetCameraActivity extends Activity {
	
	private Button mBtnBack;
	private TextView mTvTitle;
	private Button mBtnSetNick;
	private Button mBtnSetResolution;
	/**
	 * Defaults to standard when the intent carries no mode extra.
	 */
	private int mMode = EXTRA_LAUNCH_MODE_STANDARD;
	private View mBottomBar;
	
	public static final String EXTRA_LAUNCH_MODE = "mode";
	public static final int EXTRA_LAUNCH_MODE_STANDARD = 0;
	//智能摄像机配置模式，隐藏底部的按钮栏。
	public static final int EXTRA_LAUNCH_MODE_SMART = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMode = getIntent().getIntExtra(EXTRA_LAUNCH_MODE, EXTRA_LAUNCH_MODE_STANDARD);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setcamera);
		initView();
	}

	void initView() {
		mBottomBar = findViewById(R.id.bottom_bar);
		// Any value other than 0, not only EXTRA_LAUNCH_MODE_SMART, hides the bar; INVISIBLE keeps
		// its layout space, and its buttons get no listeners.
		if (mMode != EXTRA_LAUNCH_MODE_STANDARD) {
			mBottomBar.setVisibility(View.INVISIBLE);
		} else {
			Button bt_msg = (Button) findViewById(R.id.bt_message);
			bt_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent();
					it.setClass(SetCameraActivity.this, MsgListActivity.class);
					startActivity(it);
					SetCameraActivity.this.finish();
				}
			});

			Button bt_video = (Button) findViewById(R.id.bt_video);
			bt_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent();
					it.setClass(SetCameraActivity.this, AddCameraActivity.class);
					startActivity(it);
					SetCameraActivity.this.finish();
				}
			});

			Button bt_cfg = (Button) findViewById(R.id.bt_config);
			bt_cfg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent();
					it.setClass(SetCameraActivity.this, ConfigActivity.class);
					startActivity(it);
					SetCameraActivity.this.finish();
				}
			});
		}

		mTvTitle = (TextView) findViewById(R.id.titles);
		mTvTitle.setText(SingletonData.getInstance().mstrDevName);

		// The back button only finishes this screen, returning to whichever activity is below it.
		mBtnBack = (Button) findViewById(R.id.btreturn);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SetCameraActivity.this.finish();
			}
		});

		mBtnSetNick = (Button) findViewById(R.id.btsetnick);
		mBtnSetNick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the dialog type goes in the intent; the device to change is not passed
				// here.
				Intent intent = new Intent(SetCameraActivity.this,
						DialogActivity.class);
				intent.putExtra(DialogActivity.DIALOG_TYPE, DialogActivity.TYPE_MODIFY_NICK_NAME);
				startActivity(intent);
			}
		});

		mBtnSetResolution = (Button)findViewById(R.id.bt_set_resolution);
		mBtnSetResolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SetCameraActivity.this, DialogActivity.class);
				intent.putExtra(DialogActivity.DIALOG_TYPE, DialogActivity.TYPE_MODIFY_CAMERA_RESOLUTION);
				startActivity(intent);
			}
		});
	}

	/**
	 * onCreate runs once per instance, so the title is reread here to pick up any change to
	 * mstrDevName made while this screen was paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mTvTitle.setText(SingletonData.getInstance().mstrDevName);
	}
}
