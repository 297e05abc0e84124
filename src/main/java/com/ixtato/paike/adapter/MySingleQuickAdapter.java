/*
 * Lists video thumbnails in a draggable quick adapter and frames the one selected item. convert
 * sets each thumbnail bitmap from its VideoPath. It draws the frame drawable behind the item whose
 * adapter position equals clickposition and paints the others black.
 */
package com.ixtato.paike.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixtato.paike.R;
import com.ixtato.paike.Video.VideoPath;

import java.util.List;

public class MySingleQuickAdapter extends BaseItemDraggableAdapter<VideoPath, BaseViewHolder>{
    public MySingleQuickAdapter(List data) {
        super(data);
    }

    public MySingleQuickAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, VideoPath entity) {
        baseViewHolder.setImageBitmap(R.id.single_img_item,entity.getVideoImage());
        // The comparison uses the holder's current adapter position, so after a drag the frame
        // follows whichever item now sits at that index.
        if(clickposition==baseViewHolder.getAdapterPosition()){
            baseViewHolder.setBackgroundRes(R.id.single_img_item_back,R.drawable.icon_frame);
        }else {
            baseViewHolder.setBackgroundColor(R.id.single_img_item_back, Color.parseColor("#000000"));
        }
    }

    /**
     * Defaults to 0, so the first item is framed until a position is set.
     */
    private int clickposition;

    /**
     * Only stores the index; items are redrawn with the new frame only after the caller notifies
     * the adapter.
     */
    public void setClickposition(int clickposition) {
        this.clickposition = clickposition;
    }
}
