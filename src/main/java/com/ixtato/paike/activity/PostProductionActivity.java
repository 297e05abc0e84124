/*
 * Hosts the post-production screen for one recorded video: a looping preview with a draggable date
 * or time label, a sticker and a photo frame, an optional looping music track, and a trim range
 * used for a short GIF. Three requests fill the frame and sticker lists; stickers arrive as a zip
 * that a worker thread unzips before a Handler refreshes the adapter on the main thread. Export
 * maps overlay positions from the preview box to video pixels, renders with EpEditor, then
 * optionally mixes music and opens EditVideoActivity with the newest output path. The isEditVideo
 * and isOnStop flags coordinate that hand-off with the lifecycle, so a render that finishes while
 * the screen is stopped is forwarded from onRestart instead of from the callback.
 */
package com.ixtato.paike.activity;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixtato.paike.MyVideoCodec.VideoFormat;
import com.ixtato.paike.R;
import com.ixtato.paike.adapter.ChartletMatterAdapter;
import com.ixtato.paike.adapter.PhotoMatterAdapter;
import com.ixtato.paike.adapter.SignMatterAdapter;
import com.ixtato.paike.entity.AudioMatterEntity;
import com.ixtato.paike.entity.PhotoMatter;
import com.ixtato.paike.entity.PhotoMatterEntity;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.ShareMethod;
import com.ixtato.paike.view.MoveImageView;
import com.ixtato.paike.view.MoveTextView;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.gson.Gson;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PostProductionActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private String videoUrl;
	private PLVideoView mPLVideoTextureView;
	private PLVideoView mAudioView;
	private MoveImageView moveIv; // 自定义移动的图片
	private MoveTextView moveTv;//自定义移动的字体
	private RadioGroup post_radio_group;//RadioGroup
	private RadioButton post_radio_edit;//编辑后期Rb
	private RadioButton post_radio_music;//音效后期Rb
	private LinearLayout production_edit_ll;//编辑后期控制面板
	private LinearLayout production_effect_ll;//音效后期控制面板
	private LinearLayout production_gif_ll;//gif后期控制面板
	//贴纸按钮
	private ImageView post_img_sign;
	private ImageView post_img_chartlet;
	private ImageView post_img_photo;
	//贴纸
	private RecyclerView post_recycler_sign;
	//手绘贴纸
	private RecyclerView post_recycler_chartlet;
	//相框
	private RecyclerView post_recycler_photo;
	private Drawable bottom;
	private ImageView bt_commit;

	private EpEditor epEditor;
	private ActivityRetrofit activityRetrofit;
	private Button choose_music;
	private Button del_music;
	private TextView music_name;
	private String choose_musicPath;
	private SeekBar currentVolumeBar;
	private SeekBar originalVolumeBar;
	/**
	 * Message code posted by the sticker download thread once unzipping ends; handleMessage uses
	 * it to push ttList into the sticker adapter.
	 */
	public static int UNZIP_RESULT = 0x29a;
	/**
	 * Path of the overlay render from editVideo. onRestart falls back to it when no music output
	 * exists.
	 */
	private String outFile;
	/**
	 * Path of the music-mixed output. When set, it takes precedence over outFile in onRestart.
	 */
	private String outFileByMusic;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private TranslateAnimation mHiddenRlAction;
	private TranslateAnimation mShowRlAction;
	private Button bt_getgif;
	private CrystalRangeSeekbar postp_rs;
	private TextView postp_minSb;
	private TextView postp_maxSb;
	private RelativeLayout postp_rs_rl;
	private RelativeLayout post_edit_rl;
	private LinearLayout postp_rs_ll;
	private ImageView single_img_next;
	private SignMatterAdapter signMatterAdapter;
	private PhotoMatterAdapter photoMatterAdapter;
	private ChartletMatterAdapter chartletMatterAdapter;
	private LinearLayoutManager linearLayoutManager1;
	private LinearLayoutManager linearLayoutManager2;
	private LinearLayoutManager linearLayoutManager3;
	private String iid;
	private RelativeLayout spec_move_rl;//指定加字体的父布局
	private ImageView spec_xk_iv;//相框
	private MyApplication myApp;
	private VideoFormat.VideoInfo videoInfo;
	/**
	 * Sticker preview edge in pixels. It also drives the exported sticker size through picSize in
	 * editVideo and getGIF.
	 */
	private final int imageW = 200;
    private int pmWidth;
    private int pmHeight;
	/**
	 * 移动字体相关的变量
	 */
    private SimpleDateFormat sDateFormat;
	private String date,ttPath, xkPath;
	private CountDownTimer cTimer;
	private final int textSize = 17;
	/**
	 * Pixel text size read back from moveTv after setTextSize(17). Export scales it by video width
	 * over preview width.
	 */
	private float realSize;

	/**
	 * Set by the matter list listeners and cleared by the post_img_* buttons. Only overlays whose
	 * flag is true are drawn on export.
	 */
	private boolean isAddPic, isAddXk, isAddBj;
	/**
	 * 1 when the time label was picked (position 0), 0 for the date label. It selects addTime or
	 * addText on export.
	 */
	int bjType=0;
	private String imgUrl;
	private String fileName;
	/**
	 * Local path of the last downloaded frame image. downloadImg writes it together with xkPath.
	 */
	private String downloadXK;

	//视频旋转角度
	private int rotation = 0;
	//视频音量参数
	private float currentVolume = 1f, originalVolume = 1f;
	/**
	 * Request types passed to getMatter: 3 with tag "11" fills the frame list, 4 fetches the
	 * sticker zip, and 2 is also requested.
	 */
	private int stype=2,stype3=3,stype4=4;

	private List<PhotoMatter> photoMatterList,audioMatterList;
    /**
     * Parallel lists built together in getMatter, one entry per frame with a non-empty img1.
     * xksList holds the thumbnails shown in the adapter and xkList the image used for preview and
     * download, so adapter position p maps to index p-1 because position 0 is the built-in frame.
     */
    private List<String> xksList,xkList;
    /**
     * Formats millisecond counts as elapsed time; the UTC zone stops the local offset from
     * shifting the minutes, so 65300 prints as 01:05.3.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.S");
    {
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
	/**
	 * Trim range and its length in seconds. The preview loop compares them to playback
	 * milliseconds, and getGIF passes them to clip.
	 */
	private float minCutTime=0,maxCutTIme=0,playCutTime=0;
    /**
     * True while the GIF panel is shown. onClick passes the current value to changeGif, which then
     * flips it.
     */
    private boolean isShowGif = false;
	/**
	 * 视频是否处于处理状态
	 */
	private boolean isEditVideo = false;
	/**
	 * 判断Activity是否已经进入onStop()
	 */
	private boolean isOnStop = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_production);
		myApp= (MyApplication) getApplication();
		myApp.addActivityList(this);
		photoMatterList=new ArrayList<>();
		audioMatterList=new ArrayList<>();
		xksList=new ArrayList<>();
		xkList=new ArrayList<>();
		initView();
		initData();
		initAnimation();
		setTabSelection(0);
	}

	/**
	 * Fires the three matter requests. Their callbacks run later, so the frame and sticker
	 * adapters stay empty until responses arrive.
	 */
	private void initData() {
		iid=getIntent().getStringExtra("iid");
		getMatter(stype3,"11");
		getMatter(stype4,"");
		getMatter(stype,"");

	}


	/**
	 * Static, so it is shared by every instance of this screen. The download thread clears it and
	 * Unzip fills it with extracted file paths, and sticker adapter position p reads index p-1.
	 */
	private static List<String> ttList=new ArrayList<String>();

	/**
	 * 初始化控件
	 */
	private void initView() {
		WindowManager wm = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		pmWidth = outMetrics.widthPixels;
        // Preview box is 16:9 of the screen width using integer division, so a width of 1080 gives
        // 1080/16 = 67, times 9 = 603, not 607.5.
        pmHeight=(pmWidth/16*9);
		epEditor = new EpEditor(this);
		spec_xk_iv= (ImageView) this.findViewById(R.id.spec_xk_iv);
		bt_commit = (ImageView) this.findViewById(R.id.bt_commit);
		spec_move_rl= (RelativeLayout) this.findViewById(R.id.spec_move_rl);
		post_img_sign= (ImageView) this.findViewById(R.id.post_img_sign);
		post_img_chartlet= (ImageView) this.findViewById(R.id.post_img_chartlet);
		post_img_photo= (ImageView) this.findViewById(R.id.post_img_photo);
		post_recycler_sign = (RecyclerView) this.findViewById(R.id.post_recycler_sign);
		post_recycler_chartlet = (RecyclerView) this.findViewById(R.id.post_recycler_chartlet);
		post_recycler_photo = (RecyclerView) this.findViewById(R.id.post_recycler_photo);
		postp_rs_rl= (RelativeLayout) this.findViewById(R.id.postp_rs_rl);
		post_edit_rl= (RelativeLayout) this.findViewById(R.id.post_edit_rl);
		postp_rs_ll= (LinearLayout) this.findViewById(R.id.postp_rs_ll);

		bt_getgif= (Button) this.findViewById(R.id.bt_getgif);
		single_img_next= (ImageView) this.findViewById(R.id.single_img_next);

		linearLayoutManager1 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		linearLayoutManager2 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		linearLayoutManager3 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);

		post_recycler_sign.setLayoutManager(linearLayoutManager1);
		post_recycler_chartlet.setLayoutManager(linearLayoutManager2);
		post_recycler_photo.setLayoutManager(linearLayoutManager3);

		signMatterAdapter=new SignMatterAdapter(this);
		photoMatterAdapter=new PhotoMatterAdapter(this);
		chartletMatterAdapter=new ChartletMatterAdapter(this);

		post_recycler_sign.setAdapter(signMatterAdapter);
		post_recycler_photo.setAdapter(photoMatterAdapter);
		post_recycler_chartlet.setAdapter(chartletMatterAdapter);


		postp_rs= (CrystalRangeSeekbar) this.findViewById(R.id.postp_rs);//控件可以左右滑动的时间轴
		postp_minSb= (TextView) this.findViewById(R.id.postp_minSb);//开始游标拖动时显示的字符串
		postp_maxSb= (TextView) this.findViewById(R.id.postp_maxSb);//结束游标拖动时显示的字符串

        postp_rs.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Live labels while dragging; the values are treated as milliseconds by the
                // formatter.
                postp_minSb.setText(formatter.format(minValue));
                postp_maxSb.setText(formatter.format(maxValue));
            }
        });
        postp_rs.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // Only the released values update the trim range, converted to seconds; for
                // example 2000 and 4500 give min 2.0, max 4.5 and a length of 2.5.
                minCutTime= minValue.intValue()/1000f;
                maxCutTIme=maxValue.intValue()/1000f;
                playCutTime=maxCutTIme-minCutTime;
            }
        });

		signMatterAdapter.setOnItemClickListener(new SignMatterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (moveTv == null) return; // no first frame yet
				// 0 是时间 1 是日期
				if(position==0){
					isAddBj=true;
					bjType=1;
					sDateFormat = new SimpleDateFormat("HH:mm:ss");
					date = sDateFormat.format(new Date());
					moveTv.setText(date);
					moveTv.setVisibility(View.VISIBLE);
					// Restarting cTimer makes it refresh the label every second for the next five
					// minutes with the format just chosen.
					cTimer.cancel();
					cTimer.start();
				}else{
					isAddBj=true;
					bjType=0;
					sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					date = sDateFormat.format(new Date());
					moveTv.setText(date);
					moveTv.setVisibility(View.VISIBLE);
					cTimer.cancel();
					cTimer.start();
				}
			}
		});
		photoMatterAdapter.setOnItemClickListener(new PhotoMatterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				spec_xk_iv.setVisibility(View.VISIBLE);
				isAddXk=true;
				// Position 0 is the built-in frame backed by a file under APP_PATH. Other
				// positions map to xkList[position-1], and that image is fetched off the main
				// thread because downloadImg does blocking network I/O.
				if(position==0){
					Uri uri = Uri.parse("res://com.ixtato.paike/2130837688");
					spec_xk_iv.setImageURI(uri);
					xkPath=MyApplication.APP_PATH+"daxiang.png";
				}else{
					imgUrl=xkList.get(position-1);
					// xkPath is assigned by downloadImg on this worker thread, only once the file
					// is on disk or already cached. Until then it is null, so an export does not
					// draw the frame chosen before.
					xkPath=null;
					new Thread(){
						@Override
						public void run() {
							super.run();
							downloadImg(imgUrl);
						}
					}.start();
					// The preview loads straight from the list value while the download runs, so
					// the preview can show a frame before xkPath is ready for export.
					Uri uri = Uri.parse(xkList.get(position -1));
					spec_xk_iv.setImageURI(uri);
				}

			}
		});
		chartletMatterAdapter.setOnItemClickListener(new ChartletMatterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (moveIv == null) return; // no first frame yet
				moveIv.setVisibility(View.VISIBLE);
				isAddPic=true;
				// Position 0 is the built-in sticker; others are files Unzip extracted, taken from
				// ttList[position-1]. ttPath is what export draws, with spaces stripped.
				if(position==0){
					moveIv.setImageURI(Uri.parse("res://com.ixtato.paike/2130837861"));
					ttPath=MyApplication.APP_PATH+"jiangbei.png";
				}else{
					moveIv.setImageURI(Uri.parse("file://"+ttList.get(position-1)));
					ttPath=ttList.get(position-1).replaceAll(" ","");
				}
			}
		});

		music_name = (TextView) findViewById(R.id.music_name);
		choose_music = (Button) findViewById(R.id.choose_music);
		del_music = (Button) findViewById(R.id.del_music);
		currentVolumeBar = (SeekBar) findViewById(R.id.current_volume_seek);
		currentVolumeBar.setEnabled(false);
		originalVolumeBar = (SeekBar) findViewById(R.id.original_volume_seek);
		originalVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress maps to volume by dividing by 10; the preview plays at half of it per
				// channel, so progress 10 gives volume 1.0 sent to the mixer and 0.5 to the
				// player.
				originalVolume = (float) progress / 10;
				mPLVideoTextureView.setVolume(originalVolume / 2, originalVolume / 2);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		currentVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same mapping for the music track. The bar is enabled only once a track is chosen
				// in onActivityResult.
				currentVolume = (float) progress / 10;
				mAudioView.setVolume(currentVolume / 2, currentVolume / 2);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		});

		choose_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostProductionActivity.this, MusicLibActivity.class);
				// Request code 0x0b is the one onActivityResult checks for the chosen track.
				startActivityForResult(intent, 0x0b);
			}
		});
		del_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				music_name.setText("无音乐");
				del_music.setVisibility(View.GONE);
				mAudioView.stopPlayback();
				currentVolumeBar.setEnabled(false);
				// A null path makes editVideo and onResume treat the video as having no music.
				choose_musicPath = null;

			}
		});
		findViewById(R.id.single_img_next).setOnClickListener(this);
		videoUrl = getIntent().getStringExtra("url");
		videoInfo = VideoFormat.getVideoInfo(videoUrl);
		rotation=videoInfo.getRotation();
		// The range bar and the labels use this value as milliseconds. maxCutTIme divides it by
		// 1000 again in integer arithmetic, so 12500 gives 12 seconds, dropping the fraction.
		long videoDuration=videoInfo.getDuration()/1000L;
		postp_rs.setMaxValue(videoDuration);
		postp_rs.setGap(3.4f);
		maxCutTIme=videoDuration/1000L;
		playCutTime=maxCutTIme-minCutTime;
		postp_maxSb.setText(formatter.format(videoDuration));
		activityRetrofit = ActivityRetrofit.getInstance();
		production_edit_ll = (LinearLayout) findViewById(R.id.production_edit_ll);
		production_effect_ll = (LinearLayout) findViewById(R.id.production_effect_ll);
		production_gif_ll = (LinearLayout) findViewById(R.id.production_gif_ll);
		mPLVideoTextureView = (PLVideoView) findViewById(R.id.pl_videoview);
		mAudioView = (PLVideoView) findViewById(R.id.pl_audio);
		mAudioView.setLooping(true);
		mPLVideoTextureView.setDisplayAspectRatio(1);
		mPLVideoTextureView.setVideoPath(videoUrl);
		mPLVideoTextureView.start();
		mPLVideoTextureView.setLooping(true);

		post_radio_group = (RadioGroup) findViewById(R.id.post_radio_group);
		post_radio_edit = (RadioButton) findViewById(R.id.post_radio_edit);
		post_radio_music = (RadioButton) findViewById(R.id.post_radio_music);

		post_radio_group.setOnCheckedChangeListener(this);//RadioGroup控制编辑和音乐面板
		post_img_chartlet.setOnClickListener(this);
		post_img_photo.setOnClickListener(this);
		post_img_sign.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		bt_getgif.setOnClickListener(this);
		findViewById(R.id.single_img_finish).setOnClickListener(this);

		mPLVideoTextureView.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(PLMediaPlayer plMediaPlayer, int i, int i1) {
				//video render start
				if (i == 3){
					// Info code 3 is render start. The text and sticker views are created only
					// here, so moveTv and moveIv stay null until the first frame is drawn, and the
					// sign and chartlet listeners and their clear buttons do nothing before this
					// has run.
					RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams)spec_move_rl.getLayoutParams();
					layoutParams.width=pmWidth;
					layoutParams.height=pmHeight;
					Log.v("SpecAct","frist:"+pmWidth+","+pmHeight);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					spec_move_rl.setLayoutParams(layoutParams);

					moveTv = new MoveTextView(PostProductionActivity.this);
					moveTv.setTextSize(textSize);
					realSize = moveTv.getTextSize();
					moveTv.setTextColor(Color.rgb(255, 255, 255));
					moveTv.setParentWH(pmWidth, pmHeight);
					moveTv.setVisibility(View.INVISIBLE);
					spec_move_rl.addView(moveTv);

                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rl.width = imageW;
                    rl.height = imageW;
                    moveIv = new MoveImageView(PostProductionActivity.this);
                    moveIv.setLayoutParams(rl);
                    moveIv.setParentWH(pmWidth, pmHeight);
                    moveIv.setScaleType(ImageView.ScaleType.FIT_XY);
                    moveIv.setVisibility(View.INVISIBLE);
                    spec_move_rl.addView(moveIv);

					RelativeLayout.LayoutParams xlRl= (RelativeLayout.LayoutParams)spec_xk_iv.getLayoutParams();
					xlRl.width=pmWidth;
					xlRl.height=pmHeight;
					spec_xk_iv.setLayoutParams(xlRl);
					// The trim loop starts only after the first frame, when the player reports a
					// playback position.
					countDownTimer.start();
				}
				return false;
			}

		});

        // Refreshes the label text once a second for up to five minutes. It uses sDateFormat,
        // which the sign listener sets before starting the timer.
        cTimer = new CountDownTimer(300000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				date = sDateFormat.format(new Date());
				moveTv.setText(date);
			}

			@Override
			public void onFinish() {
			}
		};

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isEditVideo) {
			isOnStop = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stores the chosen track and loads it into the hidden audio player with looping. The same
		// path is reloaded in onResume.
		if (requestCode == 0x0b && resultCode == RESULT_OK) {
			music_name.setText(data.getStringExtra("name"));
			choose_musicPath = data.getStringExtra("path");
			del_music.setVisibility(View.VISIBLE);
			currentVolumeBar.setEnabled(true);
			mAudioView.setVideoPath(choose_musicPath);
			mAudioView.setLooping(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback resumes only when no render is in progress; editVideo and addMusic pause both
		// players before rendering.
		if (mPLVideoTextureView != null && !isEditVideo) {
			mPLVideoTextureView.start();
			mPLVideoTextureView.setLooping(true);
		}
		if (choose_musicPath != null && !isEditVideo) {
			mAudioView.setVideoPath(choose_musicPath);
			mAudioView.setLooping(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		countDownTimer.start();
		if (!isEditVideo) {
			if (isOnStop) {
				isOnStop = false;
				if (outFileByMusic != null) {
					Toast.makeText(getApplicationContext(), "处理完成,目标存储路径:" + outFileByMusic, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(PostProductionActivity.this, EditVideoActivity.class);
					intent.putExtra("videoPath", outFileByMusic);
					intent.putExtra("iid",iid);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(PostProductionActivity.this, EditVideoActivity.class);
					intent.putExtra("videoPath", outFile);
					intent.putExtra("iid",iid);
					startActivity(intent);
					finish();
				}
			}
		} else {
			isOnStop = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPLVideoTextureView.pause();
		if (mAudioView.isPlaying()) {
			mAudioView.stopPlayback();
		}
		countDownTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Players are nulled after stopping; the trim timer's null check on the player relies on
		// this.
		super.onDestroy();
		mPLVideoTextureView.stopPlayback();
		mPLVideoTextureView=null;
		mAudioView.stopPlayback();
		mAudioView=null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.post_radio_edit:
				setTabSelection(0);
				break;
			case R.id.post_radio_music:
				setTabSelection(1);
				break;
		}
	}

	/**
	 * Index 0 shows the edit panel and 1 the music panel. The selected tab gets the `bottom`
	 * drawable as its underline.
	 */
	private void setTabSelection(int index) {
		switch (index) {
			case 0:
				production_edit_ll.setVisibility(View.VISIBLE);
				production_effect_ll.setVisibility(View.GONE);
				post_radio_edit.setCompoundDrawables(null, null, null, bottom);
				post_radio_music.setCompoundDrawables(null, null, null, null);
				break;
			case 1:
				production_edit_ll.setVisibility(View.GONE);
				production_effect_ll.setVisibility(View.VISIBLE);
				post_radio_edit.setCompoundDrawables(null, null, null, null);
				post_radio_music.setCompoundDrawables(null, null, null, bottom);
				break;
		}
	}

	private void initAnimation() {
		// Show actions slide in from one full self height below or width to the right, and hide
		// actions slide out the same way; each takes 500 ms. The tab underline drawable is
		// prepared here with its intrinsic bounds so setCompoundDrawables can draw it.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);

		mShowRlAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowRlAction.setDuration(500);
		mHiddenRlAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenRlAction.setDuration(500);

		bottom = ContextCompat.getDrawable(this, R.drawable.bg_title);
		bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
	}

	/**
	 * Called with the current isShowGif. false opens the GIF panel and trim bar, disables export
	 * and starts the trim loop; true reverses all of that and stops the loop.
	 */
	private void changeGif(boolean isShow){
		if(!isShow){
			post_edit_rl.startAnimation(mHiddenAction);
			post_edit_rl.setVisibility(View.GONE);
			production_gif_ll.startAnimation(mShowAction);
			production_gif_ll.setVisibility(View.VISIBLE);
			postp_rs_ll.startAnimation(mShowRlAction);
			postp_rs_ll.setVisibility(View.VISIBLE);

			single_img_next.setClickable(false);
			single_img_next.setEnabled(false);

			bt_commit.setBackgroundResource(R.drawable.icon_gifcou);
			single_img_next.setBackgroundResource(R.drawable.icon_exportdis);
			countDownTimer.start();
		}else {
			production_gif_ll.startAnimation(mHiddenAction);
			production_gif_ll.setVisibility(View.GONE);
			post_edit_rl.startAnimation(mShowAction);
			post_edit_rl.setVisibility(View.VISIBLE);
			postp_rs_ll.startAnimation(mHiddenRlAction);
			postp_rs_ll.setVisibility(View.INVISIBLE);
			single_img_next.setClickable(true);
			single_img_next.setEnabled(true);
			bt_commit.setBackgroundResource(R.drawable.icon_gif);
			single_img_next.setBackgroundResource(R.drawable.icon_export);
			countDownTimer.cancel();
		}
		// Flips the mode flag after the panels change, so the next bt_commit click does the
		// opposite.
		isShowGif=isShowGif?false:true;
	}
	// 播放到截取结束位置时跳回截取开始位置
	CountDownTimer countDownTimer = new CountDownTimer(100000, 100) {
		@Override
		public void onTick(long millisUntilFinished) {
            // Every 100 ms, once playback passes the trim end (seconds to ms), the timer cancels,
            // seeks to the trim start and starts again. Restarting also renews its 100-second
            // span; for example with min 2.0 and max 4.5 a position of 4600 seeks back to 2000.
            float time= mPLVideoTextureView.getCurrentPosition();
			if(time>maxCutTIme*1000f){
				cancel();
                if(mPLVideoTextureView!=null) {
					long pos= (long) (minCutTime*1000f);
					mPLVideoTextureView.seekTo(pos);
					Log.v("playTime","pos:"+pos+";nowPos:"+mPLVideoTextureView.getCurrentPosition());
				}
				start();
			}
		}

		@Override
		public void onFinish() {
		}
	};
	/**
	 * //普通网络请求
	  */
	private void getMatter(final int stype, final String tag) {
		// The response is handled by stype. For 4, the first item's zip is downloaded and unzipped
		// on a new thread. For 3, frames with a non-empty img1 are appended to the two parallel
		// lists and shown. A non-zero code or a request error leaves the lists unchanged.
		activityRetrofit.getMatter(stype, tag, new NetInterface.NetStringListener() {
					@Override
					public void onResponse(String response) {
						PhotoMatterEntity matterEntity;
						if (stype == 4) {
							matterEntity = new Gson().fromJson(response, PhotoMatterEntity.class);
							if (matterEntity.getCode() == 0) {
								audioMatterList=matterEntity.getData();
								new Thread(){
									@Override
									public void run() {
										super.run();
										// Only the first entry's file is used. download returns 1
										// only if the whole body was written, and nothing is
										// posted otherwise.
										downloadResult=download(audioMatterList.get(0).getFile());
										if (downloadResult ==1){
											// Clearing before Unzip keeps ttList to the entries of
											// this archive alone.
											ttList.clear();
											Unzip(fileName,MyApplication.ZIP_PIC_PATH);
											// The adapter must be touched on the main thread, so
											// the result goes through the Handler instead of being
											// applied here.
											Message msg=new Message();
											msg.what=UNZIP_RESULT;
											handler.sendMessage(msg);
										}
									}
								}.start();
							}
						}else if(stype==3){
							matterEntity=new Gson().fromJson(response,PhotoMatterEntity.class);
							if(matterEntity.getCode()==0) {
								photoMatterList=matterEntity.getData();
								for(int i=0;i<photoMatterList.size();i++){
									// The frame pair is added only when img1 is present, keeping
									// xksList and xkList the same length and index-aligned.
									if(photoMatterList.get(i).getPhoto_frame().getImg1()!=null&&!"".equals(photoMatterList.get(i).getPhoto_frame().getImg1())){
										xksList.add(photoMatterList.get(i).getPhoto_frame().getImg1());
										xkList.add(photoMatterList.get(i).getPhoto_frame().getVideo1());
									}
								}
								photoMatterAdapter.addData(xksList);
								photoMatterAdapter.notifyDataSetChanged();
							}
						}else if(stype==2){
							AudioMatterEntity audioMatterEntity;
							audioMatterEntity=new Gson().fromJson(response,AudioMatterEntity.class);
							if(audioMatterEntity.getCode()==0) {

							}
						}
					}

					@Override
					public void onErrorResponse() {

					}
				});
	}
	/**
	 * Created on the main thread with the default Looper, so handleMessage runs there and may
	 * update the sticker adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what ==UNZIP_RESULT)
			{
				chartletMatterAdapter.addData(ttList);
				chartletMatterAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Result of the last zip download: 1 for success, 0 for failure.
	 */
	private int downloadResult;
	/**
	 * Downloads a frame image into ZIP_PATH and, when it is on disk, publishes its path in
	 * downloadXK and xkPath. An existing file of the same name is reused without writing, and any
	 * exception leaves xkPath as it was.
	 */
	private void downloadImg(String urlPath) {
		OutputStream os;
		InputStream is;
		try {
			URL url = new URL(urlPath);
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();
			conn.getContentLength();

			String dirName = MyApplication.ZIP_PATH;
			File file = new File(dirName);
			if (!file.exists()) {
				file.mkdir();
			}
			// File name is the last URL path segment with spaces removed; for example a path
			// ending in /img/red frame.png is saved as ZIP_PATH + "redframe.png". The result is
			// kept in the shared fileName field.
			fileName = dirName + new File(new URL(urlPath).getFile()).getName().replaceAll(" ","");
			File file1 = new File(fileName);
			if(!file1.exists()){
				byte[] bs = new byte[1024];
				int len;
				os = new FileOutputStream(fileName);
				while ((len = is.read(bs)) != -1) {
					os.write(bs, 0, len);
				}
				downloadXK=fileName;
				xkPath=downloadXK;
				os.close();
				is.close();
			}else{
				downloadXK=fileName;
				xkPath=downloadXK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Downloads the sticker archive into ZIP_PATH, first deleting any file with the same name so
	 * the copy is always fresh. It records the path in fileName for Unzip and returns 1 on success
	 * or 0 after any exception.
	 */
	private int download(String urlPath) {

        int iNetworkResult = 0;
		OutputStream os;
		InputStream is;
		try {
			URL url = new URL(urlPath);
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();
			conn.getContentLength();

			String dirName = MyApplication.ZIP_PATH;
			File file = new File(dirName);
			if (!file.exists()) {
				file.mkdir();
			}
			fileName = dirName + new File(new URL(urlPath).getFile()).getName().replaceAll(" ","");
			File file1 = new File(fileName);
			if(file1.exists()){
				file1.delete();
			}
			byte[] bs = new byte[1024];
			int len;
			os = new FileOutputStream(fileName);
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);

				}

				os.close();
				is.close();
			// Reached only after the loop hits end of stream and both streams close, so 1 means a
			// complete file.
			iNetworkResult = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iNetworkResult;
	}
	/**
	 * Extracts each entry under targetDir with spaces removed from its name, creating parent
	 * folders. It appends each fully written path to ttList, and an error on one entry is logged
	 * while the loop goes on to the next.
	 */
	private static void Unzip(String zipFile, String targetDir) {
		int BUFFER = 4096; //这里缓冲区我们使用4KB，
		String strEntry = null; //保存每个zip的条目名称

		try {
			BufferedOutputStream dest = null; //缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			// Canonical form of the target folder with a trailing separator. It is the prefix
			// every extracted path must keep.
			String basePath = new File(targetDir).getCanonicalPath() + File.separator;
			ZipEntry entry; //每个zip条目的实例
			while((entry = zis.getNextEntry()) != null) {
				try {
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					// Built by plain concatenation, so targetDir is expected to end with a
					// separator for the prefix check below to match.
					String filePath=targetDir+strEntry.replaceAll(" ","");
					File entryFile = new File(filePath);
					// Entries whose resolved path leaves targetDir, for example through ..
					// segments, are skipped and never written.
					if (!entryFile.getCanonicalPath().startsWith(basePath)) {
						continue;
					}
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					// Added only after the entry's data was copied, so the sticker list lists only
					// extracted files.
					ttList.add(filePath);
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.single_img_finish:
				finish();
				break;
			case R.id.bt_commit:
				// 开启Gif模式
				changeGif(isShowGif);
				break;

			case R.id.single_img_next:
				editVideo();
				break;
			case R.id.post_img_sign:
				isAddBj=false;
				if (moveTv != null) moveTv.setVisibility(View.INVISIBLE);
				break;
			case R.id.post_img_chartlet:
				isAddPic=false;
				if (moveIv != null) moveIv.setVisibility(View.INVISIBLE);
				break;
			case R.id.post_img_photo:
				isAddXk=false;
				spec_xk_iv.setVisibility(View.INVISIBLE);
				break;
			case R.id.bt_getgif:
				getGIF();
				break;

		}
	}

	//编辑视频
	private void editVideo() {
		// The dialog is created up front but shown only on the render path below.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在处理视频...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		//没有叠加图片
		if (isAddPic==false && isAddBj ==false&&isAddXk==false) {
			//没有选择背景音乐
			if (choose_musicPath == null) {
				// No overlay and no music: the source file is passed on unchanged and nothing is
				// rendered.
				Intent intent = new Intent(PostProductionActivity.this, EditVideoActivity.class);
				intent.putExtra("videoPath", videoUrl);
				intent.putExtra("iid",iid);
				startActivity(intent);
				finish();
			}else{
				// With music only, the source goes straight to mixing, skipping the overlay
				// render.
				addMusic(videoUrl);
			}
		}else{
			int vw;
			int vh;
			// Rotation 90 or 270 means the displayed frame is the stored frame turned, so width
			// and height swap to match the preview's orientation.
			if(rotation==90||rotation==270){
				vw=videoInfo.getHeight();
				vh=videoInfo.getWidth();
			}else{
				vh=videoInfo.getHeight();
				vw=videoInfo.getWidth();
			}
			// Sticker edge in video pixels, computed in integer math before widening; for example
			// 200 * 1920 / 1080 = 355.
			float picSize =imageW*vw/ spec_move_rl.getWidth();
			EpVideo epVideo = new EpVideo(videoUrl);
			if (isAddPic) {
			   // Preview position is scaled by video width over preview width; for example x 540
			   // in a 1080-wide box with vw 1920 gives 960.
			   int x = (int) (moveIv.getX() / spec_move_rl.getWidth() * vw);
			   int y = (int) (moveIv.getY() / spec_move_rl.getHeight() * vh);
				epVideo.addDraw(new EpDraw(ttPath, x,y, picSize, picSize, false));
			}
			// The frame covers the whole displayed video. isXkRotation flips once for a 90 or 270
			// rotation and once for a stored width smaller than its height, so transpose is set
			// when exactly one holds: 1920x1080 at 90 gets it, and 1080x1920 at 90 does not.
			if(isAddXk){
				float w=videoInfo.getWidth();
				float h=videoInfo.getHeight();
				 boolean isXkRotation=false;
				if(videoInfo.getRotation()==90||videoInfo.getRotation()==270){
					 w=videoInfo.getHeight();
					 h=videoInfo.getWidth();
                    if(isXkRotation==false){
                        isXkRotation=true;
                    }else{
                        isXkRotation=false;
                    }
                }
                if(videoInfo.getWidth()<videoInfo.getHeight()){
                    if(isXkRotation==false){
                        isXkRotation=true;
                    }else{
                        isXkRotation=false;
                    }
                }
                EpDraw epDraw= new EpDraw(xkPath, 0, 0, w, h, false);
                if(isXkRotation){
                    epDraw.setPicFilter("transpose=1");
                }
				epVideo.addDraw(epDraw);
			}
			if (isAddBj) {
					// Same box-to-video scaling as the sticker. The font size is scaled by the
					// same width ratio; for example 51 * 1920 / 1080 is about 90.7.
					int x = (int) (moveTv.getX() / spec_move_rl.getWidth() * vw);
					int y = (int) (moveTv.getY() / spec_move_rl.getHeight() * vh);
					float tureSize = realSize * vw / spec_move_rl.getWidth();
				// bjType 0 burns the date text as it reads now; 1 hands the type to addTime with
				// no fixed text.
				if(bjType==0){
					epVideo.addText(x, y, tureSize, "white", MyApplication.APP_PATH + "msyh.ttf", moveTv.getText().toString());
				}else{
					epVideo.addTime(x, y, tureSize, "white", MyApplication.APP_PATH + "msyh.ttf",bjType);
				}
			}
			long timestamp=new Date().getTime();
			String timestampS=""+timestamp;
			// Millisecond timestamp keeps each output name distinct, for example edit-<millis>.mp4
			// under VIDEO_PATH.
			outFile = MyApplication.VIDEO_PATH+String.format("edit-%s.mp4",timestampS);
			EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outFile);
			progressDialog.show();
			mPLVideoTextureView.pause();
			mAudioView.pause();
			// Set before exec so onResume will not restart playback and onStop records isOnStop
			// during the render.
			isEditVideo = true;
			epEditor.exec(epVideo, outputOption, new OnEditorListener() {
				@Override
				public void onSuccess() {
					progressDialog.dismiss();
					// Music, when chosen, is mixed into the rendered file, and addMusic then owns
					// the flags and navigation.
					if (choose_musicPath != null) {
						addMusic(outFile);
					} else {
						isEditVideo = false;
						if (!isOnStop) {
							Intent intent = new Intent(PostProductionActivity.this, EditVideoActivity.class);
							intent.putExtra("videoPath", outFile);
							intent.putExtra("iid",iid);
							startActivity(intent);
							finish();
						}
					}
				}
				@Override
				public void onFailure() {
					progressDialog.dismiss();
					// On failure both flags reset so a later onRestart does not forward a missing
					// file.
					isEditVideo = false;
					isOnStop = false;
					Toast.makeText(PostProductionActivity.this, "编辑失败", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	//添加背景音频
	private void addMusic(String videoPath) {
		// Mixes the track chosen in choose_musicPath into videoPath, using originalVolume for the
		// video's own sound and currentVolume for the track. It follows the same flag protocol as
		// editVideo: navigate on success unless the screen is stopped.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在添加背景音乐...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		mPLVideoTextureView.pause();
		mAudioView.pause();
		isEditVideo = true;
		long timestamp=new Date().getTime();
		String timestampS=""+timestamp;
		outFileByMusic = MyApplication.VIDEO_PATH+String.format("addmusic-%s.mp4",timestampS);
		EpEditor epEditor = new EpEditor(this);
		// Output goes to a new timestamped addmusic file whose path onRestart also reads.
		epEditor.music(videoPath, choose_musicPath, outFileByMusic, originalVolume, currentVolume, new OnEditorListener() {
			@Override
			public void onSuccess() {
				progressDialog.dismiss();
				// isEditVideo is cleared before the isOnStop check, so a stopped screen finds a
				// finished render in onRestart and forwards it.
				isEditVideo = false;
				if (!isOnStop) {
					Toast.makeText(getApplicationContext(), "处理完成,目标存储路径:" + outFileByMusic, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(PostProductionActivity.this, EditVideoActivity.class);
					intent.putExtra("videoPath", outFileByMusic);
					intent.putExtra("iid",iid);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				isEditVideo = false;
				isOnStop = false;
				Toast.makeText(getApplicationContext(), "添加背景音乐失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	private String outFileByGif;
	/**
	 * Renders the trimmed range with the same overlays as editVideo into a GIF and, on success,
	 * offers it for sharing. Ranges longer than three seconds are rejected with a toast before any
	 * work starts.
	 */
	private void getGIF() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在处理");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		int vw;
		int vh;
		if(rotation==90||rotation==270){
			vw=videoInfo.getHeight();
			vh=videoInfo.getWidth();
		}else{
			vh=videoInfo.getHeight();
			vw=videoInfo.getWidth();
		}
		float picSize =imageW*vw/ spec_move_rl.getWidth();
		EpVideo epVideo = new EpVideo(videoUrl);
		// playCutTime is the released range length in seconds, and the whole video counts until
		// the bar is first released.
		if(playCutTime<=3f){
            // clip takes the start and the length; for example min 2.0 and max 4.5 give clip(2.0,
            // 2.5).
            epVideo.clip(minCutTime,playCutTime);
            if (isAddPic) {
                int x = (int) (moveIv.getX() / spec_move_rl.getWidth() * vw);
                int y = (int) (moveIv.getY() / spec_move_rl.getHeight() * vh);
                epVideo.addDraw(new EpDraw(ttPath, x,y, picSize, picSize, false));
            }
            if(isAddXk){
                float w=videoInfo.getWidth();
                float h=videoInfo.getHeight();
                boolean isXkRotation=false;
                if(videoInfo.getRotation()==90||videoInfo.getRotation()==270){
                    w=videoInfo.getHeight();
                    h=videoInfo.getWidth();
                    if(isXkRotation==false){
                        isXkRotation=true;
                    }else{
                        isXkRotation=false;
                    }
                }
                if(videoInfo.getWidth()<videoInfo.getHeight()){
                    if(isXkRotation==false){
                        isXkRotation=true;
                    }else{
                        isXkRotation=false;
                    }
                }
                EpDraw epDraw= new EpDraw(xkPath, 0, 0, w, h, false);
                if(isXkRotation){
                    epDraw.setPicFilter("transpose=1");
                }
                epVideo.addDraw(epDraw);
            }
            if (isAddBj) {
                int x = (int) (moveTv.getX() / spec_move_rl.getWidth() * vw);
                int y = (int) (moveTv.getY() / spec_move_rl.getHeight() * vh);
                float tureSize = realSize * vw / spec_move_rl.getWidth();
                if(bjType==0){
					epVideo.addText(x, y, tureSize, "white", MyApplication.APP_PATH + "msyh.ttf", moveTv.getText().toString());
                }else{
					epVideo.addTime(x, y, tureSize, "white", MyApplication.APP_PATH + "msyh.ttf",bjType);
                }
            }
            long timestamp=new Date().getTime();
            String timestampS=""+timestamp;
            outFileByGif = MyApplication.VIDEO_PATH+String.format("gif-%s.gif",timestampS);
			EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outFileByGif);
			// GIF output uses 7 frames per second with the bit rate and format set for the gif
			// container.
			outputOption.frameRate=7;
			outputOption.bitRate=3;
			outputOption.outFormat="gif";
			progressDialog.show();
			epEditor.exec(epVideo, outputOption, new OnEditorListener() {
				@Override
				public void onSuccess() {
					progressDialog.dismiss();
					//通过微信分享GIF
					ShareMethod method = new ShareMethod();
					// Sharing needs a connection and the Wechat platform app; either missing shows
					// a toast, and the GIF stays at outFileByGif.
					if (NetWorkUtils.isNetworkAvailable(PostProductionActivity.this)) {
						if (ShareMethod.isWeiXinInstalled(PostProductionActivity.this)) {
							Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
							method.shareGIF(PostProductionActivity.this, weixin.getName(), outFileByGif);

						} else {
							Toast.makeText(PostProductionActivity.this, "该手机未安装微信",Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(PostProductionActivity.this, "网络不给力，请检查网络设置",Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure() {
					progressDialog.dismiss();
				}
			});
		}else{
			// The dialog was never shown on this branch, so only the toast appears.
			Toast.makeText(PostProductionActivity.this, "GIF图片不能大于3秒，请重新选择", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}

}
