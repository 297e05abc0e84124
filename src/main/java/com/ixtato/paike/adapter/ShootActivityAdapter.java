/*
 * Shows three fixed segment slots for the shooting screen. Each slot holds a thumbnail or an add
 * icon, plus a "第n段" label counting from 1. Slot content comes from the ShootAdapterEntity list
 * passed to the constructor. A slot's delete icon resets that entry in memory and in the LitePal
 * table, lowers the filled-slot count, and reports the change to ShootActivity and to the
 * Callback. Row taps go to the MyItemClickListener, which must be set before any holders are
 * created.
 */
package com.ixtato.paike.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.ShootActivity;
import com.ixtato.paike.entity.ShootAdapterEntity;
import com.ixtato.paike.util.MyItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ShootActivityAdapter  extends RecyclerView.Adapter<ShootActivityAdapter.MyViewHolder>{
    private Context mContext;
    private LayoutInflater inflater;
    private MyItemClickListener mItemClickListener;
    private List<ShootAdapterEntity> list = new ArrayList<>();
    /**
     * Selected slot, with -1 meaning none. It is reset to -1 when a slot is deleted.
     */
    private int clickTemp = -1;
    private Bitmap mBitmap;
    private Callback callback;
    /**
     * Number of filled slots, kept between 0 and 3: setCount caps it at 3, and a delete never
     * takes it below 0.
     */
    private int count;
    private boolean isPic;

    public interface Callback{
        void click(int position);
    }

    /**
     * The list is held, not copied. It needs at least three entries because getItemCount is fixed
     * at 3, but individual entries may be null.
     */
    public ShootActivityAdapter(Context mContext,List<ShootAdapterEntity> list,Callback callback) {
        this.mContext = mContext;
        this.list = list;
        this.callback = callback;
        inflater = LayoutInflater.from(mContext);
    }

    public void addData(List<ShootAdapterEntity> mList){
        list.addAll(mList);
    }

    public void clearData(){
        list.clear();
    }

    public void setBitmap(Bitmap bitmap, int position) {
        mBitmap = bitmap;
    }

    public void setCount(int count) {
        this.count = count>3?3:count;
    }

    /**
     * Must be called before the RecyclerView creates holders, because each holder keeps the
     * listener it was built with.
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.shoot_adapter_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view, mItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // These defaults come first, so a recycled holder shows the empty slot when its entry is
        // null.
        holder.item_img_video.setImageResource(R.drawable.icon_add);
        holder.item_img_delete.setVisibility(View.GONE);
        holder.item_text.setVisibility(View.VISIBLE);
        // Position 0 shows "第1段" and position 2 shows "第3段".
        holder.item_text.setText("第" + (position + 1) + "段");

        if(list.get(position)!=null){
            if (list.get(position).isHasPic()) {//有视频图片
                holder.item_img_video.setImageBitmap(list.get(position).getBitmap());
                holder.item_img_delete.setVisibility(View.VISIBLE);
            } else {//无视频图片

                holder.item_img_video.setImageResource(R.drawable.icon_add);
                holder.item_img_delete.setVisibility(View.GONE);
            }
        }

       /*
        点击删除：清空该段视频并更新数据库
         */
        holder.item_img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShootAdapterEntity entity = new ShootAdapterEntity();
                entity.setBitmap(null);
                entity.setHasPic(false);
                entity.setVideoPath(null);

                ContentValues values = new ContentValues();
                values.put("videoPath", "");
                values.put("bitmapData", "");
                values.put("hasPic",false);

                // Clears the LitePal row whose id is position + 1, so table ids 1 to 3 must match
                // slots 0 to 2. Deleting the second slot updates id 2.
                DataSupport.updateAll(ShootAdapterEntity.class,values,"id = "+(position+1));

                // A fresh, empty entity replaces the slot instead of the old one being changed.
                list.set(position,entity);
                clickTemp = -1;
                // For example, a count of 1 drops to 0; a further delete would give -1, which is
                // clamped back to 0.
                count--;
                if(count<0){
                    count = 0;
                }
                ((ShootActivity) mContext).setCount(count);
                callback.click(position);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return 3;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView item_img_video,item_img_video2, item_img_delete;
        TextView item_text;
        private MyItemClickListener mListener;

        public MyViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            item_img_video = (ImageView) itemView.findViewById(R.id.item_img_video);
            item_img_video2 = (ImageView) itemView.findViewById(R.id.item_img_video2);
            item_img_delete = (ImageView) itemView.findViewById(R.id.item_img_delete);
            item_text = (TextView) itemView.findViewById(R.id.item_text);
            this.mListener = listener;
            // The whole row is clickable. getAdapterPosition gives the row's current index and can
            // be RecyclerView.NO_POSITION (-1) during layout changes.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getAdapterPosition());
            }

        }
    }
}
