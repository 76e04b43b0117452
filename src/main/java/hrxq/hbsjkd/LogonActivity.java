/*
 * Shows the logon screen, restores remembered settings and checks the user's credentials against a
 * web service before moving on to AddCameraActivity. onCreate reads the app version and starts the
 * update check and BridgeService. It starts the native P2P layer on a worker thread and wires up
 * the form. The logon button saves the form to the Config.cfg preferences, then calls send on a
 * background thread. send posts the user, password, IMEI and IMSI as a form to the mlogin endpoint
 * and passes a 200 response body to SingletonData.readXML. The UI thread then uses SingletonData's
 * mbLogonOK flag to open AddCameraActivity or show a failure toast.
 */
package hrxq.hbsjkd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hrxq.nmsjkd.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.nativecaller.BridgeService;
import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LogonActivity extends Activity {
	
	final String TAGLogonActivity = "LogonActivity";
	/**
	 * These are static so that send() and the UI-thread callback read the values the logon click
	 * wrote; every click overwrites them.
	 */
	public static String strUser = null;
	public static String strPwd= null;
		
	/**
	 * Host part of the logon URL in send(). onCreate loads it from preferences, but every logon
	 * click replaces it with SingletonData's mstrIPAddr, so a request started by the click always
	 * uses the address taken from resources.
	 */
	public static String strIPAddr = "";
	
	/**
	 * Name of the private SharedPreferences store for the keys below; onCreate reads from it and
	 * the logon click writes to it, so both must use the same name.
	 */
	final String STORE_NAME = "Config.cfg";
	SharedPreferences sp;
	
	final String KEY_USER = "User";
	final String KEY_PWD = "PWD";
	final String KEY_REMBER_USER = "REMBERUSER";
	final String KEY_REMBER_PWD = "REMBERPWD";
	final String KEY_IPADDR = "IPADDR";
	
	
	 
	EditText etUserName;   
    EditText etUserPwd; 
    CheckBox cbSaveUser;
    CheckBox cbSavePwd;
    
    TextView lblVersion;
    
    
    /**
     * These mirror the two checkboxes: onCreate seeds them from preferences, the checkbox
     * listeners keep them current, and the logon click saves them.
     */
    boolean bIsRemberUser = false;
    boolean bIsRemberPwd = false;
    
    private UpdateManager mUpdateManager;
	
    /**
     * Hides the soft keyboard when the watched view loses focus, using the window token of
     * whichever view has focus at that moment.
     */
    private class  LogonOnFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Log.i(TAGLogonActivity, "onFocusChange");
			if(hasFocus == false){
				Log.i(TAGLogonActivity, "onFocusChange "+hasFocus);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}			
		}

		
    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userlogon);
		 
		PackageManager pm = this.getPackageManager();
		//获取包的相关信息，返回值是一个 PackageInfo对象
		String Version =""; 
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(),0);
			Version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		
		// Every logon click copies this resource-configured address into strIPAddr, so the
		// KEY_IPADDR value read later in onCreate is replaced before any request is made.
		SingletonData.getInstance().mstrIPAddr=getString(R.string.sjkdWeburl);
		
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUrl = getString(R.string.sjkdupdateurl);
		mUpdateManager.checkUpdateInfo(Version);
		
		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		startService(intent);
	  		
		// Native P2P initialisation and network detection run off the UI thread; any exception is
		// swallowed, so a failure here is never reported to the user.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 开启网络通讯
					NativeCaller.PPPPInitial(getResources().getString(R.string.server));
					
					NativeCaller.PPPPNetworkDetect();
					
				} catch (Exception e) { }
			}
		}).start();
		
	    etUserName =(EditText)findViewById(R.id.edtuser);   
	    etUserPwd =(EditText)findViewById(R.id.edtpsd); 
	    cbSaveUser = (CheckBox)findViewById(R.id.cbsaveuser);
	    cbSavePwd = (CheckBox)findViewById(R.id.cbsavepwd);
	    
	    lblVersion = (TextView)findViewById(R.id.lblVer);
	    // Appends to the layout's own label text; for example, a label of Ver with versionName 1.2
	    // gives Ver:1.2.
	    lblVersion.setText(lblVersion.getText()+":"+Version);
	    
	    
	    // The listeners are attached before setChecked further down, so restoring the saved state
	    // also fires them, which writes the same value back to the flags.
	    cbSaveUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bIsRemberUser=isChecked;
			}    	
	    });
	    cbSavePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bIsRemberPwd=isChecked;
			}    	
	    });
	    
	    
	    
	    // On first run the defaults apply: both flags are false and the user, password and address
	    // are empty strings.
	    SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
	    bIsRemberUser =  settings.getBoolean(KEY_REMBER_USER,false);
		bIsRemberPwd = settings.getBoolean(KEY_REMBER_PWD,false);
		strUser = settings.getString(KEY_USER, "");
		strPwd = settings.getString(KEY_PWD, "");
		strIPAddr = settings.getString(KEY_IPADDR, "");
		
		// The user name is saved on every logon, but it is only put back in the field when
		// remember-user is set.
		if(bIsRemberUser){
			etUserName.setText(strUser);
		}
		if(bIsRemberPwd){
			etUserPwd.setText(strPwd);
		}
		etUserName.requestFocus();
		
		cbSaveUser.setChecked(bIsRemberUser);
		cbSavePwd.setChecked(bIsRemberPwd);
		
		Button bt = (Button)findViewById(R.id.btLogon);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Copies the form into the static fields that send() reads, then saves the
				// settings with a synchronous commit before any network work starts.
				strUser=etUserName.getText().toString();
				strPwd=etUserPwd.getText().toString(); 
				strIPAddr = SingletonData.getInstance().mstrIPAddr;
				SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(KEY_REMBER_USER, bIsRemberUser);
				editor.putBoolean(KEY_REMBER_PWD, bIsRemberPwd);
				editor.putString(KEY_USER, strUser);
				// The password is stored only when remember-password is checked; otherwise an
				// empty string overwrites any password saved earlier.
				editor.putString(KEY_PWD, bIsRemberPwd ? strPwd : "");
				editor.putString(KEY_IPADDR, strIPAddr);
				editor.commit();	
				
				// 登录请求在后台线程中进行，结果回到界面线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						// send() blocks for up to 60 s to connect plus 3 min of socket inactivity,
						// and it returns only after the shared logon flag has been set.
						final boolean bLogonOK = send();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
	    		// On success the credentials go to SingletonData and this activity finishes, so it
	    		// is not left underneath AddCameraActivity.
	    		if(bLogonOK){    			
	    			SingletonData.getInstance().Logon(strUser, strPwd);
	    			Intent it = new Intent();
                    it.setClass(LogonActivity.this, AddCameraActivity.class);
                    startActivity(it);
                    LogonActivity.this.finish();
	    		}else{
	    			Toast.makeText(LogonActivity.this, "手机号或密码错误，鉴权失败。", Toast.LENGTH_SHORT).show();
	    		}    			    					
							}
						});
					}
				}).start();
			}
		});
		// When the field loses focus it clears its own focus and hides the keyboard, using this
		// field's window token rather than the current focus.
		etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override 
            public void onFocusChange(View v, boolean hasFocus) {
            	Log.i(TAGLogonActivity, "etUserName onFocusChange "+hasFocus);
                if (hasFocus == false) {                     
                    // 此处为失去焦点时的处理内容 
                	Log.i(TAGLogonActivity, "onFocusChange "+hasFocus);
                    etUserName.clearFocus();
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(etUserName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } 
            } 
        });
		// Same handling as the user-name field, applied to the password field.
		etUserPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override 
            public void onFocusChange(View v, boolean hasFocus) {
            	Log.i(TAGLogonActivity, "etUserPwd onFocusChange "+hasFocus);
                if (hasFocus == false) {                     
                    // 此处为失去焦点时的处理内容 
                	Log.i(TAGLogonActivity, "etUserPwd onFocusChange "+hasFocus);
                	etUserPwd.clearFocus();
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(etUserPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } 
            } 
        });
	}
	
	  /**
	   * A blocking call that posts the credentials and device identifiers as a UTF-8 form. It
	   * returns SingletonData's mbLogonOK flag rather than anything computed here, so the outcome
	   * depends on what that shared flag holds after the request.
	   */
	  public boolean send(){
		  	TelephonyManager telMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
	    	  // Both identifiers are sent as read and stored in SingletonData after the request,
	    	  // whatever its outcome.
	    	  String strIMEI = telMgr.getDeviceId();//IMEI号(15 位)
	    	  String strIMSI = telMgr.getSubscriberId();//IMSI(15 位)
	          String url = "http://"+strIPAddr+"/mlogin?";
	          int resStateCode = 0;
	          // Used only to tag the log line below.
	          long packageId = System.currentTimeMillis();	         
	          
	          
	          HttpPost httpRequest = new HttpPost(url);
	          
	          // Timeouts are in milliseconds: 60 000 ms (60 s) to connect and 180 000 ms (3 min)
	          // of socket inactivity.
	          int CONNECTION_TIMEOUT = 1000*60;  
	          int SO_TIMEOUT=1000*60*3;  
	          						                     
	          List <NameValuePair> params = new ArrayList<NameValuePair>();
	          params.add(new BasicNameValuePair("UserID", strUser));
	          params.add(new BasicNameValuePair("Password", strPwd));
	          params.add(new BasicNameValuePair("IMEI", strIMEI));
	          params.add(new BasicNameValuePair("IMSI", strIMSI));
	          try {
	        	  httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
	          } catch (UnsupportedEncodingException e) {
	              e.printStackTrace();
	          }	          
	          DefaultHttpClient httpClient = new DefaultHttpClient();
	          HttpParams httpParams = httpClient.getParams();
	          httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
	          httpParams.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
	          HttpResponse httpResponse = null;
	          // Any failure in execute leaves resStateCode at 0, so the body-parsing branch below
	          // is skipped.
	          try{
	        	  String logInfo = "send();"
						+",pId="+packageId+",subSystemId="+""+"--funcCode="+""+",userId="+""+"\n---url="+url;	
				  Log.i(TAGLogonActivity,logInfo);
	        	  httpResponse = httpClient.execute(httpRequest);	        	  
	        	  resStateCode = httpResponse.getStatusLine().getStatusCode();
	          }catch(Exception e ){
	                    		  
	          }
	          // Only a 200 response body reaches readXML; any other status, or an error while
	          // reading the body, leaves mbLogonOK untouched by this call.
	          if(resStateCode==HttpStatus.SC_OK){//200成功
	        	//取出回应字串
                String strResult = null;
				try {
					strResult = EntityUtils.toString(httpResponse.getEntity());
                	
                    SingletonData.getInstance().readXML(strResult,  "clear");
          		  Log.i(TAGLogonActivity, strResult);
				} catch (Exception e) {
				}
        	  	
			  }
	          // The client is shut down only after the entity has been read into a string, because
	          // the response stream uses this client's connections.
	          httpClient.getConnectionManager().shutdown();
	          SingletonData.getInstance().strIMEI =strIMEI; 
	          SingletonData.getInstance().strIMSI=strIMSI;
	          return SingletonData.getInstance().mbLogonOK;
		}	

}
