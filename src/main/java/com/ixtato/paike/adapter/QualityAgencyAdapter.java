/*
 * Grid adapter over a copied list of creator entries. Each cell shows the creator's username, with
 * its first character in a separate text view. A tap reports the adapter position to the listener,
 * and that position indexes the list last passed to addData.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.QualityAgencyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of featured creators; each cell shows the creator's name under its first character.
 */
public class QualityAgencyAdapter extends RecyclerView.Adapter<QualityAgencyAdapter.MyViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private LayoutInflater inflater;
	/**
	 * Starts empty, so the grid shows no cells until addData is called.
	 */
	private List<QualityAgencyEntity.DataBean> list = new ArrayList<>();
	private OnItemClickListener mOnItemClickListener;

	public QualityAgencyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows the given creators; the list replaces the previous one so that a click position indexes
	 * the caller's list.
	 */
	public void addData(List<QualityAgencyEntity.DataBean> data) {
		// A null argument gives an empty list. Copying the list means later changes to the
		// caller's list do not reach the adapter. Nothing here notifies the RecyclerView; the
		// caller has to do that before the grid redraws.
		list = data == null ? new ArrayList<QualityAgencyEntity.DataBean>() : new ArrayList<>(data);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(inflater.inflate(R.layout.quality_agency_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// A missing username is shown as an empty string, which also keeps the substring call
		// below from failing.
		String name = list.get(position).getUsername();
		if (name == null) {
			name = "";
		}
		holder.name.setText(name);
		// For example, "Lily" shows "L" as the initial; an empty name leaves the initial blank.
		holder.initial.setText(name.length() > 0 ? name.substring(0, 1) : "");
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView initial, name;

		MyViewHolder(View itemView) {
			super(itemView);
			initial = (TextView) itemView.findViewById(R.id.quality_agency_item_initial);
			name = (TextView) itemView.findViewById(R.id.quality_agency_item_name);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Clicks made while the row has no adapter position are ignored.
			if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
				mOnItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}
}
