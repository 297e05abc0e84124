/*
 * Supplies rows of titles from one of two lists, VedioEntity or MyWorkData items, and highlights
 * one selected row. Callers fill the lists with add, empty them with removeAll and mark a row with
 * setSeclection. getCount and getView read that shared state on each redraw. The constructor's
 * flag is set only there and fixes which list getView reads.
 */
package com.ixtato.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.MyWorkData;
import com.ixtato.paike.entity.VedioEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoRecommendAdapter extends BaseAdapter {
    private Activity mContext = null;
    private List<VedioEntity> recommend_datas = new ArrayList<>();
    private List<MyWorkData> recommend_datas_myWork = new ArrayList<>();
    private boolean isMywok=false;
    /**
     * The value -1 matches no position, so no row is highlighted until setSeclection is called.
     */
    private int clickTemp = -1;

    public VideoRecommendAdapter(Activity context, boolean isMywok) {
        mContext = context;
        this.isMywok=isMywok;
    }

    @Override
    public int getCount() {
        // Uses recommend_datas unless it is empty, then falls back to the work list; with both
        // lists empty there are no rows.
        if (recommend_datas.size() == 0){
            return recommend_datas_myWork.size();
        }else {
            return recommend_datas.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
	
	 
    /**
     * Only stores the index; the highlight moves when rows are next drawn, so the caller must
     * refresh the list after this.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }
	 

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate(R.layout.recommend_item,null);
            mViewHolder.tv_recommend = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        if (!isMywok){
            // Concatenation hands setText a String whatever getTitle returns; a null title shows
            // as the text null.
            mViewHolder.tv_recommend.setText(""+recommend_datas.get(position).getTitle());

            if(clickTemp == position){
                mViewHolder.tv_recommend.setBackgroundResource(R.drawable.whitebox);
                mViewHolder.tv_recommend.setTextColor(Color.parseColor("#dd2727"));
            }else{
                // Both branches set background and colour because a recycled row keeps the styling
                // of the row it last showed.
                mViewHolder.tv_recommend.setBackgroundResource(R.drawable.greybox);
                mViewHolder.tv_recommend.setTextColor(Color.parseColor("#ffffff"));
            }
        }else {
            mViewHolder.tv_recommend.setText(""+recommend_datas_myWork.get(position).getTitle());

            if(clickTemp == position){
                mViewHolder.tv_recommend.setBackgroundResource(R.drawable.whitebox);
                mViewHolder.tv_recommend.setTextColor(Color.parseColor("#dd2727"));
            }else{
                mViewHolder.tv_recommend.setBackgroundResource(R.drawable.greybox);
                mViewHolder.tv_recommend.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        return convertView;
    }

    public void removeAll(){
        recommend_datas.clear();
        recommend_datas_myWork.clear();
    }

    /**
     * Appends rather than replaces, so call removeAll first to reload. A null argument makes
     * addAll throw.
     */
    public void add(List<VedioEntity> items,List<MyWorkData> items2){
        recommend_datas.addAll(items);
        recommend_datas_myWork.addAll(items2);
    }
	
	
    class ViewHolder{
        private TextView tv_recommend;
    }

}
