/*
 * Shows one of three small dialog screens, chosen by the int extra under DIALOG_TYPE: rename the
 * current device, change the login password, or pick the camera resolution. onCreate inflates the
 * matching layout into mCurrentView, then setupViews wires that layout's buttons. Each OK click
 * shows the progress bar and runs a SingletonData or NativeCaller call on a new thread. It then
 * posts back through mHandler to the main thread to toast and finish. Back is ignored while the
 * progress bar is visible, so the screen stays until the worker posts.
 */
package hrxq.hbsjkd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import hrxq.nmsjkd.R;

import object.p2pipcam.nativecaller.NativeCaller;

public class DialogActivity extends Activity {
	/**
	 * Intent extra key read in onCreate; with no extra, the type defaults to -1.
	 */
	public static final String DIALOG_TYPE = "type";
	public static final int TYPE_MODIFY_NICK_NAME = 0;
	public static final int TYPE_MODIFY_PASSWORD = 1;
	public static final int TYPE_MODIFY_CAMERA_RESOLUTION = 2;
	
	private View mCurrentView;
	private int mcurrentType;
	private Button mBtnOk;
	private Button mBtnCancel;
	private EditText mEdtOld;
	private EditText mEdtNew;
	private EditText mConPwd;
	
	private RadioGroup mGroup;
	private RadioButton mButtonFirst;
	private RadioButton mButtonSec;
	private RadioButton mButtonThird;

	
	
	/**
	 * Built when the activity is constructed on the main thread, so Runnables posted from worker
	 * threads run where Toast and finish are allowed.
	 */
	private Handler mHandler = new Handler();

	private View mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		mcurrentType = getIntent().getIntExtra(DIALOG_TYPE, -1);

		if (mcurrentType == TYPE_MODIFY_NICK_NAME) {
			mCurrentView = LayoutInflater.from(this).inflate(R.layout.modify_nickname, null);
			setContentView(mCurrentView);
		} else {
			if (mcurrentType == TYPE_MODIFY_PASSWORD) {
				mCurrentView = LayoutInflater.from(this).inflate(R.layout.modify_password, null);
				setContentView(mCurrentView);
			}else if(mcurrentType == TYPE_MODIFY_CAMERA_RESOLUTION){
				mCurrentView = LayoutInflater.from(this).inflate(R.layout.modify_resolution, null);
				setContentView(mCurrentView);				
			}
		}

		setupViews();
		

	}

	private void setupViews() {
		// Every layout used here needs views with ids progress_bar, btcancel and btok, since they
		// are looked up whatever the type.
		mProgressBar = mCurrentView.findViewById(R.id.progress_bar);

		mBtnCancel = (Button) mCurrentView.findViewById(R.id.btcancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DialogActivity.this.finish();
			}
		});

		mBtnOk = (Button) mCurrentView.findViewById(R.id.btok);

		if (mcurrentType == TYPE_MODIFY_NICK_NAME) {
			mEdtNew = (EditText) mCurrentView.findViewById(R.id.edit_new);
			mEdtOld = (EditText) mCurrentView.findViewById(R.id.edit_old);

			// The old-name field shows the singleton's current device name; only the new-name
			// field is sent.
			mEdtOld.setText(SingletonData.getInstance().mstrDevName);

			mBtnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					mProgressBar.setVisibility(View.VISIBLE);

					// 修改设备名称
					new Thread() {
						@Override
						public void run() {
							// Runs off the UI thread, passing the logged-in user, the current
							// device UID and the typed new name.
							final boolean result = SingletonData.getInstance()
									.ModifyDeviceName(SingletonData.getInstance().mstrCurLogonUser,
											SingletonData.getInstance().mstrDevUID, mEdtNew.getText().toString());
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (result) {
										Toast.makeText(DialogActivity.this, R.string.succeed_in_modifying_nickname,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(DialogActivity.this, R.string.fail_to_modify_nickname,
												Toast.LENGTH_SHORT).show();
									}
									
									// The dialog closes whether the rename succeeded or failed;
									// the toast is the only feedback.
									DialogActivity.this.finish();
								}
							});
						}
					}.start();
				}

			});

		} else {
			if (mcurrentType == TYPE_MODIFY_PASSWORD) {
				mEdtNew = (EditText) mCurrentView.findViewById(R.id.edit_new);
				mEdtOld = (EditText) mCurrentView.findViewById(R.id.edit_old);
				mConPwd = (EditText) mCurrentView.findViewById(R.id.edit_confirm);

				mBtnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Only new and confirm are compared here; the old password is checked by
						// ModifyPassword, and two empty fields count as matching.
						if ((mEdtNew.getText() != null) && (mConPwd.getText() != null)
								&& (mEdtNew.getText().toString().equals(mConPwd.getText().toString()))) {
							mProgressBar.setVisibility(View.VISIBLE);

							// 修改登录密码
							new Thread() {
								@Override
								public void run() {
									final boolean result = SingletonData.getInstance().ModifyPassword(
											SingletonData.getInstance().mstrCurLogonUser, mEdtOld.getText().toString(),
											mEdtNew.getText().toString());
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (result) {
												Toast.makeText(DialogActivity.this,
														R.string.succeed_in_modifying_password, Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(DialogActivity.this, R.string.fail_to_modify_password,
														Toast.LENGTH_SHORT).show();
											}
										
											DialogActivity.this.finish();
											                             
										}
									});
								}
							}.start();
						} else {
							// A mismatch keeps the dialog open with the progress bar hidden, so
							// the user can retype.
							Toast.makeText(DialogActivity.this, R.string.fail_to_check_password, Toast.LENGTH_SHORT)
									.show();
						}
					}

				});

			}
			else if(mcurrentType == TYPE_MODIFY_CAMERA_RESOLUTION){
				
				mGroup = (RadioGroup)mCurrentView.findViewById(R.id.radio_list);
		
				mButtonFirst = (RadioButton)mCurrentView.findViewById(R.id.radio_first);
				mButtonSec = (RadioButton)mCurrentView.findViewById(R.id.radio_sec);
				mButtonThird = (RadioButton)mCurrentView.findViewById(R.id.radio_third);
				
				mButtonFirst.setText(R.string.HD);
				mButtonSec.setText(R.string.VGA);
				mButtonThird.setText(R.string.QVGA);
				// Preselects the stored resolution: 1 checks the third button (QVGA), 2 the first
				// (HD), any other value the second (VGA).
				switch (SingletonData.getInstance().mResolution) {
				case 1:
					mGroup.check(R.id.radio_third);
					break;
				case 2:
					mGroup.check(R.id.radio_first);
					break;
				default:
					mGroup.check(R.id.radio_sec);
					break;
				}
				
				// The HD button is shown only when mDisplayType is 0; otherwise it is hidden but
				// keeps its space in the layout.
				switch(SingletonData.getInstance().mDisplayType){			
				case 0:
					
					mButtonFirst.setVisibility(View.VISIBLE);
					break;
				default:
					mButtonFirst.setVisibility(View.INVISIBLE);
					break;
				}
				mBtnOk.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {

						mProgressBar.setVisibility(View.VISIBLE);

						// 修改分辨率
						new Thread() {
							@Override
							public void run() {
								// Starts at 0, the VGA value, which is sent when no button
								// matches.
								int nNewResolution = 0;
								if (SingletonData.getInstance().mDisplayType == 0)
								{
									if (mButtonFirst.isChecked()) {
										nNewResolution = 2;
									} else if (mButtonSec.isChecked()) {
										nNewResolution = 0;
									} else if (mButtonThird.isChecked()) {
										nNewResolution = 1;
									}
								} else if (mButtonThird.isChecked()) {
									nNewResolution = 1;
								}
								
								// Sends control command 0 with the chosen value for the current
								// device UID and caches it in mResolution, so the next dialog
								// preselects it.
								NativeCaller.PPPPCameraControl(SingletonData.getInstance().mstrDevUID, 0, nNewResolution);
								SingletonData.getInstance().mResolution = nNewResolution;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										

										// Closes without a toast, since the control call's outcome
										// is not checked.
										DialogActivity.this.finish();
									}
								});
							}
						}.start();

					}
					
				});
				
				
			}
			
		}

	}
	
	@Override
	public void onBackPressed() {
		// Back works only while no request is in flight, so a worker never posts to a closed
		// dialog.
		if(mProgressBar.getVisibility() != View.VISIBLE){
			finish();
		}
	}
}
