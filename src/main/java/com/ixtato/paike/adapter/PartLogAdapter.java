/*
 * Shows a user's activity entries as RecyclerView rows, each with its video's cover, upload date,
 * titles, play count and duration. Entries arrive through addData or refreshData, and play counts
 * come from a separate map keyed by video uuid. onBindViewHolder picks the row's label, colour and
 * visible blocks from the filter given at construction and from the video's state. Upload progress
 * is not stored per row: setVideoPath, setProgress and setPrecent hold one set of values, and
 * every row in the upload state shows them on its next bind. A tap on a row's share view passes
 * the row's position to the Callback.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.Tools;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartLogAdapter extends RecyclerView.Adapter<PartLogAdapter.MyViewHolder> {
    public static final int UPLOAD = 999;
    private List<MyPartEntity> list = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Play counts keyed by video uuid. A video with no entry shows an empty count, not zero.
     */
    private Map<String, Integer> data = new HashMap<>();
    /**
     * The values 1 and 2 force the first or second display branch in onBindViewHolder, whatever
     * the video state is. Any other value leaves the choice to the state.
     */
    private int filter;
    private Callback callback;
    /**
     * These upload figures belong to the single video being uploaded. They are read only in the
     * upload branch, and only once a path has been set.
     */
    private String videoPath;
    private int progress;
    /**
     * Multiplied by the file length to get the size shown as sent. For example, 0.25 of an
     * 8,000,000-byte file gives 2,000,000 bytes before Tools.formatSize formats it.
     */
    private double precent;

    public interface Callback {
        void click(int position);
    }

    public PartLogAdapter(Context mContext, int filter, Callback callback) {
        this.mContext = mContext;
        this.filter = filter;
        this.callback = callback;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends without notifying the RecyclerView. The caller must call notifyDataSetChanged, or
     * use refreshData, before the new rows appear.
     */
    public void addData(List<MyPartEntity> newlist) {
        list.addAll(newlist);
    }

    public void clear() {
        list.clear();
    }

    public Map<String, Integer> getData() {
        return data;
    }


    /**
     * Replaces the play-count map without a redraw, so the new counts appear only when rows are
     * next bound.
     */
    public void setData(Map<String, Integer> data) {
        this.data = data;

    }

    /**
     * Keeps the given list object as the backing list, so later addData or clear calls also change
     * the caller's list. Every row is then redrawn.
     */
    public void refreshData(List<MyPartEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_join_activity_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // getVideo() is dereferenced here and in every branch below, so each entry must have a
        // non-null video.
        Uri uri = Uri.parse(list.get(position).getVideo().getImg());
        holder.item_img_video.setImageURI(uri);
        holder.item_upload_date.setText(NUMUtil.stampToDate(list.get(position).getTimeline()));
        holder.item_activity_title.setText(list.get(position).getTitle());
        holder.item_text_videoname.setText(list.get(position).getVideo().getTitle());
        Integer playCount = data.get(list.get(position).getVideo().getUuid());
        holder.item_play_count.setText(playCount != null ? playCount + "" : "");

        // The span is turned into text and parsed as an int, so it must hold an integer string;
        // anything else makes parseInt throw NumberFormatException. A null span leaves the
        // duration text blank.
        if (list.get(position).getVideo().getTime_span() != null) {
            int longtime = Integer.parseInt(list.get(position).getVideo().getTime_span() + "");
            holder.item_video_timeline.setText(NUMUtil.getStandardTime(longtime) + "");
        } else {
            holder.item_video_timeline.setText("");
        }
        // The branches are tested in order, so the filter wins over the state. With filter 2 and
        // state "encoded" a row still takes this first branch, and with filter 1 every row does.
        // Each branch sets all seven toggled views, because holders are recycled and would
        // otherwise keep the previous row's visibility.
        if (filter == 1 || "encoded".equals(list.get(position).getVideo().getState())||"success".equals(list.get(position).getVideo().getState())) {
            holder.item_activity_state.setText("发布中");
            holder.item_activity_state.setBackgroundColor(Color.parseColor("#ffb258"));
            holder.item_upload_date_ll.setVisibility(View.VISIBLE);
            holder.item_joinfollow_ll.setVisibility(View.GONE);
            holder.item_share.setVisibility(View.GONE);
            holder.item_upload_size_ll.setVisibility(View.GONE);
            holder.item_upload_ll.setVisibility(View.GONE);
            holder.iv_stamp.setVisibility(View.GONE);
            holder.item_video_timeline.setVisibility(View.GONE);
            if ("1".equals(list.get(position).getRecommend())) {//设置推荐图标显示
                holder.iv_stamp.setVisibility(View.VISIBLE);
            }
        } else if (filter == 2 || "approvedvideo".equals(list.get(position).getVideo().getState())) {
            holder.item_activity_state.setText("参与成功");
            holder.item_activity_state.setBackgroundColor(Color.parseColor("#50d2c2"));
            holder.item_upload_date_ll.setVisibility(View.VISIBLE);
            holder.item_joinfollow_ll.setVisibility(View.GONE);
            holder.item_share.setVisibility(View.VISIBLE);
            holder.item_upload_size_ll.setVisibility(View.GONE);
            holder.item_upload_ll.setVisibility(View.GONE);
            holder.iv_stamp.setVisibility(View.GONE);
            holder.item_video_timeline.setVisibility(View.VISIBLE);
            if ("1".equals(list.get(position).getRecommend())) {//设置推荐图标显示
                holder.iv_stamp.setVisibility(View.VISIBLE);
                // Only in this branch does a recommended entry also show the join/follow block;
                // the other branches keep it hidden.
                holder.item_joinfollow_ll.setVisibility(View.VISIBLE);
            }
        } else if ("upload".equals(list.get(position).getVideo().getState())) {
            holder.item_activity_state.setText("上传中..");
            holder.item_activity_state.setBackgroundColor(Color.parseColor("#9793fe"));
            holder.item_upload_date_ll.setVisibility(View.GONE);
            holder.item_joinfollow_ll.setVisibility(View.GONE);
            holder.item_share.setVisibility(View.GONE);
            holder.item_upload_size_ll.setVisibility(View.VISIBLE);
            holder.item_upload_ll.setVisibility(View.VISIBLE);
            holder.iv_stamp.setVisibility(View.GONE);
            holder.item_video_timeline.setVisibility(View.GONE);
            // The size and progress views are filled only after setVideoPath has been called.
            // Every row in this state gets the same figures.
            if (videoPath != null) {
                File mFile = new File(videoPath);
                long filesize = mFile.length();
                // Truncates toward zero when cast. For example, 0.5 × 1,001 bytes gives 500.
                long currentsize = (long) (precent*filesize);
                holder.item_upload_allsize.setText("/" + Tools.formatSize(filesize));//视频大小
                holder.item_upload_progress.setProgress(progress);
                holder.item_upload_currentsize.setText("" + Tools.formatSize(currentsize));
            }
            if ("1".equals(list.get(position).getRecommend())) {//设置推荐图标显示
                holder.iv_stamp.setVisibility(View.VISIBLE);
            }

        } else if ("rejectvideo".equals(list.get(position).getVideo().getState())) {
            holder.item_activity_state.setText("发布失败");
            holder.item_activity_state.setBackgroundColor(Color.parseColor("#ffb258"));
            holder.item_upload_date_ll.setVisibility(View.VISIBLE);
            holder.item_joinfollow_ll.setVisibility(View.GONE);
            holder.item_share.setVisibility(View.GONE);
            holder.item_upload_size_ll.setVisibility(View.GONE);
            holder.item_upload_ll.setVisibility(View.GONE);
            holder.iv_stamp.setVisibility(View.GONE);
            holder.item_video_timeline.setVisibility(View.GONE);
        }

        // position is captured when the row is bound, so the callback receives the index from that
        // bind. The share view is visible only in the second branch.
        holder.item_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.click(position);
            }
        });


    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPrecent(double precent){
        this.precent = precent;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row's views once, when the item is inflated, so a bind only sets content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView item_giveup_count;
        SimpleDraweeView item_img_video;//视频封面
        ProgressBar item_upload_progress;
        TextView item_upload_currentsize;
        TextView item_upload_allsize;
        LinearLayout item_upload_date_ll,item_joinfollow_ll,item_upload_size_ll,item_upload_ll;
        TextView item_activity_title,item_activity_state , item_video_timeline,item_text_videoname, item_upload_date, item_play_count, item_share;
        ImageView iv_stamp;


        public MyViewHolder(View itemView) {
            super(itemView);
            item_img_video = (SimpleDraweeView) itemView.findViewById(R.id.item_img_video);
            item_upload_progress = (ProgressBar) itemView.findViewById(R.id.item_upload_progress);
            item_upload_currentsize = (TextView) itemView.findViewById(R.id.item_upload_currentsize);
            item_upload_allsize = (TextView) itemView.findViewById(R.id.item_upload_allsize);
            item_upload_date_ll = (LinearLayout) itemView.findViewById(R.id.item_upload_date_ll);
            item_joinfollow_ll = (LinearLayout) itemView.findViewById(R.id.item_joinfollow_ll);
            item_upload_size_ll = (LinearLayout) itemView.findViewById(R.id.item_upload_size_ll);
            item_upload_ll = (LinearLayout) itemView.findViewById(R.id.item_upload_ll);
            item_activity_title = (TextView) itemView.findViewById(R.id.item_activity_title);
            item_activity_state = (TextView) itemView.findViewById(R.id.item_activity_state);
            item_video_timeline = (TextView) itemView.findViewById(R.id.item_video_timeline);
            item_text_videoname = (TextView) itemView.findViewById(R.id.item_text_videoname);
            item_upload_date = (TextView) itemView.findViewById(R.id.item_upload_date);
            item_play_count = (TextView) itemView.findViewById(R.id.item_play_count);
            item_share = (TextView) itemView.findViewById(R.id.item_share);
            iv_stamp = (ImageView) itemView.findViewById(R.id.iv_stamp);

        }
    }

}
