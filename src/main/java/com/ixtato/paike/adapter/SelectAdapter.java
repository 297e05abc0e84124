/*
 * Backs a selection list of Data_Content titles, each row having a text view and a check view.
 * Items are added with add and cleared with removeAll. Neither call notifies the list, so the
 * caller invokes notifyDataSetChanged afterwards.
 */
package com.ixtato.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.Data_Content;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter{ 
	
	private List<Data_Content> select_datas=new ArrayList<Data_Content>(); 
	private Activity mContext=null;
	private boolean isMore=false;

	public SelectAdapter(Activity context){ 
		mContext=context;
	} 
	public SelectAdapter(Activity context,boolean isMore){ 
		this.mContext=context;
		this.isMore=isMore;
	} 
	@Override 
	public int getCount() { 
		return select_datas.size(); 
	} 

	@Override 
	public Object getItem(int position) { 
		// Returns the position itself as the item, the same value getItemId returns.
		return position; 
	} 

	@Override 
	public long getItemId(int position) { 
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder=null;
		// A recycled row reuses the ViewHolder stored in its tag, so only new rows are inflated
		// and looked up. Inflating with a null parent drops the layout root's layout parameters.
		if (convertView == null) {
			mViewHolder=new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.select_adapter,null);
			mViewHolder.tv_select=(TextView) convertView.findViewById(R.id.tv_select);
			mViewHolder.is_checkd=(CheckedTextView) convertView.findViewById(R.id.is_checkd);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		if(!isMore){
			mViewHolder.is_checkd.setVisibility(View.VISIBLE);
			// Appending "" turns a null title into the text "null".
			mViewHolder.tv_select.setText(select_datas.get(position).getTitle()+"");
		}else if(isMore){
			mViewHolder.is_checkd.setVisibility(View.VISIBLE);
			mViewHolder.tv_select.setText(select_datas.get(position).getTitle()+"");
		}
		return convertView; 
	}
	public void removeAll(){
		select_datas.clear();
	}
	class ViewHolder{
		private TextView tv_select;
		private CheckedTextView is_checkd;
	}
	public void add(List<Data_Content> items){
		select_datas.addAll(items);
	}
}
