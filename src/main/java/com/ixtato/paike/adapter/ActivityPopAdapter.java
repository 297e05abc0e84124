/*
 * Binds a caller's list of ActivityEntity objects to popup rows, each showing the title,
 * participant count and follower count. The constructor keeps the given list reference, so later
 * changes the caller makes to that list appear once the RecyclerView is notified.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.ActivityEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityPopAdapter extends RecyclerView.Adapter<ActivityPopAdapter.MyViewHolder> {
    private List<ActivityEntity> list=new ArrayList<ActivityEntity>();
    private Context context;
    private  LayoutInflater inflater;
    public ActivityPopAdapter(Context context,List<ActivityEntity> list) {
        this.context=context;
        // The empty list from the field initializer is replaced here by the caller's list.
        this.list=list;
        inflater=LayoutInflater.from(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.activity_popupwindow_item,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.pop_item_title.setText(list.get(position).getTitle());
        // Counts are joined to fixed suffixes, so a part count of 12 shows "12人参与" and a follow
        // count of 3 shows "3人关注".
        holder.item_join_num.setText(list.get(position).getPart_count()+"人参与");
        holder.item_follow_num.setText(list.get(position).getFollow_count()+"人关注");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Looks up the three text views once per inflated row, so binding only sets text.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView pop_item_title;
        TextView item_join_num;
        TextView item_follow_num;
        public MyViewHolder(View view) {
            super(view);
            pop_item_title = (TextView) view.findViewById(R.id.pop_item_title);
            item_join_num= (TextView) view.findViewById(R.id.item_join_num);
            item_follow_num = (TextView) view.findViewById(R.id.item_follow_num);
        }
    }

}
