/*
 * Plain holder for a message title and description; the no-argument constructor leaves both null.
 */
package hrxq.hbsjkd;

public class MsgInfomation {
	public MsgInfomation(){
		mMsgTitle =null;
		mMsgDescrition = null;
	}

	public MsgInfomation(String strTitle, String strDes){
		mMsgTitle =strTitle;
		mMsgDescrition = strDes;
	}
	
	public String mMsgTitle;
	public String mMsgDescrition;
}
