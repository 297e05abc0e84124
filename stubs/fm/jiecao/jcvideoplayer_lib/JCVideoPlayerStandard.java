/*
 * Stand-in for the jiecao video player fork (fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard),
 * written from the app's calls: the player view the app's layouts use; all of its behaviour is
 * JCVideoPlayer's.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;

public class JCVideoPlayerStandard extends JCVideoPlayer {

	public JCVideoPlayerStandard(Context context) {
		super(context);
	}

	public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
