/*
 * One camera as the account server lists it: alias, UID, and the user and password for connecting
 * to it.
 */
package hrxq.hbsjkd;

public class VideoInfomation {
	public VideoInfomation(String strTitle, String strUID, String strUser, String strPwd){
		mVideoTitle = strTitle;
		mVideoUID = strUID;
		mVideoUser = strUser;
		mVideoPwd = strPwd;
	}
	
	public String mVideoTitle;
	public String mVideoUID;
	public String mVideoUser;
	public String mVideoPwd;
}
