/*
 * Shows the user's followed activities in a RecyclerView, one row per ActivityEntity with image,
 * title, host, an audio marker and a status line. The status line depends on whether the activity
 * has not started, has ended or is running. The row's cancel button unfollows the activity. When
 * logged out it deletes the local LitePal record at once; when logged in it asks the attention
 * service and removes the row only on success. When the last row goes, a NO_DATA message is sent
 * to the Handler supplied by the owning screen.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.MyAttentionActivity;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.AddAttentionEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyAttentionAdapter extends RecyclerView.Adapter<MyAttentionAdapter.MyViewHolder>{


    /**
     * Sole backing store: getItemCount, getItem and every bind read this list directly, and
     * unfollows remove from it.
     */
    private List<ActivityEntity> list = new ArrayList<>();
    private Context mContext;

    private AttentionRetrofit mAttentionRetrofit;

    /**
     * Receives a NO_DATA message whenever an unfollow leaves the list empty, so the owner can
     * switch to its empty view.
     */
    private Handler handler;


    public MyAttentionAdapter(Context mContext, Handler handler) {
        this.mContext = mContext;
        this.handler=handler;

        // The inflater is built once here and reused for every row; the field itself is declared
        // just below.
        mAttentionRetrofit=AttentionRetrofit.getInstance();
        inflater = LayoutInflater.from(this.mContext);
    }

    private LayoutInflater inflater;


    /**
     * Appends without calling any notify method, so the caller must refresh the adapter itself
     * after adding.
     */
    public void addData(List<ActivityEntity> newlist) {
        list.addAll(newlist);
    }

    /** The row's activity as the list now stands (an unfollow removes rows here). */
    public ActivityEntity getItem(int position) {
        return list.get(position);
    }

    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_attention_item,parent,false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // One fractional digit is used for counts shown in units of ten thousand.
        DecimalFormat df = new DecimalFormat( ".0");
        Uri uri = Uri.parse(list.get(position).getImg());
        holder.attention_item_img.setImageURI(uri);



        holder.attention_item_title.setText(list.get(position).getTitle());
        holder.item_text_hostname.setText(list.get(position).getHostname() + "主办");
        if ("audio".equals(list.get(position).getCollection_type())) {
            holder.attention_item_audio.setVisibility(View.VISIBLE);
        } else {
            holder.attention_item_audio.setVisibility(View.GONE);
        }


        //根据活动的状态显示不同的数据


        long currentMills = System.currentTimeMillis();
        long end_time = list.get(position).getEnd_time();
        long start_time = list.get(position).getStart_time();

        // Start and end times arrive in seconds and are scaled to milliseconds to compare with
        // currentTimeMillis.
        end_time *= 1000;
        start_time *= 1000;

        // Checks run in order: not started, then ended, otherwise running. Each state shows a
        // different count: followers, recommended works or participants.
        if (start_time > currentMills) {//开始时间大于当前时刻 未开始
           // Only counts strictly above 10000 are scaled. For example 25000 gives 2.5 and
           // "2.5万人关注", while exactly 10000 stays on the plain branch.
           if(list.get(position).getFollow_count()>10000){
               float follow_count =(float) list.get(position).getFollow_count()/(float)10000;
               holder.item_text_recommendnum.setText(df.format(follow_count) + "万人关注");
           }else{
               holder.item_text_recommendnum.setText(list.get(position).getFollow_count() + "人关注");
           }
            holder.attention_item_state.setText("将于" + NUMUtil.getAcDeadline2(start_time) + "开始");
            holder.attention_item_state.setBackgroundResource(R.drawable.bg_flag02);
        } else if (end_time < currentMills) {//结束 过期了
            if(list.get(position).getRecommend_count()>10000){
                float number =(float) list.get(position).getRecommend_count()/(float)10000;
                holder.item_text_recommendnum.setText(df.format(number) + "万部作品被推荐");
            }else {
                holder.item_text_recommendnum.setText(list.get(position).getRecommend_count() + "部作品被推荐");
            }
            holder.attention_item_state.setText("已截止");
            holder.attention_item_state.setBackgroundResource(R.drawable.bg_flag01);
        } else {//进行中
            // 获取两个日期的差距（单位：天）
            double timeLine = Math.ceil((end_time - currentMills) / 86400000.0);
            if(list.get(position).getPart_count()>10000){
                float part_count = (float)list.get(position).getPart_count()/(float)10000;
                holder.item_text_recommendnum.setText(df.format(part_count) + "万人参与");
            }else {
                holder.item_text_recommendnum.setText(list.get(position).getPart_count() + "人参与");
            }
            // Any part of a day left counts as a whole day: 36 hours left gives 2, exactly 3 days
            // gives 3.
            holder.attention_item_state.setText("距离结束还有" + NUMUtil.stringToInt(String.valueOf(timeLine)) + "天");
            holder.attention_item_state.setBackgroundResource(R.drawable.bg_flag03);
        }





        // The click uses the position captured at bind time. Each removal calls
        // notifyDataSetChanged, so rows rebind with positions that match the list again.
        holder.item_bt_cancel_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the row stays and only a toast is shown.
                if (NetWorkUtils.isNetworkAvailable(mContext)) {
                    cancle_concern(position);
                }else{
                    Toast.makeText(mContext,"网络不给力，请检查网络设置！",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void cancle_concern(final int position) {

        // Common.init() is called before isLogin is read.
        Common.init();
        if (!Common.isLogin) {
            Toast.makeText(mContext,"取消关注成功",Toast.LENGTH_SHORT).show();
            // Logged-out path: the local record with this iid is deleted, and the row is removed
            // by index straight away.
            DataSupport.deleteAll(ActivityEntity.class,"iid = ?",String.valueOf(list.get(position).getIid()));
            list.remove(position);
            notifyDataSetChanged();
            // Emptiness is checked after removal, so the owner hears about it only once the last
            // row is gone.
            if (list.size() == 0) {
                // A NO_DATA message tells the owning screen that the list is now empty.
                Message msg = new Message();
                msg.what = MyAttentionActivity.NO_DATA;
                handler.sendMessage(msg);
            }
        }else {
            //网络操作网络操作取消关注 网络操作
            final ActivityEntity item = list.get(position);
            String iid = String.valueOf(item.getIid());
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            // The outcome arrives through the listener: onResponse for a reply, onErrorResponse
            // for a failed request.
            mAttentionRetrofit.cancle_attention(iid, "form", "2815", userId, Common.verifycode, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    AddAttentionEntity addAttentionEntity =new Gson().fromJson(response,AddAttentionEntity.class);
                    // Either code "0" or msg "success" counts as success. Any other reply keeps
                    // the row and shows the failure toast.
                    if (addAttentionEntity.getCode().equals("0") || addAttentionEntity.getMsg().equals("success")) {
                        Toast.makeText(mContext,"取消关注成功",Toast.LENGTH_SHORT).show();
                        list.remove(item);
                        notifyDataSetChanged();
                        if (list.size() == 0) {
                            Message msg = new Message();
                            msg.what = MyAttentionActivity.NO_DATA;
                            handler.sendMessage(msg);
                        }
                    }else {
                        Toast.makeText(mContext,"取消关注失败",Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onErrorResponse() {
                    // A failed request leaves the list unchanged.
                    Toast.makeText(mContext,"取消关注失败",Toast.LENGTH_SHORT).show();
                }
            });
        }




    }

    @Override
    public int getItemCount() {

        return list.size();
    }


    /**
     * Looks up each child view once per inflated row, so binding only sets values on these cached
     * references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView attention_item_img;
        TextView attention_item_title;
        TextView attention_item_state;
        TextView item_text_hostname;
        TextView item_text_recommendnum;
        Button item_bt_cancel_join;
        ImageView attention_item_audio;

        public MyViewHolder(View itemView) {
            super(itemView);

            attention_item_img =(SimpleDraweeView) itemView.findViewById(R.id.attention_item_img);


            attention_item_title = (TextView)itemView.findViewById(R.id.attention_item_title);
            attention_item_state = (TextView)itemView.findViewById(R.id.attention_item_state);
            item_text_hostname = (TextView)itemView.findViewById(R.id.item_text_hostname);
            item_text_recommendnum = (TextView)itemView.findViewById(R.id.item_text_recommendnum);
            item_bt_cancel_join = (Button)itemView.findViewById(R.id.item_bt_cancel_join);
            attention_item_audio = (ImageView)itemView.findViewById(R.id.attention_item_audio);
        }
    }

}
