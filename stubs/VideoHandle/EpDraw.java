// Stand-in for the EpMedia video editing library (VideoHandle): a picture overlay, written from the app's calls.
package VideoHandle;

public class EpDraw {
	private final String picPath;
	private final int x;
	private final int y;
	private final float width;
	private final float height;
	private final boolean animation;
	private String picFilter;

	public EpDraw(String picPath, int x, int y, float width, float height, boolean animation) {
		this.picPath = picPath;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.animation = animation;
	}

	/**
	 * A filter applied to the picture before it is drawn.
	 */
	public void setPicFilter(String picFilter) {
		this.picFilter = picFilter;
	}

	@Override
	public String toString() {
		return "EpDraw{" + picPath + " at " + x + "," + y + " " + width + "x" + height + ", animation=" + animation
				+ ", filter=" + picFilter + "}";
	}
}
