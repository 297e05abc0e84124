/*
 * Lays out a flat list of VedioEntity items two per row, each row inflated from home_item with two
 * sets of image, head, name, content and time views. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag. add and removeAll change the list without notifying, so the
 * caller must call notifyDataSetChanged afterwards, while remove notifies itself.
 */
package com.ixtato.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.view.CircleImageView;
import com.ixtato.paike.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends BaseAdapter {  
    private Activity mContext = null;  
    private List<VedioEntity> videos = new ArrayList<VedioEntity>();
    ViewHolder mViewHolder = null;  
  
    public TextAdapter(Activity context) {  
        mContext = context;  
    }  
  
    // 每行显示两个条目
    public int getCount() { 
    	// Rows are the item count halved and rounded up: 5 videos give 2 + 1 = 3 rows, the last
    	// holding one item, and 0 videos give 0 rows.
    	int count = videos.size()%2 == 0?videos.size()/2:videos.size()/2+1;
        return count;  
    }  
  
    public Object getItem(int position) {  
        return position;  
    }  
  
    public long getItemId(int position) {
        return position;  
    }  
  
    public View getView(final int position, View convertView, ViewGroup parent) {     
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once; otherwise the holder saved in the tag is reused. mViewHolder
        // is a shared field overwritten on every call.
        if (convertView == null) {  
            mViewHolder = new ViewHolder();  
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_item, null);
            mViewHolder.img1 = (RoundAngleImageView) convertView.findViewById(R.id.img1);
            mViewHolder.img2 = (RoundAngleImageView) convertView.findViewById(R.id.img2);
            mViewHolder.head1 = (CircleImageView) convertView.findViewById(R.id.head1);
            mViewHolder.head2 = (CircleImageView)convertView.findViewById(R.id.head2);
            mViewHolder.name1 = (TextView) convertView.findViewById(R.id.name1);
            mViewHolder.name2 = (TextView)convertView.findViewById(R.id.name2);
            mViewHolder.content1 =(TextView)convertView.findViewById(R.id.content1);
            mViewHolder.content2 = (TextView)convertView.findViewById(R.id.content2);
            mViewHolder.time1 =(TextView)convertView.findViewById(R.id.time1);
            mViewHolder.time2 =(TextView)convertView.findViewById(R.id.time2);
            convertView.setTag(mViewHolder);  
        } else {  
            mViewHolder = (ViewHolder) convertView.getTag();  
        } 
        
        // Row position covers list indices 2*position and 2*position+1.
        if(position*2 < videos.size()){
        	VedioEntity  video = videos.get(position*2);
        }
        // Only the last row of an odd-sized list fails this check: with 5 videos, row 2 has index
        // 4 but no index 5.
        if(position*2+1 < videos.size()){
        	VedioEntity video = videos.get(position*2+1);
        }
        return convertView;
    }  
    
    /**
     * Takes an index into the flat list, not a row position.
     */
    public void remove(int position){
    	videos.remove(position);
    	notifyDataSetChanged();
    }
    
    public void removeAll(){
    	videos.clear();
    }
    
    public void add(List<VedioEntity> list){
    	videos.addAll(list);
    }
    
    class ViewHolder {  
       private RoundAngleImageView  img1,img2;
    
     private CircleImageView  head1,head2;
       
       private TextView   name1,name2,content1,content2,time1,time2;
       
    }  
}
