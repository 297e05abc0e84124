/*
 * Stand-in for the jiecao video player fork (fm.jiecao.jcvideoplayer_lib.OnFullClickListener),
 * written from the app's calls: the player's full screen button was tapped.
 */
package fm.jiecao.jcvideoplayer_lib;

public interface OnFullClickListener {

	void onClick();
}
