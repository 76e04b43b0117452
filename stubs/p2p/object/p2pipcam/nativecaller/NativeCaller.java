/*
 * Stand-in for the camera maker's P2P library (Java calls into a native library) and for the
 * cameras behind it. Cameras (UID, user, password, online or not) come from stubs/data.txt, the
 * data file of the account server stand-in. What a camera answers reaches the app through
 * BridgeService; live video and audio are computed here, a moving pattern and a tone.
 */
package object.p2pipcam.nativecaller;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeCaller {
	/** Frame sizes of the resolutions: 0 VGA, 1 QVGA, 2 HD. */
	private static final int[][] SIZES = {{640, 480}, {320, 240}, {1280, 720}};
	private static final Map<String, Integer> resolutions = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	/** A connected camera; each stream runs while its thread is the one kept here. */
	private static class Session {
		volatile Thread video, audio;
	}

	/**
	 * Like PPPPNetworkDetect and Init below, this has an empty body in this stub, unlike the
	 * maker's library, which hands these calls to its native code; only StartPPPP decides whether
	 * a camera connects.
	 */
	public static void PPPPInitial(String server) {
	}

	public static void PPPPNetworkDetect() {
	}

	public static void Init() {
	}

	public static void Free() {
		sessions.clear();
	}

	/** Reports 0 (connecting), then 2 (connected), 3 (wrong user or password), 5 (unknown UID) or 6 (offline). */
	public static void StartPPPP(String did, String user, String pwd) {
		BridgeService.PPPPMsgNotify(did, 0, 0);
		String[] camera = null;
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/data.txt"))) {
				String[] f = line.split("\\|");
				if (f[0].equals("camera") && f[1].equals(did)) {
					camera = f;
				}
			}
		} catch (Exception e) {
		}
		int result = camera == null ? 5 : !camera[4].equals("online") ? 6
				: camera[2].equals(user) && camera[3].equals(pwd) ? 2 : 3;
		if (result == 2) {
			sessions.put(did, new Session());
		}
		BridgeService.PPPPMsgNotify(did, 0, result);
	}

	public static void StopPPPP(String did) {
		sessions.remove(did);
	}

	/** The app reads nothing back from this request. */
	public static void PPPPGetSystemParams(String did, int type) {
	}

	/** param 0: the resolution, kept by the camera. */
	public static void PPPPCameraControl(String did, int param, int value) {
		if (param == 0) {
			resolutions.put(did, value);
		}
	}

	public static void StartPPPPLivestream(String did) {
		stream(did, true);
	}

	public static void StopPPPPLivestream(String did) {
		Session session = sessions.get(did);
		if (session != null) {
			session.video = null;
		}
	}

	public static void PPPPStartAudio(String did) {
		stream(did, false);
	}

	public static void PPPPStopAudio(String did) {
		Session session = sessions.get(did);
		if (session != null) {
			session.audio = null;
		}
	}

	private static void stream(final String did, final boolean video) {
		final Session session = sessions.get(did);
		if (session == null) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				for (int n = 0; sessions.get(did) == session && (video ? session.video : session.audio) == this; n++) {
					if (video) {
						int[] size = SIZES[resolutions.containsKey(did) ? resolutions.get(did) : 0];
						int[] pixels = new int[size[0] * size[1]];
						for (int i = 0; i < pixels.length; i++) {
							int x = i % size[0] + n * 8, y = i / size[0] + n * 4;
							pixels[i] = 0xFF000000 | (x & 0xFF) << 16 | (y & 0xFF) << 8 | ((x ^ y) & 0xFF);
						}
						BridgeService.VideoData(did, pixels, size[0], size[1]);
					} else {
						byte[] pcm = new byte[1600];
						for (int i = 0; i < pcm.length / 2; i++) {
							short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 800 + i) / 8000));
							pcm[2 * i] = (byte) sample;
							pcm[2 * i + 1] = (byte) (sample >> 8);
						}
						BridgeService.AudioData(did, pcm, pcm.length);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		if (video) {
			session.video = thread;
		} else {
			session.audio = thread;
		}
		thread.start();
	}
}
