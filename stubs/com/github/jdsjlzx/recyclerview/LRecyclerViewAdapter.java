/*
 * Stand-in for LRecyclerView (com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter), written from
 * the app's calls: wraps the app's adapter row for row (no header or footer rows) and passes a
 * tap on a row to the OnItemClickListener with the row's position.
 */
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final RecyclerView.Adapter mInnerAdapter;
	private OnItemClickListener mOnItemClickListener;

	public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
		mInnerAdapter = innerAdapter;
		// Changes the app reports on its own adapter reach the list too.
		mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
				notifyItemRangeChanged(positionStart, itemCount, payload);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart, itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				for (int i = 0; i < itemCount; i++) {
					notifyItemMoved(fromPosition + i, toPosition + i);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		mOnItemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		return mInnerAdapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mInnerAdapter.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		return mInnerAdapter.getItemId(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return mInnerAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		mInnerAdapter.onBindViewHolder(holder, position);
		setClick(holder);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		mInnerAdapter.onBindViewHolder(holder, position, payloads);
		setClick(holder);
	}

	private void setClick(final RecyclerView.ViewHolder holder) {
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = holder.getAdapterPosition();
					if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
						mOnItemClickListener.onItemClick(holder.itemView, position);
					}
				}
			});
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		mInnerAdapter.onViewRecycled(holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		mInnerAdapter.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		mInnerAdapter.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		mInnerAdapter.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
	}
}
