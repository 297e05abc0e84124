/*
 * Shows upcoming activities with image, title, host, expected count and start time, and lets a
 * logged-in user follow or unfollow each one through two swapping buttons. Every bind asks the
 * server for the item's follow state through PlayLogRetrofit. Follow and unfollow requests go
 * through AttentionRetrofit, and on success they swap which button is visible. Common.init is
 * called before each read of the login flag, USER_ID or verifycode. The follow button's tag holds
 * the activity id of the latest bind, so a late state reply for a recycled row can be dropped.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.entity.AcStateResponse;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.AddAttentionEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * 荐稿中
 */

public class JoinComingAdapter extends RecyclerView.Adapter<JoinComingAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * addData and clear change this list without notifying the RecyclerView. Unlike the other join
     * lists, getItemCount reports its real size here, so an empty list shows no rows.
     */
    private List<ActivityEntity> list = new ArrayList<ActivityEntity>();

    /**
     * width and height are written into every row root's LayoutParams when its holder is created,
     * so all rows get the same size.
     */
    private int width;

    private int height;

    /**
     * Both clients are fetched once in the constructor. mAttentionRetrofit sends follow and
     * unfollow requests, and mPlayLogCookieRetrofit fetches the follow state.
     */
    private AttentionRetrofit mAttentionRetrofit;

    private PlayLogRetrofit mPlayLogCookieRetrofit;

    public void addData(List<ActivityEntity> newlist) {
        list.addAll(newlist);
    }

    public void clear() {
        list.clear();
    }


    public JoinComingAdapter(Context mContext, int width, int height) {
        this.mContext = mContext;
        this.width = width;
        this.height = height;
        mAttentionRetrofit = AttentionRetrofit.getInstance();
        mPlayLogCookieRetrofit = PlayLogRetrofit.getInstance();
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.join_coming_fragment_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Every bind resets the buttons and sends one follow-state request for this item. The reply
        // can only grey out and disable the follow button.
        holder.item_bt_join.setVisibility(View.VISIBLE);
        holder.item_bt_cancel_join.setVisibility(View.GONE);
        holder.item_bt_join.setBackgroundDrawable(holder.item_bt_join_bg);
        holder.item_bt_join.setClickable(true);
        // getAcState tags the follow button with this item's id. A state reply is applied only
        // while that tag still matches.
        getAcState(holder, "" + list.get(position).getIid());
        Uri uri = Uri.parse(list.get(position).getImg());
        holder.join_item_img.setImageURI(uri);
        holder.join_item_text_title.setText(list.get(position).getTitle());
        holder.item_text_hostname.setText("主办方：" + list.get(position).getHostname());
        holder.item_text_follownum.setText("期待值" + list.get(position).getNumber() + "人");
        // start_time is multiplied by 1000L, which treats it as seconds and gives milliseconds as
        // a long. For example, 1,700,000,000 seconds times 1000 is beyond the int range, so the L
        // is required.
        holder.join_item_text_begin.setText(NUMUtil.getAcDeadline2(list.get(position).getStart_time() * 1000L) + "开始");
        // equals is called on the literal, so a null type hides the audio icon instead of
        // throwing.
        if ("audio".equals(list.get(position).getCollection_type())) {
            holder.join_item_audio.setVisibility(View.VISIBLE);
        } else {
            holder.join_item_audio.setVisibility(View.GONE);
        }

        // Both buttons get listeners on every bind. Which one is visible is reset above and then
        // switched by the add and cancel callbacks.
        holder.item_bt_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关注
                add_concern(holder, "" + list.get(position).getIid());
            }
        });
        // Like the follow listener, this one captures the bind position and reads the list at that
        // index when tapped.
        holder.item_bt_cancel_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消关注
                cancle_concern(holder, "" + list.get(position).getIid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        //item中的textview
        TextView join_item_text_title;
        TextView item_text_hostname;
        TextView item_text_follownum;
        TextView join_item_text_begin;
        LinearLayout join_item_mak_list;
        //item中的图片
        SimpleDraweeView join_item_img;
        //item中音频图标
        ImageView join_item_audio;
        //item
        RelativeLayout coming_adapter_rl;

        //按钮
        Button item_bt_join;
        /**
         * The unfollow button is hidden on every bind and is shown only after add_concern
         * succeeds.
         */
        Button item_bt_cancel_join;
        /**
         * The button's original background is captured once, when the holder is built. Bind uses
         * it to undo the btn_follow2 background that getAcState may have set while the row showed
         * another item.
         */
        Drawable item_bt_join_bg;


        public MyViewHolder(View itemView) {
            super(itemView);
            coming_adapter_rl = (RelativeLayout) itemView.findViewById(R.id.coming_adapter_rl);
            join_item_img = (SimpleDraweeView) itemView.findViewById(R.id.join_item_img);
            join_item_audio = (ImageView) itemView.findViewById(R.id.join_item_audio);
            join_item_mak_list = (LinearLayout) itemView.findViewById(R.id.join_item_mak_list);
            join_item_text_title = (TextView) itemView.findViewById(R.id.join_item_text_title);
            item_text_hostname = (TextView) itemView.findViewById(R.id.item_text_hostname);
            item_text_follownum = (TextView) itemView.findViewById(R.id.item_text_follownum);
            join_item_text_begin = (TextView) itemView.findViewById(R.id.join_item_text_begin);
            item_bt_join = (Button) itemView.findViewById(R.id.item_bt_join);
            item_bt_cancel_join = (Button) itemView.findViewById(R.id.item_bt_cancel_join);
            item_bt_join_bg = item_bt_join.getBackground();

            // Replaces the inflated row root's size with the adapter's width and height. This
            // works because MyViewHolder is an inner class and can read those outer fields. It
            // runs once per holder, since holders are recycled.
            ViewGroup.LayoutParams para;
            para = coming_adapter_rl.getLayoutParams();
            para.width = width;
            para.height = height;
            coming_adapter_rl.setLayoutParams(para);
        }
    }

    /**
     * Follows the activity with the given id. If the user is not logged in, it shows a prompt,
     * opens LoginActivity and sends no request.
     */
    private void add_concern(final MyViewHolder holder, String iid) {
        Common.init();
        if (!Common.isLogin) {
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            // The reply is parsed with Gson into AddAttentionEntity. Only on success does the
            // unfollow button replace the follow button, on the holder that was passed in.
            mAttentionRetrofit.add_attention(iid, "form", "2815", userId, Common.verifycode, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String s) {
                    AddAttentionEntity entity = new Gson().fromJson(s, AddAttentionEntity.class);
                    // Either condition counts as success: code "0", or msg "success" even when the
                    // code differs.
                    if (entity.getCode().equals("0") || entity.getMsg().equals("success")) {
                        Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
                        holder.item_bt_cancel_join.setVisibility(View.VISIBLE);
                        holder.item_bt_join.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
                    }
                }

                // A request failure only shows a toast, so both buttons keep their current
                // visibility.
                @Override
                public void onErrorResponse() {
                    Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Mirrors add_concern: same login check and arguments, but it calls cancle_attention and on
     * success shows the follow button again.
     */
    private void cancle_concern(final MyViewHolder holder, String iid) {
        Common.init();
        if (!Common.isLogin) {
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            mAttentionRetrofit.cancle_attention(iid, "form", "2815", userId, Common.verifycode, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String s) {
                    AddAttentionEntity entity = new Gson().fromJson(s, AddAttentionEntity.class);
                    if (entity.getCode().equals("0") || entity.getMsg().equals("success")) {
                        Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT).show();
                        holder.item_bt_join.setVisibility(View.VISIBLE);
                        holder.item_bt_cancel_join.setVisibility(View.GONE);

                    } else {
                        Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onErrorResponse() {
                    Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     *  关注状态
     *
     * */
    private void getAcState(final MyViewHolder holder, final String iid) {
        // Records which item this holder is bound to when the request is sent. A later bind of the
        // same holder overwrites the tag.
        holder.item_bt_join.setTag(iid);
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        mPlayLogCookieRetrofit.Get_Ac_state(String.valueOf(iid), "2815", "form", userId, Common.verifycode, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                // Holders are recycled, so a reply can arrive after the holder was rebound to
                // another item. Comparing the current tag with the captured iid drops such stale
                // replies.
                if (!iid.equals(holder.item_bt_join.getTag())) {
                    return;
                }
                AcStateResponse acStateResponse = new Gson().fromJson(response,
                        AcStateResponse.class);

                // Only code "0" with msg "1" changes the row: the follow button gets btn_follow2
                // and is made unclickable. Any other code or msg leaves the row as bind reset it.
                if (acStateResponse.getCode().equals("0")) {
                    if (!acStateResponse.getMsg().equals("0")) {
                        if (acStateResponse.getMsg().equals("1")) {
                            holder.item_bt_join.setBackgroundResource(R.drawable.btn_follow2);
                            holder.item_bt_join.setClickable(false);
                        }
                    }
                }


            }

            // Errors are ignored, so the follow button stays as bind left it.
            @Override
            public void onErrorResponse() {

            }
        });
    }
}
