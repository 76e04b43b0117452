/*
 * Stand-in for the camera maker's BridgeService, which hands what its native P2P library
 * reports to the app's listeners. Here NativeCaller (the stand-in beside it) reports through
 * the static methods below, whether or not the service was started.
 */
package object.p2pipcam.nativecaller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BridgeService extends Service {
	private static p2pAddCamerLitener addCamerLitener;
	private static p2pIpcamClientLitener ipcamClientLitener;
	private static p2pPlayLitener playLitener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * This stub never calls the listener set here, so no search result ever arrives, unlike the
	 * maker's service, which reports cameras found on the local network.
	 */
	public static void setP2pAddCamerLitener(p2pAddCamerLitener litener) {
		addCamerLitener = litener;
	}

	public static void setP2pIpcamClientLitener(p2pIpcamClientLitener litener) {
		ipcamClientLitener = litener;
	}

	public static void setP2pPlayLitener(p2pPlayLitener litener) {
		playLitener = litener;
	}

	static void PPPPMsgNotify(String did, int type, int param) {
		if (ipcamClientLitener != null) {
			ipcamClientLitener.BSMsgNotifyData(did, type, param);
		}
	}

	static void VideoData(String did, int[] pixels, int width, int height) {
		if (playLitener != null) {
			playLitener.callBackVideoData(did, pixels, width, height);
		}
	}

	static void AudioData(String did, byte[] pcm, int len) {
		if (playLitener != null) {
			playLitener.callBackAudioData(did, pcm, len);
		}
	}

	public interface p2pAddCamerLitener {
		void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
				String strIpAddr, int port);
	}

	public interface p2pIpcamClientLitener {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3,
				String pwd3);
	}

	/** Frames (ARGB pixels) and audio (8 kHz 16-bit mono PCM) of a live stream. */
	public interface p2pPlayLitener {
		void callBackVideoData(String did, int[] pixels, int width, int height);

		void callBackAudioData(String did, byte[] pcm, int len);
	}
}
