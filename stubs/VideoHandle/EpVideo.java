// Stand-in for the EpMedia video editing library (VideoHandle): one input clip with its edits, written from the
// app's calls. The edits are recorded; the stand-in editor does not apply them.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
	private final String videoPath;
	private Crop crop;
	// Edits in the order they were asked for, for the log
	private final List<String> edits = new ArrayList<String>();
	private final List<EpDraw> draws = new ArrayList<EpDraw>();

	public EpVideo(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	/**
	 * @param start start in seconds
	 * @param duration length in seconds
	 */
	public void clip(float start, float duration) {
		edits.add("clip " + start + "+" + duration + "s");
	}

	public void crop(float width, float height, float x, float y) {
		crop = new Crop(width, height);
		edits.add("crop " + width + "x" + height + " at " + x + "," + y);
	}

	public void rotation(int rotation, boolean mirror) {
		edits.add("rotation " + rotation + (mirror ? " mirrored" : ""));
	}

	public void addDraw(EpDraw draw) {
		draws.add(draw);
		edits.add(draw.toString());
	}

	public void addText(int x, int y, float size, String color, String ttf, String text) {
		edits.add("text '" + text + "' at " + x + "," + y + " size " + size + " " + color);
	}

	/**
	 * Burns in a time stamp of the given style.
	 */
	public void addTime(int x, int y, float size, String color, String ttf, int type) {
		edits.add("time type " + type + " at " + x + "," + y + " size " + size + " " + color);
	}

	/**
	 * The crop set by crop(), or null.
	 */
	public Crop getCrop() {
		return crop;
	}

	List<String> getEdits() {
		return edits;
	}

	public static class Crop {
		private final float width;
		private final float height;

		Crop(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}
	}
}
