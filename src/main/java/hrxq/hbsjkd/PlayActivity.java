/*
 * Shows one camera's live stream. onCreate opens an audio track, registers with BridgeService and
 * asks NativeCaller for the video and audio of the camera whose UID SingletonData holds. Frames
 * arrive through callBackVideoData and are posted to the main thread as bitmaps. Audio buffers
 * arrive through callBackAudioData and go straight into the track, which lives until onDestroy.
 */
package hrxq.hbsjkd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import hrxq.nmsjkd.R;

import object.p2pipcam.nativecaller.BridgeService;
import object.p2pipcam.nativecaller.NativeCaller;

/** Live view of the chosen camera; AddCameraActivity stops its stream and audio on return. */
public class PlayActivity extends Activity implements BridgeService.p2pPlayLitener {
	private ImageView mVideoView;
	private AudioTrack mAudioTrack;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play);
		mVideoView = (ImageView) findViewById(R.id.video);

		// 8000 Hz, mono, 16-bit PCM in streaming mode, with the smallest buffer the platform
		// allows for that format; every buffer written later must be in this format.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
				AudioTrack.MODE_STREAM);
		mAudioTrack.play();

		String strDID = SingletonData.getInstance().mstrDevUID;
		// The listener is set before the stream starts, so the first frames already reach this
		// activity.
		BridgeService.setP2pPlayLitener(this);
		NativeCaller.StartPPPPLivestream(strDID);
		NativeCaller.PPPPStartAudio(strDID);
	}

	@Override
	public void callBackVideoData(String did, final int[] pixels, final int width, final int height) {
		// The view may only be touched on the main thread; the Handler was made there with the
		// activity, so the bitmap is built and set there.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mVideoView.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
			}
		});
	}

	@Override
	public void callBackAudioData(String did, byte[] pcm, int len) {
		mAudioTrack.write(pcm, 0, len);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAudioTrack.release();
	}
}
