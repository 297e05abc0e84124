/*
 * Binds MyPartEntity rows to my_works_item rows with thumbnail, activity and video titles,
 * duration and upload time, and opens VideoPlayActivity when a thumbnail is tapped while the
 * network is up. Rows come only from add(), which also rebuilds the shared Common.vedioEntityList
 * from every row, so a row's position is also its index in that list. remove() rebuilds the list
 * again to keep that match.
 */
package com.ixtato.paike.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class MyWorksAdapter extends BaseAdapter {

	private Activity mContext=null;
	/**
	 * Rows shown by the adapter, and also the source from which add() builds the shared list.
	 */
	private List<MyPartEntity>ac=new ArrayList<MyPartEntity>();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	Random random=new Random();
	
	/**
	 * Starts empty, with rows arriving through add(); display options are built by initOptions().
	 */
	public MyWorksAdapter(Activity context,DisplayImageOptions options,ImageLoader imageLoader,ImageLoadingListener animateFirstListener)
	{
		mContext=context;
		initOptions();
	}
	@Override
	public int getCount() {
		return ac.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder ;
	
		// A fresh row inflates the layout and caches its lookups in a ViewHolder tag, and recycled
		// rows reuse that holder.
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=(LayoutInflater.from(mContext)).inflate(R.layout.my_works_item,null);
			
			
			mViewHolder.tv_ac=(TextView) convertView.findViewById(R.id.tv_ac);
			
			mViewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			mViewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			mViewHolder.thumb_pic=(ImageView) convertView.findViewById(R.id.thumb_pic);
			mViewHolder.upload_time=(TextView) convertView.findViewById(R.id.tv_upload_time);
			mViewHolder.thumbmp=(RelativeLayout) convertView.findViewById(R.id.thumbmp);
			convertView.setTag(mViewHolder);
			
			
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}	
		// Removes ".thumb.jpg" to load the full image, e.g. "abc.thumb.jpg" becomes "abc".
		String url=ac.get(position).getVideo().getImg().replace(".thumb.jpg", "");
		imageLoader.displayImage(url,mViewHolder.thumb_pic,options);
		//活动名称
		mViewHolder.tv_ac.setText(""+ac.get(position).getTitle());
		
		// String concatenation turns a null duration into "null", so time_span must hold decimal
		// digits or parseInt throws; the same holds for timeline below.
		String time=""+ac.get(position).getVideo().getTime_span();
		int longtime = Integer.parseInt(time);
		mViewHolder.tv_time.setText(""+NUMUtil.getStandardTime(longtime));
		//作品名称
		mViewHolder.tv_title.setText(""+ac.get(position).getVideo().getTitle());
		
		//上传时间
		String upload_time=""+ac.get(position).getTimeline();
		int upuploadtime=Integer.parseInt(upload_time);
		mViewHolder.upload_time.setText("于"+NUMUtil.getAcDeadline(upuploadtime));
		
		// Every row is clickable, and the position is sent as currentPosition because the shared
		// list mirrors ac index for index.
		mViewHolder.thumbmp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!(Network.checkNetWork(mContext))){
	    			ToastUtils.show(mContext, "网络不给力，请检查后重试");
	    		}else{

				Intent intent=new Intent(mContext,VideoPlayActivity.class);
				intent.putExtra("uuid", ""+ac.get(position).getVideo().getUuid());
				intent.putExtra("title", ""+ac.get(position).getVideo().getTitle());
				intent.putExtra("isFromCall", true);
    			intent.putExtra("iid", ""+ac.get(position).getIid());
				intent.putExtra("isInvisible", false);
				intent.putExtra("currentPosition", position);
    			mContext.startActivity(intent);
	    		}
			}
		});
		return convertView;
	}
	
	/**
	 * Calling add with an empty list rebuilds the shared list from the remaining rows, so it
	 * shifts along with ac. For example, removing row 1 of 3 leaves shared entries for old rows 0
	 * and 2 at indexes 0 and 1.
	 */
	public void remove(int position)
	{
		ac.remove(position);
		add(new ArrayList<MyPartEntity>());
		notifyDataSetChanged();
	}
	/**
	 * Clears the rows only; refreshing the shared list and the view is left to the caller.
	 */
	public void removeAll()
	{
		ac.clear();
	}
	/**
	 * Appends the rows, then clears the shared list and refills it from all of ac, one entry per
	 * row.
	 */
	public void add(List<MyPartEntity>list)
	{
		ac.addAll(list);
		Common.init();
		Common.vedioEntityList.clear();
		for(int i=0;i<ac.size();i++){
			VedioEntity en=new VedioEntity();
			en.setIid(ac.get(i).getIid());
			en.setUuid(ac.get(i).getVideo().getUuid());
			en.setTitle(ac.get(i).getVideo().getTitle());
			en.setActive_title(ac.get(i).getTitle());
			en.setTime_span(ac.get(i).getVideo().getTime_span());
			Common.init();
			Common.vedioEntityList.add(en);
		}
	}

	
	
/**
 * Stub, empty URI and failure all show video_default; images are cached in memory and on disc and
 * shown without a fade.
 */
private void initOptions() {
		
		
		options  = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_default).showImageForEmptyUri(R.drawable.video_default).showImageOnFail(R.drawable.video_default).cacheInMemory(true)
        .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	}

/**
 * Fades an image in over 500 ms on its first successful load; the static list tracks shown URIs
 * across all instances.
 */
private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
	/**
	 * Caches the row's views, found once at inflation.
	 */
	class ViewHolder
	{
		private TextView tv_ac;
		private TextView tv_time;
		private TextView tv_title;
		private ImageView thumb_pic;
		private TextView upload_time;
		private RelativeLayout thumbmp;
		
	}
	
	 
	

}
