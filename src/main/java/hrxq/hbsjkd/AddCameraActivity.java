/*
 * Shows the saved camera list from SingletonData and connects to the device the user picks over a
 * PPPP session started through NativeCaller on a background thread. BridgeService status callbacks
 * arrive in BSMsgNotifyData, which posts them to PPPPMsgHandler on the main thread. That handler
 * updates connectState and opens PlayActivity when the connection succeeds. connectState is the
 * state shared by the list, the buttons and the handler: 0 idle, 2 connecting, 1 connected. A
 * "finish" broadcast stops BridgeService, finishes the activity and, in onDestroy, ends the
 * process.
 */
package hrxq.hbsjkd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hrxq.nmsjkd.R;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.nativecaller.BridgeService;
import object.p2pipcam.nativecaller.NativeCaller;

public class AddCameraActivity extends Activity 
implements View.OnClickListener,BridgeService.p2pAddCamerLitener ,
		   AdapterView.OnItemSelectedListener, BridgeService.p2pIpcamClientLitener
{
	/**
	 * Bundle keys written by BSMsgNotifyData and read back by PPPPMsgHandler, so both sides must
	 * use the same constants.
	 */
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";

	/**
	 * Static, so only one instance at a time registers the "finish" receiver. Later instances
	 * skip it and leave their receiver field null.
	 */
	private static boolean bReceiverIsInit = false;
	/**
	 * Set by MyBroadCast after it has unregistered itself, so onDestroy skips a second unregister
	 * and calls System.exit instead.
	 */
	private boolean bIsExit = false;
	private MyBroadCast receiver;
	/**
	 * 65535 is a placeholder meaning "not chosen yet"; done() replaces it with 1 before putting it
	 * into the intent extras.
	 */
	private int option = 65535;
	private int CameraType = 1;
	private MyVideoListAdapter mVideoListAdapter;
	private SearchListAdapter listAdapter = null;
	private WifiManager manager = null;
	private Intent intentbrod = null;
	private WifiInfo info = null;
	boolean bthread = true;
	/**
	 * Only the value 0 lets a list click or the done button start a new connection; the PPPP
	 * handler moves it to 2 while connecting, to 1 on success and back to 0 on any failure.
	 */
	private int connectState = 0;
	/**
	 * 标识是否初始化NativeCaller，销毁界面时据此Free掉NativeCaller
	 */
	private boolean bIsNativeCallerInit = false;

	/**
	 * 刷新视频列表
	 */
	@SuppressLint("HandlerLeak")
	private Handler InitListViewMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what is ignored; every message rebuilds the adapter from freshly refreshed data.
			InitListView();
		}
	};

	/**
	 * PPPP消息通知处理Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler PPPPMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The Bundle always carries both keys because BSMsgNotifyData fills them before
			// sending.
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			String did = bd.getString(STR_DID);
			switch (msg.what)
			{
                // Only notification type 0 (connection status) is handled; messages of any other
                // type are dropped.
                case 0:
                {
                    switch (msgParam)
                    {
                        //连接中
                        case 0:
                        {
	                        // Params 0 and 1 both mark the session as connecting, but only 0 shows
	                        // the toast.
	                        Toast.makeText(AddCameraActivity.this,
	                        		"正在连接{"+SingletonData.getInstance().mstrDevName+"}。" , Toast.LENGTH_LONG).show();
	                        connectState = 2;
                            break;
                        }
                        case 1:
                        {                        	
	                        connectState = 2;
                            break;
                        }
                        //连接成功
                        case 2:
                        {
	                    	// On success PlayActivity is opened; when the user comes back,
	                    	// onResume stops the stream and resets connectState to 0.
	                    	Intent in = new Intent(AddCameraActivity.this, PlayActivity.class);  
	                    	startActivity(in); 
	                    	connectState = 1;
                            break;
                        }
                        //连接失败
                        case 3:
                        {
	                        Toast.makeText(AddCameraActivity.this,
	                        		"连接{"+SingletonData.getInstance().mstrDevName+"}失败。" , Toast.LENGTH_SHORT).show();
	                        connectState = 0;
                            break;
                        }
                        //断开连接
                        case 4:
                        {
	                        Toast.makeText(AddCameraActivity.this,
	                        		"{"+SingletonData.getInstance().mstrDevName+"}连接断开。。", Toast.LENGTH_SHORT).show();
	                        connectState = 0;
                            break;
                        }
                        //错误的设备UID
                        case 5:
                        {
	                        Toast.makeText(AddCameraActivity.this,
	                        		"错误的设备UID。" +did, Toast.LENGTH_SHORT).show();
	                        connectState = 0;
                            break;
                        }
                        //设备不在线
                        case 6:
                        {
	                        Toast.makeText(AddCameraActivity.this,
	                        		"设备{"+SingletonData.getInstance().mstrDevName+"}不在线。", Toast.LENGTH_SHORT).show();
	                        connectState = 0;
                            break;
                        }
                        //连接超时
                        case 7:
                        {
	                        Toast.makeText(AddCameraActivity.this,
	                        		"连接{"+SingletonData.getInstance().mstrDevName+"}超时。", Toast.LENGTH_SHORT).show();
	                        connectState = 0;
                            break;
                        }
                    }
                    // Runs after the switch, so a successful connection both opens PlayActivity
                    // and requests the device's system parameters.
                    if( msgParam == 2 )
                    {
                    	/* 连接成功后取系统参数 */
                    	NativeCaller.PPPPGetSystemParams(did,4);
                    }
                    // Failure codes 3, 5, 6 and 7 stop the PPPP session; code 4 (disconnected)
                    // only resets the state.
                    if( msgParam == 5 || msgParam == 3 || msgParam==6 || msgParam==7 )
                    {
                    	NativeCaller.StopPPPP(did);
                    }
                    break;
                }
			}
		}
	};

	/**
	 * Runs on the StartPPPPThread worker, so the sleep does not block the UI; a null UID starts
	 * nothing.
	 */
	private void StartCameraPPPP()
	{
		try 
		{
		    Thread.sleep(100);
		} 
		catch (Exception e) 
		{}

		// The UID, user and password come from the entry chosen earlier by InitVideoInfo.
		if( SingletonData.getInstance().mstrDevUID != null )
		{
			/* 启动P2P通道 */
			NativeCaller.StartPPPP(
				SingletonData.getInstance().mstrDevUID, 
				SingletonData.getInstance().mstrDevUser, 
				SingletonData.getInstance().mstrDevPwd);
						Log.i("FFFFFFFFFFFFFFFFF", "NativeCaller.StartPPPP");
						
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		/* 设置窗口属性 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before InitButton, because it looks up bt_message and bt_config
		// in this view.
		setContentView(R.layout.main);

		//初始化Adapter
		listAdapter = new SearchListAdapter(this);
		InitButton();
		/*获取系统WIFI 服务*/
		manager = (WifiManager) getSystemService(WIFI_SERVICE);
		
		// Only the add-camera listener is registered here; the client listener that receives
		// connection status is registered in done().
		BridgeService.setP2pAddCamerLitener(this);
		{
			if( !AddCameraActivity.bReceiverIsInit )
			{
				receiver = new MyBroadCast();
				IntentFilter filter = new IntentFilter();
				filter.addAction("finish");
				registerReceiver(receiver, filter);
				bReceiverIsInit = true;
				Log.e("AddCameraActivity", "registerReceiver");
			}
			// One intent object is reused for every type-0 status rebroadcast; only its "ifdrop"
			// extra changes.
			intentbrod = new Intent("drop");
		}
		Toast.makeText(AddCameraActivity.this, "正在努力为您加载设备信息。..", Toast.LENGTH_SHORT).show();
	}
	protected void onStart()
	{
		super.onStart();

	}
	@Override
	protected void onResume()
	{
		{
		    // On return, for example from PlayActivity, the live stream and audio of the current
		    // device are stopped. connectState is reset so the list accepts clicks again.
		    String strDID  = SingletonData.getInstance().mstrDevUID;        
	        // These calls use the UID of the most recently selected device.
	        NativeCaller.StopPPPPLivestream(strDID);
	        NativeCaller.PPPPStopAudio(strDID);		
		}
		connectState = 0;
		// The list is rebuilt on every resume, so changes made in SetCameraActivity show up when
		// the user returns.
		Message msg = InitListViewMsgHandler.obtainMessage();
		msg.what = 1;
		InitListViewMsgHandler.sendMessage(msg);
		SingletonData.getInstance().mShowTimeoutRemain = -1;  
		super.onResume();
	}
	protected void onStop()
	{
		super.onStop();
	}
	protected void onDestroy()
	{
		super.onDestroy();
		// NativeCaller.Init is only called by done(), so Free runs only if a connection was
		// attempted.
		if( bIsNativeCallerInit )
		{
			NativeCaller.Free();
		}
		connectState = 0;
		// The instance that registered the receiver gives it up, so the next one registers it.
		if( receiver != null && !bIsExit )
		{
			unregisterReceiver(receiver);
			bReceiverIsInit = false;
		}
		// Only the instance whose MyBroadCast fired sets bIsExit, so only that instance ends the
		// process here.
		if(bIsExit){
			System.exit(0);
		}
	}
	/**
	 * 解码ip地址
	 */
	public static String int2ip(long i) {
		StringBuilder sb=new StringBuilder();
		sb.append(i&0xFF).append(".");
		i=i>>8;
		sb.append(i&0xFF).append(".");
		i=i>>8;
		sb.append(i&0xFF).append(".");
		i=i>>8;
		sb.append(i&0xFF);
		return sb.toString();
	}
	
	/**
	 * Cached in each row view's tag so getView skips findViewById for the title on recycled rows.
	 */
	public final class ViewHolder
	{
	      public TextView title;
	      public TextView titleStatus;	  
	}
	
	private void InitListView()
	{
		// Refreshing first matters because the adapter's getCount and getView read mListVideoInfo
		// directly.
		SingletonData.getInstance().RefreshData();
	    ListView list = (ListView)findViewById(R.id.friends);
	    mVideoListAdapter = new MyVideoListAdapter(this);
	    list.setClickable(true);
	    list.setAdapter(mVideoListAdapter);
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	    	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
	    	{
	    		// Clicks are ignored while a connection is in progress or already up.
	    		if(connectState == 0)
	    		{
		    		SingletonData.getInstance().InitVideoInfo(position);
		    		done();
	    		}
	    		}
	    });
	}

	//搜索摄像机数据回调
	public void callBackSearchResultData(int cameraType,String strMac, 
			String strName, String strDeviceID, 
			String strIpAddr,
			int port) 
	{
		// Appends each search result to listAdapter, which is separate from the adapter shown in
		// the friends list.
		listAdapter.AddCamera(strMac, 
				strName, strDeviceID);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.done:
				// Without braces, the final else applies only to done(), so a new connection
				// starts only when connectState is 0.
				if(connectState == 1)
				{
					Toast.makeText(this,"摄像机已经处于在线状态...",Toast.LENGTH_SHORT).show();
				}
				else if(connectState == 2)
				{
					Toast.makeText(this,"正在连接，请稍后...",Toast.LENGTH_SHORT).show();
				}
				else
				
				done();
				
				break;
			// Opens PlayActivity whatever the connection state is.
			case R.id.play:
			  	Intent intent = new Intent(this, PlayActivity.class);  
	        	startActivity(intent); 
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3)
	{

	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{

	}
	/**
	 * Asks the user to confirm exit; OK sends the "finish" broadcast, which the MyBroadCast of the
	 * registering instance handles.
	 */
	public void showSureDialog() {
		// 图标 标题 内容
		AlertDialog.Builder builder = new AlertDialog.Builder(AddCameraActivity.this);
		builder.setIcon(R.drawable.app);
		builder.setTitle(getResources().getString(R.string.exit)
				+ getResources().getString(R.string.app_name));
		builder.setMessage(R.string.exit_alert);
		// 注册确定按钮
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent("finish");
						sendBroadcast(intent);
					}
				});
		// 创建取消按钮
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press shows the dialog, not auto-repeats; super.onKeyDown is never called
		// and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showSureDialog();
		}
		return false;
	}
	/**
	 * 连接摄像机发送密码
	 */
	private void done()
	{
		// done() checks that the UID and user are non-empty and shows a prompt toast otherwise. It
		// then registers for status callbacks, initializes NativeCaller and starts the session off
		// the UI thread.
		Intent in = new Intent();
		// get the camera info
		String strUser  = SingletonData.getInstance().mstrDevUser;
		String strPwd   = SingletonData.getInstance().mstrDevPwd;
		String strDID   = SingletonData.getInstance().mstrDevUID;
		
		if(strDID.length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.input_camera_id),
					Toast.LENGTH_SHORT).show();
		} else if(strUser.length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.input_camera_user),
					Toast.LENGTH_SHORT).show();
		} else {
			// The first connection fixes option at 1; later calls keep that value.
			if (option == 65535) {
				option = 1;
			}
			in.putExtra("camera_option", option);
			in.putExtra("cameraid", strDID);
			in.putExtra("camera_user", strUser);
			in.putExtra("camera_pwd", strPwd);
			in.putExtra("camera_type", CameraType);
			// The listener is registered before Init and the thread start, so the status callbacks
			// from the new session reach BSMsgNotifyData.
			BridgeService.setP2pIpcamClientLitener(this);
			NativeCaller.Init();
			bIsNativeCallerInit = true;
			new Thread(new StartPPPPThread()).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			data.getExtras().getString("result");
		}
	}

	//WIFI信息
	public String getInfoSSID() 
	{
		// Re-reads the connection info on every call instead of reusing an earlier info.
		info = manager.getConnectionInfo();
		return info.getSSID();
	}

	public int getInfoIp()
	{
		info = manager.getConnectionInfo();
		return info.getIpAddress();
	}

	@Override
	public void BSMsgNotifyData( String did ,int type, int param )
	{
		// Packs the callback's values into a Message so PPPPMsgHandler handles them on the main
		// thread, where it was created.
		Log.d("测试", "type:"+type+ " param:"+param);
		Bundle bd = new Bundle();
    	Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt( STR_MSG_PARAM, param );
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
		// Type-0 status is also rebroadcast as "drop", carrying the raw param under "ifdrop".
		if(type == 0){
			intentbrod.putExtra("ifdrop",param);
			sendBroadcast(intentbrod);
		}
	}

	@Override
	public void BSSnapshotNotify(String did,byte[] bImage, int len) 
	{}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3)
	{}
	
	/**
	 * On "finish" it unregisters itself, stops BridgeService and finishes; bIsExit then makes
	 * onDestroy skip the unregister and exit the process.
	 */
	private class MyBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			unregisterReceiver(receiver);
			Intent intent = new Intent();  
			intent.setClass(AddCameraActivity.this, BridgeService.class);
			stopService(intent);
			AddCameraActivity.this.finish();
			Log.d("tag", "AddCameraActivity.this.finish()");
			bIsExit = true;
		}
	}

	public class MyVideoListAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;

        public MyVideoListAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }
  	  	@Override
		public int getCount()
  	  	{
  	  		// Reads the singleton list directly, so InitListView must call RefreshData before the
  	  		// list asks for its count.
  	  		return SingletonData.getInstance().mListVideoInfo.size();
  	  	}
  	  	@Override
		public Object getItem(int arg0)
  	  	{
  	  		// Placeholder values; the click handlers use only the position.
  	  		return null;
  	  	}
  	  	@Override
		public long getItemId(int arg0)
  	  	{
  	  		return 0;
  	  	}
  	  	@Override
		public View getView(final int position, View convertView, ViewGroup parent)
  	  	{
  	  		ViewHolder holder;

  	  		// Reuses the recycled row and its holder; a new row is inflated and tagged only when
  	  		// nothing is recycled.
  	  		if (convertView == null) 
  	  		{
  	  			holder = new ViewHolder();
  	  			convertView = mInflater.inflate(R.layout.item, null);
  	  			holder.title = (TextView) convertView.findViewById(R.id.title);
  	  			convertView.setTag(holder);
  	  		} 
  	  		else 
  	  		{
  	  			holder = (ViewHolder) convertView.getTag();
  	  		}
  	  		// The settings button is looked up and given a new listener on every bind, so the
  	  		// captured position always matches the row now shown.
  	  		Button btnSet = (Button)convertView.findViewById(R.id.btn_set);
  	  		btnSet.setOnClickListener(
  	  			new View.OnClickListener(){
  	  				@Override
					public void onClick(View v)
  	  				{
  	  					// This selects the device of the row's current position, then opens
  	  					// its settings.
  	  					SingletonData.getInstance().InitVideoInfo(position);
  	  					Intent intent = new Intent(AddCameraActivity.this,SetCameraActivity.class);
  	  					intent.putExtra(SetCameraActivity.EXTRA_LAUNCH_MODE, SetCameraActivity.EXTRA_LAUNCH_MODE_STANDARD);
  	  					startActivity(intent);
  	  				}
  	  			});
  	  		// Assumes position is within mListVideoInfo, which holds because getCount returns that
  	  		// list's size.
  	  		holder.title.setText(SingletonData.getInstance().mListVideoInfo.get(position).mVideoTitle);
  	  		
  	  		return convertView;
  	  	}
	}

	//初始化按钮
	
	void InitButton()
	{
		// Opening the message list also finishes this activity, so onDestroy unregisters the
		// receiver if this instance owned it.
		Button btMsg=(Button)findViewById(R.id.bt_message);
		btMsg.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(AddCameraActivity.this,MsgListActivity.class);
				startActivity(it);
				AddCameraActivity.this.finish();
			}
		});
		
		// Unlike the message button, the config button keeps this activity on the back stack.
		Button btCfg=(Button)findViewById(R.id.bt_config);
		btCfg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(AddCameraActivity.this,ConfigActivity.class);
				startActivity(it);
			}
		});
	}
	
	/**
	 * Together with the sleep in StartCameraPPPP, this delays the start by about 200 ms in all;
	 * any exception is swallowed, so a failed start gives no feedback.
	 */
	class StartPPPPThread implements Runnable
	{
	    @Override
		public void run() 
	    {
	        try {
	            Thread.sleep(100);
	            StartCameraPPPP();
	        } catch (Exception e) {
	        }
	    }
	}
}
