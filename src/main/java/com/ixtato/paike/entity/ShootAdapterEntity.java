/*
 * Holds the state of one item: an image as both a Bitmap and a byte array, a video path and a
 * selection flag. It also holds caption text with its size, rotation and x/y position, and
 * references to the views that show it. It extends LitePal's DataSupport, which supplies database
 * save and query methods. Every accessor stores or returns its field as is, so keeping related
 * fields consistent is left to callers.
 */
package com.ixtato.paike.entity;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.ixtato.paike.view.CropView;
import com.ixtato.paike.view.MoveTextView;

import org.litepal.crud.DataSupport;

public class ShootAdapterEntity extends DataSupport {
	private int id;
	/**
	 * bitmap and bitmapData are independent; setting one never updates the other.
	 */
	private Bitmap bitmap;
	private boolean hasPic;
	private String videoPath;
	private byte[] bitmapData ;
	private boolean isSelect;
	private int rota;
	private int textSize;
	private int x;
	private int y;
	private String textString;
	private TextView captionText;
	private CropView cropView;
	private MoveTextView moveRl;

	/**
	 * Sets only the two views; every other field keeps its default of null, false or 0.
	 */
	public ShootAdapterEntity(TextView captionText, CropView cropView) {
		this.captionText = captionText;
		this.cropView = cropView;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ShootAdapterEntity() {
		super();

	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isHasPic() {
		return hasPic;
	}

	public void setHasPic(boolean hasPic) {
		this.hasPic = hasPic;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public byte[] getBitmapData() {
		return bitmapData;
	}

	public void setBitmapData(byte[] bitmapData) {
		this.bitmapData = bitmapData;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public String getTextString() {
		return textString;
	}

	public void setTextString(String textString) {
		this.textString = textString;
	}

	public int getRota() {
		return rota;
	}

	public void setRota(int rota) {
		this.rota = rota;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public TextView getCaptionText() {
		return captionText;
	}

	public void setCaptionText(TextView captionText) {
		this.captionText = captionText;
	}

	public CropView getCropView() {
		return cropView;
	}

	public void setCropView(CropView cropView) {
		this.cropView = cropView;
	}

	public MoveTextView getMoveRl() {
		return moveRl;
	}

	public void setMoveRl(MoveTextView moveRl) {
		this.moveRl = moveRl;
	}
}
