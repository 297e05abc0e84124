// Stand-in for the EpMedia video editing library (VideoHandle): job callback, written from the app's calls.
package VideoHandle;

public interface OnEditorListener {

	void onSuccess();

	void onFailure();
}
