package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.service.MyApplication;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of stickers. Position 0 is the bundled sticker, position n shows the unpacked
 * image file at list entry n-1.
 */
public class ChartletMatterAdapter extends RecyclerView.Adapter<ChartletMatterAdapter.MyViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private Context mContext;
	private LayoutInflater inflater;
	private List<String> list = new ArrayList<>();
	private OnItemClickListener mOnItemClickListener;

	public ChartletMatterAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows the given local image paths; the list replaces the previous one so that row n stays list
	 * entry n-1 of the caller's list.
	 */
	public void addData(List<String> data) {
		list = new ArrayList<>(data);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(inflater.inflate(R.layout.matter_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		if (position == 0) {
			holder.img.setImageURI(Uri.fromFile(new File(MyApplication.APP_PATH + "jiangbei.png")));
			holder.text.setText("默认");
			holder.text.setVisibility(View.VISIBLE);
		} else {
			holder.img.setImageURI(Uri.parse("file://" + list.get(position - 1)));
			holder.text.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return list.size() + 1;
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		SimpleDraweeView img;
		TextView text;

		MyViewHolder(View itemView) {
			super(itemView);
			img = (SimpleDraweeView) itemView.findViewById(R.id.matter_item_img);
			text = (TextView) itemView.findViewById(R.id.matter_item_text);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
				mOnItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}
}
