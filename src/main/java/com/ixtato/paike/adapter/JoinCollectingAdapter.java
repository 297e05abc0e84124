/*
 * Binds a list of ActivityEntity items into RecyclerView rows that show an image, a title,
 * participation and follow counts and an audio marker, and a row button opens
 * ActivityDetailsActivity. Callers fill the list with addData and empty it with clear. Neither
 * method notifies the RecyclerView, so the caller has to trigger a refresh afterwards. While the
 * list is empty the adapter still reports three rows. Those rows are inflated but never bound,
 * because onBindViewHolder does nothing on an empty list.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.NoDoubleClickUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * 荐稿分列表
 * ================================================
 */

public class JoinCollectingAdapter extends RecyclerView.Adapter<JoinCollectingAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The adapter owns this backing list. addData appends to it in order, so later pages follow
     * earlier ones until clear empties it.
     */
    private List<ActivityEntity> list = new ArrayList<ActivityEntity>();

    private int width;

    private int height;


    /**
     * Appends after any existing items without notifying the RecyclerView. A null argument makes
     * ArrayList.addAll throw.
     */
    public void addData(List<ActivityEntity> newlist) {
        list.addAll(newlist);
    }

    public void clear() {
        list.clear();
    }


    public JoinCollectingAdapter(Context mContext) {
        this.mContext = mContext;

        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.join_collecting_fragment_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // This guard pairs with getItemCount, which reports three rows for an empty list. Without
        // it, list.get would throw for positions 0 to 2.
        if (list.size() > 0) {
            // The pattern keeps one fractional digit. For example, 12345 participants gives
            // 1.2345, which prints as "1.2" followed by 万.
            DecimalFormat df = new DecimalFormat(".0");
            Uri uri = Uri.parse(list.get(position).getImg());
            holder.join_item_img.setImageURI(uri);
            holder.join_item_text_title.setText(list.get(position).getTitle());
            // Only counts strictly above 10000 are scaled down to units of 万 (ten thousand). A
            // count of exactly 10000 takes the else branch and prints as a plain number.
            if(list.get(position).getPart_count()>10000){
                float part_count=list.get(position).getPart_count()/10000.0f;
                holder.item_text_joinnum.setText("  参与："+df.format(part_count) + "万");
            }else{
                holder.item_text_joinnum.setText("  参与："+list.get(position).getPart_count());
            }
            if(list.get(position).getFollow_count()>10000){
                float follow_count=list.get(position).getFollow_count()/10000.0f;
                holder.item_text_follownum.setText(" 关注："+df.format(follow_count) + "万");
            }else{
                holder.item_text_follownum.setText(" 关注："+list.get(position).getFollow_count());
            }
            // equals is called on the literal, so a null collection type hides the icon instead of
            // throwing.
            if ("audio".equals(list.get(position).getCollection_type())) {
                holder.join_item_audio.setVisibility(View.VISIBLE);
            } else {
                holder.join_item_audio.setVisibility(View.GONE);
            }

            // Every row gets the same background, whatever its item.
            holder.join_item_mak_list.setBackgroundResource(R.drawable.mak_list5);

            // Each bind replaces the button's previous listener. The new listener captures this
            // bind's position and reads the list at that index when the button is tapped.
            holder.item_bt_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check comes first. NoDoubleClickUtil then lets rapid repeated
                    // taps open the details screen only once.
                    if (NetWorkUtils.isNetworkAvailable(mContext)) {
                        //判断按钮重复点击
                        if (NoDoubleClickUtil.isNotFastClick()) {
                            Intent intent = new Intent(mContext, ActivityDetailsActivity.class);
                            // The id goes under the "activityId" extra. It is concatenated onto ""
                            // so that it arrives as a String.
                            intent.putExtra("activityId", "" + list.get(position).getIid());
                            mContext.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(mContext, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }


    }

    @Override
    public int getItemCount() {
        // A count of 3 for an empty list gives placeholder rows before any data is added.
        return list.size() == 0 ? 3 : list.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so every later bind reuses them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        //item中的textview
        TextView join_item_text_title;
        TextView item_text_joinnum;
        TextView item_text_follownum;
        LinearLayout join_item_mak_list;
        //item中的图片
        SimpleDraweeView join_item_img;
        //item中音频图标
        ImageView join_item_audio;
        //item
        RelativeLayout colling_adapter_rl;

        //按钮
        Button item_bt_join;


        public MyViewHolder(View itemView) {
            super(itemView);
            colling_adapter_rl = (RelativeLayout) itemView.findViewById(R.id.colling_adapter_rl);
            join_item_img = (SimpleDraweeView) itemView.findViewById(R.id.join_item_img);
            join_item_audio = (ImageView) itemView.findViewById(R.id.join_item_audio);
            join_item_mak_list = (LinearLayout) itemView.findViewById(R.id.join_item_mak_list);
            join_item_text_title = (TextView) itemView.findViewById(R.id.join_item_text_title);
            item_text_joinnum = (TextView) itemView.findViewById(R.id.item_text_joinnum);
            item_text_follownum = (TextView) itemView.findViewById(R.id.item_text_follownum);
            item_bt_join = (Button) itemView.findViewById(R.id.item_bt_join);
        }
    }


}
