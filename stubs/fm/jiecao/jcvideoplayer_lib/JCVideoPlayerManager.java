/*
 * Stand-in for the jiecao video player (fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager), written
 * from the app's calls: remembers the one player that uses the shared media player.
 */
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayerManager {

	private static JCVideoPlayer sCurrentJcvd;

	public static JCVideoPlayer getCurrentJcvd() {
		return sCurrentJcvd;
	}

	static void setCurrentJcvd(JCVideoPlayer jcvd) {
		sCurrentJcvd = jcvd;
	}
}
