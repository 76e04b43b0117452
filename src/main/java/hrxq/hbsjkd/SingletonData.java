/*
 * Holds the app's shared state in one lazily made instance and talks to the account server for it.
 * Logon stores the credentials, RefreshData posts them to mlogin, and readXML turns the XML answer
 * into the camera and message lists and the mbLogonOK flag. InitVideoInfo copies one listed camera
 * into the mstrDev fields the player reads. ModifyDeviceName and ModifyPassword post their change
 * and take success from the same flag readXML sets.
 */
package hrxq.hbsjkd;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * What the activities share: the account server's address, the logged-on user, the chosen
 * camera, and the cameras and messages the server answered.
 */
public class SingletonData {
	private static SingletonData mInstance;

	public String mstrIPAddr = "";
	public boolean mbLogonOK = false;
	public String strIMEI;
	public String strIMSI;
	public String mstrCurLogonUser;
	private String mstrCurLogonPwd;
	public int mShowTimeoutRemain = -1;
	public int mResolution = 0;
	public int mDisplayType = 0;

	public String mstrDevName = "";
	public String mstrDevUID = "";
	public String mstrDevUser = "";
	public String mstrDevPwd = "";

	public List<VideoInfomation> mListVideoInfo = new ArrayList<VideoInfomation>();
	public List<MsgInfomation> mListMsgInfo = new ArrayList<MsgInfomation>();

	/**
	 * Synchronized so two threads can't each make an instance; all callers then share the same
	 * fields.
	 */
	public static synchronized SingletonData getInstance() {
		if (mInstance == null) {
			mInstance = new SingletonData();
		}
		return mInstance;
	}

	/**
	 * Reads an answer of the account server: result="1" sets mbLogonOK. "clear" empties the
	 * camera and message lists first, "notClear" appends to them.
	 */
	public void readXML(String xml, String mode) {
		if (mode.equals("clear")) {
			mListVideoInfo.clear();
			mListMsgInfo.clear();
		}
		// Reset before parsing, so an answer with no sjkd element, or one that fails to parse,
		// leaves the flag false; ModifyDeviceName and ModifyPassword read their success from it.
		mbLogonOK = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if (tag.equals("sjkd")) {
					// Only the exact text "1" counts; a missing attribute gives null and so false.
					mbLogonOK = "1".equals(parser.getAttributeValue(null, "result"));
				} else if (tag.equals("camera")) {
					mListVideoInfo.add(new VideoInfomation(parser.getAttributeValue(null, "alias"),
							parser.getAttributeValue(null, "uid"), parser.getAttributeValue(null, "user"),
							parser.getAttributeValue(null, "pwd")));
				} else if (tag.equals("msg")) {
					mListMsgInfo.add(new MsgInfomation(parser.getAttributeValue(null, "title"),
							parser.getAttributeValue(null, "des")));
				}
			}
		} catch (Exception e) {
			// A null answer also ends here, since StringReader rejects null; entries added before
			// an error stay in the lists.
			mbLogonOK = false;
		}
	}

	public void Logon(String strUser, String strPwd) {
		mstrCurLogonUser = strUser;
		mstrCurLogonPwd = strPwd;
	}

	/** Reads the logged-on account's cameras and messages from the server again. */
	public void RefreshData() {
		// Without a prior Logon there is nothing to send.
		if (mstrCurLogonUser == null) {
			return;
		}
		String strResult = post("mlogin", "UserID", mstrCurLogonUser, "Password", mstrCurLogonPwd, "IMEI", strIMEI,
				"IMSI", strIMSI);
		// With no answer the lists keep what they held, because readXML, which clears them, is
		// skipped.
		if (strResult != null) {
			readXML(strResult, "clear");
		}
	}

	public void InitVideoInfo(int position) {
		// position must index mListVideoInfo or List.get throws; the four fields then name the
		// camera that PlayActivity streams.
		VideoInfomation info = mListVideoInfo.get(position);
		mstrDevName = info.mVideoTitle;
		mstrDevUID = info.mVideoUID;
		mstrDevUser = info.mVideoUser;
		mstrDevPwd = info.mVideoPwd;
	}

	public boolean ModifyDeviceName(String strUser, String strUID, String strName) {
		readXML(post("mrename", "UserID", strUser, "UID", strUID, "ProductAlias", strName), "notClear");
		// On success the new name goes to mstrDevName and to every listed camera with that UID, so
		// screens show it without a refresh.
		if (mbLogonOK) {
			mstrDevName = strName;
			for (VideoInfomation info : mListVideoInfo) {
				if (info.mVideoUID.equals(strUID)) {
					info.mVideoTitle = strName;
				}
			}
		}
		return mbLogonOK;
	}

	public boolean ModifyPassword(String strUser, String strOldPwd, String strNewPwd) {
		readXML(post("mpassword", "UserID", strUser, "Password", strOldPwd, "NewPassword", strNewPwd), "notClear");
		if (mbLogonOK) {
			// Kept so the next RefreshData logs on with the new password.
			mstrCurLogonPwd = strNewPwd;
		}
		return mbLogonOK;
	}

	/** POSTs the name/value pairs to the account server; the answer, or null without one. */
	private String post(String strEndpoint, String... fields) {
		try {
			HttpPost httpRequest = new HttpPost("http://" + mstrIPAddr + "/" + strEndpoint + "?");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// fields alternate name and value, so ("UserID", u, "UID", id) gives two pairs; an odd
			// count overruns the array, which the catch turns into null.
			for (int i = 0; i < fields.length; i += 2) {
				params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// Any status other than 200, and any exception, yields null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
		}
		return null;
	}
}
