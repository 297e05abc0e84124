package com.ixtato.paike.entity;

/**
 * An editing material: file URL, and for photo frames the two frame images.
 */
public class PhotoMatter {
	private String file;
	private PhotoFrame photo_frame;

	public String getFile() {
		return file;
	}

	public PhotoFrame getPhoto_frame() {
		return photo_frame;
	}

	/**
	 * img1 is the thumbnail, video1 the overlay image.
	 */
	public static class PhotoFrame {
		private String img1;
		private String video1;

		public String getImg1() {
			return img1;
		}

		public String getVideo1() {
			return video1;
		}
	}
}
