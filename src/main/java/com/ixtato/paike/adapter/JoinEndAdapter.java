/*
 * Shows finished activities with image, title, host name, a count and an audio marker. Every row
 * is sized to the width and height passed to the constructor. Data arrives through addData and
 * clear, which do not notify the RecyclerView. The rows have no click handling. While the list is
 * empty the adapter reports three rows and leaves them unbound.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.ActivityEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * 已评选结束adapter
 */

public class JoinEndAdapter extends RecyclerView.Adapter<JoinEndAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * addData appends to this list and clear empties it; neither notifies the RecyclerView.
     */
    private List<ActivityEntity> list = new ArrayList<>();

    private int width;

    private int height;


    /**
     * Appends in order without notifying the RecyclerView. A null argument makes ArrayList.addAll
     * throw.
     */
    public void addData(List<ActivityEntity> newlist) {
        list.addAll(newlist);
    }

    public void clear() {
        list.clear();
    }


    public JoinEndAdapter(Context mContext, int width, int height) {
        this.mContext = mContext;
        this.width = width;
        this.height = height;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.join_end_fragment_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Needed because getItemCount returns 3 for an empty list. Without the check, list.get(0)
        // would throw IndexOutOfBoundsException.
        if (list.size() > 0) {
            Uri uri = Uri.parse(list.get(position).getImg());
            holder.join_item_img.setImageURI(uri);
            holder.join_item_text_title.setText(list.get(position).getTitle());
            holder.item_text_hostname.setText(list.get(position).getHostname());
            // Concatenating with "" turns the number into text before setText receives it.
            holder.item_text_recommendnum.setText("" + list.get(position).getNumber());
            // equals is called on the literal, so a null collection type hides the icon instead of
            // throwing.
            if ("audio".equals(list.get(position).getCollection_type())) {
                holder.join_item_audio.setVisibility(View.VISIBLE);
            } else {
                holder.join_item_audio.setVisibility(View.GONE);
            }

        }



    }

    @Override
    public int getItemCount() {
        // An empty list gives three placeholder rows, which onBindViewHolder leaves untouched.
        return list.size() == 0 ? 3 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        //item中的view
        TextView join_item_text_title;
        TextView item_text_hostname;
        TextView item_text_recommendnum;
        LinearLayout join_item_mak_list;
        SimpleDraweeView join_item_img;
        //item中音频图标
        ImageView join_item_audio;
        //item
        RelativeLayout end_adapter_rl;
        public MyViewHolder(View itemView) {
            super(itemView);
            end_adapter_rl = (RelativeLayout) itemView.findViewById(R.id.end_adapter_rl);
            join_item_img = (SimpleDraweeView) itemView.findViewById(R.id.join_item_img);
            join_item_audio = (ImageView) itemView.findViewById(R.id.join_item_audio);
            join_item_mak_list = (LinearLayout) itemView.findViewById(R.id.join_item_mak_list);
            join_item_text_title = (TextView) itemView.findViewById(R.id.join_item_text_title);
            item_text_hostname = (TextView) itemView.findViewById(R.id.item_text_hostname);
            item_text_recommendnum = (TextView) itemView.findViewById(R.id.item_text_recommendnum);

            // Forces the row root to the adapter's width and height once per holder. Recycled rows
            // keep that size.
            ViewGroup.LayoutParams para;
            para = end_adapter_rl.getLayoutParams();
            para.width = width;
            para.height = height;
            end_adapter_rl.setLayoutParams(para);

        }
    }


}
