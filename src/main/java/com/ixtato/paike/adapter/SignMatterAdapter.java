package com.ixtato.paike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtato.paike.R;

/**
 * Horizontal list of the two stamp styles: position 0 is the time, position 1 the date.
 */
public class SignMatterAdapter extends RecyclerView.Adapter<SignMatterAdapter.MyViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private static final String[] SIGNS = {"时间", "日期"};

	private LayoutInflater inflater;
	private OnItemClickListener mOnItemClickListener;

	public SignMatterAdapter(Context context) {
		inflater = LayoutInflater.from(context);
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
		holder.img.setVisibility(View.GONE);
		holder.text.setVisibility(View.VISIBLE);
		holder.text.setText(SIGNS[position]);
	}

	@Override
	public int getItemCount() {
		return SIGNS.length;
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		View img;
		TextView text;

		MyViewHolder(View itemView) {
			super(itemView);
			img = itemView.findViewById(R.id.matter_item_img);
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
