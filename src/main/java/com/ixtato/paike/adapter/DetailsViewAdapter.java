/*
 * Shows a growing list of VedioEntity items as rows with a cover image, formatted duration, title,
 * author and activity title. Callers append pages with addData and empty the list with clearData.
 * Neither method notifies the RecyclerView, so the caller must call a notify method after either.
 * getItemCount equals the list size, so onBindViewHolder is only asked for positions that exist.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.util.NUMUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DetailsViewAdapter extends RecyclerView.Adapter<DetailsViewAdapter.MyViewHolder> {
    private List<VedioEntity> vedioList=new ArrayList<VedioEntity>();
    private Context mContext;
    private LayoutInflater inflater;

    public DetailsViewAdapter(Context mContext) {
        this.mContext=mContext;
        inflater=LayoutInflater.from(mContext);
    }
    public void addData(List<VedioEntity> list){
        // Appends in order, so new items follow the ones already shown.
        vedioList.addAll(list);
    }
    public void clearData(){
        vedioList.clear();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.home_item_view,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Because the count equals the list size, binding only happens when the list is non-empty,
        // so this check skips no rows here.
        if(vedioList.size()>0){
            // A null image string gives a null Uri, which clears the image view instead of leaving
            // the picture from a recycled row.
            Uri uri = vedioList.get(position).getImg() == null ? null : Uri.parse(vedioList.get(position).getImg());
            holder.videoImg.setImageURI(uri);
            // time_span must be a decimal integer string, since Integer.parseInt throws
            // NumberFormatException otherwise. The number is passed to NUMUtil.getStandardTime for
            // display.
            int longtime = Integer.parseInt(vedioList.get(position).getTime_span());
            holder.time.setText(NUMUtil.getStandardTime(longtime));
            holder.title.setText(vedioList.get(position).getTitle());
            holder.author.setText("作者："+vedioList.get(position).getUsername());
            holder.home_item_activity_title.setText(vedioList.get(position).getActive_title());
        }
    }

    @Override
    public int getItemCount() {
        return vedioList.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView videoImg;
        TextView time;
        TextView title;
        TextView author;
        TextView home_item_activity_title;
        public MyViewHolder(View view) {
            super(view);
            videoImg = (SimpleDraweeView) view.findViewById(R.id.home_item_img);
            time = (TextView) view.findViewById(R.id.home_item_time);
            title = (TextView) view.findViewById(R.id.home_item_title);
            author = (TextView) view.findViewById(R.id.home_item_author);
            home_item_activity_title=(TextView) view.findViewById(R.id.home_item_activity_title);
        }
    }
}
