/*
 * Base adapter for the material lists. It inflates one matter_item row per position, and
 * subclasses fill the picture and caption in onBindViewHolder and set the item count. Each holder
 * listens for taps on its own row and passes the adapter position to the single listener, if one
 * is set.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Horizontal list of materials in PostProductionActivity: rows of matter_item (a picture with a
 * caption) that report taps to the item click listener.
 */
public abstract class MatterAdapter extends RecyclerView.Adapter<MatterAdapter.MyViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Built once from the constructor's context and reused for every row.
	 */
	private LayoutInflater inflater;
	/**
	 * Null until setOnItemClickListener is called; taps made before then are dropped.
	 */
	private OnItemClickListener mOnItemClickListener;

	public MatterAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		return new MyViewHolder(inflater.inflate(R.layout.matter_item, parent, false));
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
			// NO_POSITION shows up while the row is being removed or before the layout has run; a
			// click in that state is ignored rather than reported with an index of -1.
			if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
				mOnItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}
}
