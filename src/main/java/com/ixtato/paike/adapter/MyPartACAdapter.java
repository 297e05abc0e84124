/*
 * Binds a list of MyPartEntity rows, each an activity entry with its video, to my_partin_item rows
 * showing a state label, thumbnail, duration and upload time, and opens VideoPlayActivity when an
 * approved video's thumbnail is tapped. add() must run before rows are drawn or clicked, since it
 * sets isFrom, which getView's click handler and remove() branch on. add() also rebuilds the
 * shared Common.vedioEntityList from the rows, and the click handler sends a currentPosition
 * computed against that list. remove() therefore keeps that list aligned with the adapter's own
 * rows.
 */
package com.ixtato.paike.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.entity.UploadErrorInfo;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.FileService;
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

public class MyPartACAdapter extends BaseAdapter {

	private Activity mContext=null;
	/**
	 * Rows shown by the adapter; getCount reports its size, and getView, remove and the click
	 * handler all index into it by position.
	 */
	private List<MyPartEntity>ac=new ArrayList<MyPartEntity>();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	Random random=new Random();
	/**
	 * Source tag set by add(): "PublishFinisih" or "Recommend" keep the shared list one-to-one
	 * with ac, "All" keeps only approved or updated videos, and any other value leaves the shared
	 * list empty.
	 */
	private String isFrom;
	/**
	 * Upload error records read through FileService in each constructor.
	 */
	private List<UploadErrorInfo>info=new ArrayList<UploadErrorInfo>();
	private FileService service;
	
	
	/**
	 * Starts with an empty row list that add() fills later; display options are built by
	 * initOptions().
	 */
	public MyPartACAdapter(Activity context,DisplayImageOptions options,ImageLoader imageLoader,ImageLoadingListener animateFirstListener)
	{
		mContext=context;
		initOptions();
		service=new FileService(context);
		info=service.findAllError();
	}
	/**
	 * Uses the caller's list object itself as the row list, so later add() or remove() calls
	 * change that same list.
	 */
	public MyPartACAdapter(Activity mContext,List<MyPartEntity>ac,DisplayImageOptions options,ImageLoader imageLoader,ImageLoadingListener animateFirstListener)
	{
		this.mContext=mContext;
		this.ac=ac;
		initOptions();
		service=new FileService(mContext);
		info=service.findAllError();
		
	}
	public int getCount() {
		return ac.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder ;
	
		// A fresh row inflates the layout and caches its view lookups in a ViewHolder tag, while
		// recycled rows reuse the holder, so each branch below must reset every view it changes.
		// Passing null as the parent means the root's XML layout params are not applied.
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=(LayoutInflater.from(mContext)).inflate(R.layout.my_partin_item,null);
			
			mViewHolder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
			
			mViewHolder.tv_ac=(TextView) convertView.findViewById(R.id.tv_ac);
			
			
			mViewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			mViewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			mViewHolder.thumb_pic=(ImageView) convertView.findViewById(R.id.thumb_pic);
			mViewHolder.thumb_pic1=(ImageView) convertView.findViewById(R.id.thumb_pic1);
			mViewHolder.iv_stamp=(ImageView) convertView.findViewById(R.id.iv_stamp);
			mViewHolder.upload_time=(TextView) convertView.findViewById(R.id.upload_time);
			mViewHolder.thumbmp=(RelativeLayout) convertView.findViewById(R.id.thumbmp);
			mViewHolder.iv_play=(Button) convertView.findViewById(R.id.iv_play);
			mViewHolder.viewGroup_news_=(LinearLayout) convertView.findViewById(R.id.viewGroup_news_);
			convertView.setTag(mViewHolder);
			
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		// Removes ".thumb.jpg" to load the full image instead of the thumbnail, e.g.
		// "abc.thumb.jpg" becomes "abc".
		String url1=ac.get(position).getVideo().getImg().replace(".thumb.jpg", "");
		
		imageLoader.displayImage(url1,mViewHolder.thumb_pic,options);
		// States map to labels: checking, encoded and success show the publishing label; encode,
		// check and reject failures show the failure label in the fail color; upload and failed
		// show their upload labels. Only approved or updated videos get the play button, the info
		// group and a click handler. The other branches make thumbmp unclickable, so a listener
		// left on a recycled approved row does not fire.
		if(ac.get(position).getVideo().getState().equals("videochecking")||ac.get(position).getVideo().getState().equals("encoded"))
		{
			mViewHolder.thumbmp.setClickable(false);
			mViewHolder.tv_state.setText("发布中");
			mViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.ac_else_text_color));
			mViewHolder.viewGroup_news_.setVisibility(View.INVISIBLE);
			mViewHolder.iv_play.setVisibility(View.INVISIBLE);
		}
		else if(ac.get(position).getVideo().getState().equals("encode_failed")||ac.get(position).getVideo().getState().equals("sendcheckfail")||ac.get(position).getVideo().getState().equals("rejectvideo"))
		{
			mViewHolder.thumbmp.setClickable(false);
			mViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.ac_fail_text_color)); 
			mViewHolder.tv_state.setText("发布失败");
			mViewHolder.viewGroup_news_.setVisibility(View.INVISIBLE);
			 mViewHolder.iv_play.setVisibility(View.INVISIBLE);
		}
		
		 
		else if(ac.get(position).getVideo().getState().equals("approvedvideo")||ac.get(position).getVideo().getState().equals("updatevideo"))
		{
			mViewHolder.thumb_pic1.setVisibility(View.GONE);
			mViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.ac_else_text_color));
			mViewHolder.tv_state.setText("参与成功");
			mViewHolder.viewGroup_news_.setVisibility(View.VISIBLE);
			mViewHolder.iv_play.setVisibility(View.VISIBLE);
			mViewHolder.thumbmp.setClickable(true);
	
			// The handler captures the final position and checks connectivity first, showing a
			// toast instead of launching when offline.
			mViewHolder.thumbmp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!(Network.checkNetWork(mContext))){
		    			ToastUtils.show(mContext, "网络不给力，请检查后重试");
		    		}else{

	        			// For these sources the shared list mirrors ac index for index, so the row
	        			// position is passed directly as currentPosition.
	        			if(isFrom.equals("PublishFinisih")||isFrom.equals("Recommend")){
					Intent intent=new Intent(mContext,VideoPlayActivity.class);
					intent.putExtra("uuid", ""+ac.get(position).getVideo().getUuid());
						intent.putExtra("title", ""+ac.get(position).getVideo().getTitle());
						intent.putExtra("isFromCall", true);
	        			intent.putExtra("iid", ""+ac.get(position).getIid());
						intent.putExtra("isInvisible", false);
						intent.putExtra("currentPosition", position);
						mContext.startActivity(intent);
	        			}else if(isFrom.equals("All")){
	        				// Here the shared list holds only approved or updated videos, so the
	        				// index is looked up by uuid. For example, rows [upload, approved]
	        				// give a shared list with one entry, and tapping row 1 sends
	        				// currentPosition 0. pos stays 0 if no uuid matches.
	        				int pos=0;
	        				Common.init();
	        				for(int i=0;i<Common.vedioEntityList.size();i++){
	        					Common.init();
	        					if(Common.vedioEntityList.get(i).getUuid().equals(ac.get(position).getVideo().getUuid())){
	        						pos=i;
	        						break;
	        					}
	        				}
	        				Intent intent=new Intent(mContext,VideoPlayActivity.class);
							intent.putExtra("uuid", ""+ac.get(position).getVideo().getUuid());
							intent.putExtra("title", ""+ac.get(position).getVideo().getTitle());
							intent.putExtra("isFromCall", true);
		        			intent.putExtra("iid", ""+ac.get(position).getIid());
							intent.putExtra("isInvisible", false);
							intent.putExtra("currentPosition", pos);
							mContext.startActivity(intent);
	        			}else{
	        				// Other sources build no shared list, so no currentPosition is sent
	        				// and isInvisible is true.
	        				Intent intent=new Intent(mContext,VideoPlayActivity.class);
							intent.putExtra("uuid", ""+ac.get(position).getVideo().getUuid());
							intent.putExtra("title", ""+ac.get(position).getVideo().getTitle());
		        			intent.putExtra("iid", ""+ac.get(position).getIid());
							intent.putExtra("isInvisible", true);
							mContext.startActivity(intent);
	        			}
					
		    		}
				}
			});
		}else if(ac.get(position).getVideo().getState().equals("upload")){	
			mViewHolder.thumbmp.setClickable(false);
			mViewHolder.tv_state.setText("上传中");
			mViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.ac_else_text_color));
			mViewHolder.viewGroup_news_.setVisibility(View.INVISIBLE);
			mViewHolder.iv_play.setVisibility(View.INVISIBLE);
		}else if(ac.get(position).getVideo().getState().equals("failed"))
		{	
			mViewHolder.thumbmp.setClickable(false);
			mViewHolder.tv_state.setText("上传失败");
			mViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.ac_else_text_color));
			mViewHolder.viewGroup_news_.setVisibility(View.INVISIBLE);
			mViewHolder.iv_play.setVisibility(View.INVISIBLE);
		}else if(ac.get(position).getVideo().getState().equals("success")){
			mViewHolder.thumbmp.setClickable(false);
			
			mViewHolder.tv_state.setText("发布中");
			mViewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.ac_else_text_color));
			mViewHolder.viewGroup_news_.setVisibility(View.INVISIBLE);
			mViewHolder.iv_play.setVisibility(View.INVISIBLE);
			
		}
		// A recommend value of "1" shows the stamp, and any other value hides it; getRecommend
		// must not return null because equals is called on it.
		if(ac.get(position).getRecommend().equals("1")  )
		{ 
		mViewHolder.iv_stamp.setVisibility(View.VISIBLE);	
		}else{
		mViewHolder.iv_stamp.setVisibility(View.GONE);
		}
		//活动名称
		mViewHolder.tv_ac.setText(""+ac.get(position).getTitle());
		
		// When time_span is null, the duration text is cleared. A non-numeric value makes parseInt
		// throw NumberFormatException.
		if(ac.get(position).getVideo().getTime_span()!=null)
		{
			String time=""+ac.get(position).getVideo().getTime_span();
			int longtime = Integer.parseInt(time);
			mViewHolder.tv_time.setText(""+NUMUtil.getStandardTime(longtime));
		}else{
			mViewHolder.tv_time.setText("");
		}
		//作品名称
		mViewHolder.tv_title.setText(""+ac.get(position).getVideo().getTitle());
		
		// The upload time text is only updated when timeline is present; otherwise it keeps
		// whatever the recycled row held. While a video is uploading, a fixed hint replaces the
		// time.
		if(ac.get(position).getTimeline()!=null)
		{//上传时间
			
		if(ac.get(position).getVideo().getState().equals("upload")){//上传中不显示上传时间
			mViewHolder.upload_time.setText("上传作品的设备可查看上传进度");
		}else{
			String upload_time=""+ac.get(position).getTimeline();
			// Timeline is parsed as a decimal int and then widened to long for getAcDeadline; a
			// value outside int range makes parseInt throw.
			long upuploadtime=Integer.parseInt(upload_time);
			mViewHolder.upload_time.setText("于"+NUMUtil.getAcDeadline(upuploadtime)+" 上传");
		}
		
		}
		
		
		
		return convertView;
	}
	
	/**
	 * Removes the row and, for sources whose shared list mirrors ac, the entry at the same index
	 * there, which keeps later currentPosition values matching; then redraws.
	 */
	public void remove(int position)
	{
		ac.remove(position);
		if("PublishFinisih".equals(isFrom)||"Recommend".equals(isFrom)){
			Common.init();
			Common.vedioEntityList.remove(position);
		}
		notifyDataSetChanged();
	}
	/**
	 * Clears the rows without calling notifyDataSetChanged or touching the shared list, so the
	 * caller must refresh the view.
	 */
	public void removeAll()
	{
		ac.clear();
	}
	/**
	 * Appends the rows, then rebuilds the shared list from all of ac rather than only the new
	 * page, so its indices cover every loaded row. Each entry copies the iid, uuid, both titles
	 * and the duration.
	 */
	public void add(List<MyPartEntity>list,String isFrom)
	{
		this.isFrom=isFrom;
		ac.addAll(list);
		Common.init();
		Common.vedioEntityList.clear();
		if(isFrom.equals("PublishFinisih")||isFrom.equals("Recommend")){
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
		}else if(isFrom.equals("All")){
			for(int i=0;i<ac.size();i++){
				if(ac.get(i).getVideo().getState().equals("approvedvideo")||ac.get(i).getVideo().getState().equals("updatevideo")){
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
			
		}
	}

	
/**
 * Missing, empty and failed images all show video_default; images are cached in memory and on disc
 * and are shown without animation.
 */
private void initOptions() {
		
		options  = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_default).showImageForEmptyUri(R.drawable.video_default).showImageOnFail(R.drawable.video_default).cacheInMemory(true)
        .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	}

/**
 * Fades an image in over 500 ms the first time its URI loads successfully; the static synchronized
 * list remembers shown URIs across all instances.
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
	 * Holds the row's views, found once at inflation; getView fills only some of these fields.
	 */
	class ViewHolder
	{
		private TextView tv_ac;
		private TextView scan_num;
		private TextView tv_upload_total;
		private TextView tv_state;
		private TextView tv_upload_num;
		private TextView tv_time;
		private TextView tv_title;
		private ImageView thumb_pic;
		private ImageView thumb_pic1;
		private ImageView iv_stamp;
		private TextView upload_time;
		private RelativeLayout thumbmp,rl_progress,rl_edit,rl_deleteOrretry;
		private Button bt_delete,bt_retry,bt_edit;
		private Button iv_play;
		private ProgressBar progupload_progress;
		private LinearLayout viewGroup_news_;
		
	}
	
	 
	

}
