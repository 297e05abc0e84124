/*
 * Shows exposition videos from a list of VedioEntity as rows with a cover image, duration,
 * activity title, author and video title. addData appends without notifying, so callers must
 * notify the RecyclerView themselves. clear empties the list and calls notifyDataSetChanged
 * itself. Positions index straight into the list, so getItemCount and onBindViewHolder stay in
 * step as long as every change goes through these methods with the matching notify calls.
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

public class ExpositionsAdapter extends RecyclerView.Adapter<ExpositionsAdapter.MyViewHolder> {
    private List<VedioEntity> vedioList=new ArrayList<VedioEntity>();
    private Context mContext;
    private LayoutInflater inflater;

    public ExpositionsAdapter(Context mContext) {
        this.mContext=mContext;
        inflater=LayoutInflater.from(mContext);
    }

    public void addData(List<VedioEntity> newlist){
        // Appends after the existing items; because no notify call is made here, the new rows stay
        // hidden until the caller notifies.
        vedioList.addAll(newlist);
    }

    public void clear(){
        vedioList.clear();
        // Notifying here makes the emptied list show at once, with no extra call from the caller.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.expositions_fragment_item,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A null image string gives a null Uri, which clears the image view instead of leaving the
        // picture from a recycled row.
        Uri uri = vedioList.get(position).getImg() == null ? null : Uri.parse(vedioList.get(position).getImg());
        holder.videoImg.setImageURI(uri);
        // time_span must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise. The number is formatted by NUMUtil.getStandardTime.
        int longtime = Integer.parseInt(vedioList.get(position).getTime_span());
        holder.time.setText(NUMUtil.getStandardTime(longtime));
        holder.activityTitle.setText(vedioList.get(position).getActive_title());
        holder.author.setText("作者："+vedioList.get(position).getUsername());
        holder.videoTitle.setText(vedioList.get(position).getTitle());

    }
    @Override
    public int getItemCount() {
        return vedioList.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView videoImg;
        TextView time;
        TextView activityTitle;
        TextView videoTitle;
        TextView author;
        TextView playCount;

        /**
         * Looks up the row's views once per inflated row, so binding only sets content.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            videoImg = (SimpleDraweeView) itemView.findViewById(R.id.expositions_item_img);
            time = (TextView) itemView.findViewById(R.id.expositions_item_time);
            activityTitle = (TextView) itemView.findViewById(R.id.expositions_item_activity_title);
            videoTitle = (TextView) itemView.findViewById(R.id.expositions_item_video_title);
            author = (TextView) itemView.findViewById(R.id.expositions_item_author);
            playCount=(TextView)itemView.findViewById(R.id.expositions_item_playcount);
        }
    }
}
