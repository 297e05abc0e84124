/*
 * Stand-in for the jiecao video player fork (fm.jiecao.jcvideoplayer_lib.OnVideoClickListener),
 * written from the app's calls: a player at rest was tapped to start, and wants its video URL
 * (the app then calls setUp and clicks startButton).
 */
package fm.jiecao.jcvideoplayer_lib;

public interface OnVideoClickListener {

	void onVideoClickToStart();
}
