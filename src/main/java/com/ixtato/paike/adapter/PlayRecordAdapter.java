/*
 * Lists the user's play history as RecyclerView rows showing the cover, duration, optional
 * activity title, author and video title. set_edit controls whether each row shows a delete icon
 * on its next bind. The icon's click handler removes the row one way for logged-in users and
 * another way for guests. In both cases it also removes the entry from
 * Common.playLog_VedioEntityList, so that shared list stays in step with this one. The Context is
 * cast to PlayRecordActvity when a row is deleted, so the adapter must be constructed with that
 * activity.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.PlayRecordActvity;
import com.ixtato.paike.entity.DeleteResponse;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class PlayRecordAdapter extends RecyclerView.Adapter<PlayRecordAdapter.MyViewHolder> {
    /**
     * Backing list. addData and clear change it without notifying the RecyclerView, so callers
     * redraw afterwards.
     */
    private List<VedioEntity> vedioList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private boolean isEdit;
    private PlayLogRetrofit playLogRetrofit = PlayLogRetrofit.getInstance();
    /**
     * Positions of rows deleted while logged in, in tap order; the whole list goes to the activity
     * after each tap. Each position is relative to the list as it stood at that tap, because each
     * deletion rebinds the rows. Deleting the first row twice records [0, 0].
     */
    private List<Integer> positionList = new ArrayList<>();
    private PreferencesService pre;

    public PlayRecordAdapter(Context mContext) {
        this.mContext = mContext;
        pre = new PreferencesService(mContext);
        inflater = LayoutInflater.from(mContext);
    }

    public void addData(List<VedioEntity> newlist) {
        vedioList.addAll(newlist);
    }
    /** The row's video as the list now stands (a delete removes rows here). */
    public VedioEntity getItem(int position) {
        return vedioList.get(position);
    }

    public void clear(){
        vedioList.clear();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.play_record_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // A null image URL clears the cover instead of being parsed.
        Uri uri = vedioList.get(position).getImg() == null ? null : Uri.parse(vedioList.get(position).getImg());
        holder.videoImg.setImageURI(uri);
        // time_span must be a non-null integer string; a null or non-numeric value makes parseInt
        // throw.
        int longtime = Integer.parseInt(vedioList.get(position).getTime_span());
        holder.time.setText(NUMUtil.getStandardTime(longtime));
        if (vedioList.get(position).getActive_title() == null || "".equals(vedioList.get(position).getActive_title())) {
            holder.activityTitle.setVisibility(View.GONE);
        } else {
            holder.activityTitle.setVisibility(View.VISIBLE);
            // The title is padded with one space on each side. A null or empty title sets the view
            // to GONE, so it takes no layout space.
            holder.activityTitle.setText(" " + vedioList.get(position).getActive_title() + " ");
        }
        holder.author.setText("作者：" + vedioList.get(position).getUsername());
        holder.videoTitle.setText(vedioList.get(position).getTitle());
        // The icon follows isEdit at bind time. set_edit does not redraw by itself, so the caller
        // must refresh the list before the icons appear or vanish.
        if (isEdit) {
            holder.delete_img.setVisibility(View.VISIBLE);
        } else {
            holder.delete_img.setVisibility(View.GONE);
        }
        holder.delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in: the row is only removed from the list (and the player's shared list) and
                // its position handed to the activity. No network or database call happens here.
                if (pre.get_isLogin()) {
                    positionList.add(position);
                    ((PlayRecordActvity)mContext).setPositionList(positionList);
                    // vedioList.remove returns the removed entity, and that same object is then
                    // removed from the shared list by equality.
                    Common.playLog_VedioEntityList.remove(vedioList.remove(position));
                    notifyDataSetChanged();
                } else {
                    // Guest: the local LitePal rows with this uuid are deleted before the row is
                    // dropped here and from the player's shared list. An emptied list switches the
                    // activity to its no-data view.
                    DataSupport.deleteAll(VedioEntity.class,"uuid = ?",vedioList.get(position).getUuid());
                    Common.playLog_VedioEntityList.remove(vedioList.remove(position));
                    if(vedioList.size()==0){
                        ((PlayRecordActvity)mContext).setNoDataView();
                    }
                    notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return vedioList.size();
    }

    public void set_edit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView videoImg;
        TextView time, activityTitle, videoTitle, author, playCount;
        ImageView delete_img;

        public MyViewHolder(View view) {
            super(view);
            videoImg = (SimpleDraweeView) view.findViewById(R.id.record_item_img);
            time = (TextView) view.findViewById(R.id.record_item_time);
            activityTitle = (TextView) view.findViewById(R.id.record_item_activity_title);
            videoTitle = (TextView) view.findViewById(R.id.record_item_video_title);
            author = (TextView) view.findViewById(R.id.record_item_author);
            delete_img = (ImageView) view.findViewById(R.id.delete_img);
        }
    }



    private void deleteData(final int position) {
        String uuid = vedioList.get(position).getUuid();
        String uid = vedioList.get(position).getUid();
        Common.init();
        String userId = Common.USER_ID + "";
        Common.init();
        playLogRetrofit.Delete_play_log("paike", uuid, uid, userId, Common.verifycode + "", new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                DeleteResponse res = new Gson().fromJson(response,DeleteResponse.class);
                if(res.getCode().equals("0") || res.getMsg().equals("success")){
                    vedioList.remove(position);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }

    private void deleteDatas(final int position, String[] uuids) {
        Common.init();
        String userId = Common.USER_ID + "";
        Common.init();
        playLogRetrofit.Delete_play_logs("paike", uuids, userId, Common.verifycode+"", new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                DeleteResponse res = new Gson().fromJson(response,DeleteResponse.class);
                if(res.getCode().equals("0") || res.getMsg().equals("success")){
                    vedioList.remove(position);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }

}
