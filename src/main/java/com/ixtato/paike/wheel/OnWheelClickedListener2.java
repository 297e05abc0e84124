package com.ixtato.paike.wheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called when an item is clicked:
 * <li> Item view is clicked
 * <li> Center item is touched
 */
public interface OnWheelClickedListener2 {
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
    void onItemClicked(WheelView2 wheel, int itemIndex);
}
