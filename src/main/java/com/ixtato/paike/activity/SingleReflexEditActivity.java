/*
 * Lets the user trim, rotate, crop and caption one or more video clips, then renders them with
 * EpEditor into one mp4 and hands the result to PostProductionActivity. Each clip path from the
 * intent becomes a VideoPath whose VideosEdit holds that clip's edit state: time range, rotations,
 * caption view and crop view. nowChoose selects the clip shown in the player, and the editing
 * buttons act on that clip. Overlay views are created lazily when the player reports its first
 * rendered frame, and composeVideo scales their on-screen geometry to the source frame size. The
 * flags isEditVideo and isOnStop tie the background render to the lifecycle, so the next screen
 * opens either from the success callback or on the next restart.
 */
package com.ixtato.paike.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.ixtato.paike.MyVideoCodec.VideoMerge;
import com.ixtato.paike.R;
import com.ixtato.paike.Video.VideoFormat;
import com.ixtato.paike.Video.VideoHelper;
import com.ixtato.paike.Video.VideoPath;
import com.ixtato.paike.Video.VideosEdit;
import com.ixtato.paike.adapter.MySingleQuickAdapter;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.view.CropView;
import com.ixtato.paike.view.MoveTextView;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The activity is its own click listener; onClick dispatches on the view id of every button wired
 * in initView.
 */
public class SingleReflexEditActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView single_text_rota;
    private TextView single_text_addtext;
    private PLVideoTextureView mPLVideoTextureView;
    private EditText single_edit;

    private TextView minSb, maxSb;
    private CrystalRangeSeekbar rangeSeekbar;

    /**
     * Caption size in sp, applied to new caption views and cycled by the size button. It is one
     * value for the whole activity, while each clip keeps its own pixel size in VideosEdit for
     * rendering.
     */
    private int textSize = 8;
    private RelativeLayout single_rl_title;
    private RelativeLayout single_rl_move;
    /**
     * Parallel arrays indexed by the same color index: colorS holds the name stored for rendering
     * and colorI the resource shown on screen. Both must keep the same seven entries in the same
     * order to match the wrap after index 6 in onClick.
     */
    private String[] colorS = {"White", "Red", "Black", "Blue", "Yellow", "Green", "Orange"};
    private int[] colorI = {R.color.White, R.color.Red, R.color.Black, R.color.Blue, R.color.Yellow
            , R.color.Green, R.color.Orange};
    private Button single_bt_confirm, single_bt_color, single_bt_font, single_bt_size;

    private ArrayList<VideoPath> videoList;

    /**
     * True while a render started by composeVideo is running. onResume then keeps the player
     * paused, and onRestart uses it to decide what isOnStop means.
     */
    private boolean isEditVideo = false;

    /**
     * Scratch copies of the current clip's rotations. addVideoPath and the rotate button write
     * them, but later code reads the values stored in each VideosEdit, not these fields.
     */
    private int rotation = 0, playRotation = 0;
    /**
     * Created on the main thread without a looper argument, so messages are handled on the UI
     * thread. Message 1 is posted 500 ms after a rotation to refit the current clip's overlays to
     * the rotated player; if the clip has no crop view yet, it does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (videoList.get(nowChoose).getVideosEdit().getCropView() == null) {
                        break;
                    }
                    changeSizeCrop();
                    videoList.get(nowChoose).getVideosEdit().getCropView().setVisibility(View.VISIBLE);
                    videoList.get(nowChoose).getVideosEdit().getCropView().setCropRate(3);
                    break;
            }
        }
    };
    /**
     * Index into videoList of the clip in the player. The drag listener in initRecycler keeps it
     * pointing at the same clip after the thumbnails are reordered.
     */
    private int nowChoose = 0;
    /**
     * Recorded at drag start: whether the dragged item is the current clip, and the index it
     * started from; onItemDragEnd uses both.
     */
    private boolean isNowPlay = false;
    private int startDrag = 0;

    /**
     * Formats seekbar values as elapsed time. A Number passed to format is read as milliseconds,
     * e.g. 65000 gives "01:05.0".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.S");
    {
        // Using UTC keeps a zone offset from leaking into the formatted minutes, which would
        // happen in zones offset by a fraction of an hour.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * The most recently built caption view, read by its global layout listener; the caption of
     * each clip is kept in its VideosEdit.
     */
    private MoveTextView moveTv;
    private EpEditor epEditor;
    /**
     * Metadata rotation of the clip being added; only addVideoPath reads it.
     */
    private int videoRoatation;
    /**
     * Output path of the current render. composeVideo sets it, and both the success callbacks and
     * onRestart read it.
     */
    private String outFile;
    private MyApplication myApp;
    /**
     * Taken from the intent and passed through unchanged to PostProductionActivity.
     */
    private String iid;
    private boolean isPause;
    /**
     * Set when the activity stops during a render, so the success callback does not open the next
     * screen while hidden; onRestart opens it instead.
     */
    private boolean isOnStop = false;
    /**
     * Returning "" drops an insert that is exactly one space or one newline; returning null
     * accepts the input as typed. Longer inserts containing spaces or newlines pass here, and
     * onTextChanged strips newlines afterwards through stringFilter.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (source.toString().equals(" ") || source.toString().contentEquals("\n"))
                // 阻止收入空格和回车符
                return "";
            return null;
        }
    };
    /**
     * List of configured EpVideo objects, rebuilt on each multi-clip render and handed to
     * VideoMerge.
     */
    private ArrayList<EpVideo> pathList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_reflex_edit);
        myApp = (MyApplication) getApplication();
        myApp.addActivityList(this);
        initData();
        initView();
        clickItem(0);
    }

    /**
     * Reads "iid" and the "datas" path list from the intent and builds one VideoPath per path, in
     * list order. The list extra must be present.
     */
    private void initData() {
        videoList = new ArrayList<>();
        iid = getIntent().getStringExtra("iid");
        ArrayList<String> paths = getIntent().getStringArrayListExtra("datas");
        for (int i = 0; i < paths.size(); i++) {
            addVideoPath(paths.get(i));
        }
    }

    /**
     * Wires the buttons, the caption input, the player and the range seekbar. Overlay views are
     * not built here but in onInfo, where the player's width and height are read.
     */
    private void initView() {
        epEditor = new EpEditor(this);
        initRecycler();
        single_text_rota = (TextView) findViewById(R.id.single_text_rota);
        single_text_addtext = (TextView) findViewById(R.id.single_text_addtext);
        single_bt_confirm = (Button) findViewById(R.id.single_bt_confirm);
        single_edit = (EditText) findViewById(R.id.single_edit);
        single_rl_title = (RelativeLayout) findViewById(R.id.single_rl_title);
        single_rl_move = (RelativeLayout) findViewById(R.id.single_rl_move);
        mPLVideoTextureView = (PLVideoTextureView) findViewById(R.id.PLVideoTextureView);
        single_bt_color = (Button) findViewById(R.id.single_bt_color);
        single_bt_font = (Button) findViewById(R.id.single_bt_font);
        single_bt_size = (Button) findViewById(R.id.single_bt_size);
        mPLVideoTextureView.setDisplayAspectRatio(1);
        findViewById(R.id.single_img_finish).setOnClickListener(this);
        findViewById(R.id.single_img_next).setOnClickListener(this);
        single_text_rota.setOnClickListener(this);
        single_text_addtext.setOnClickListener(this);
        single_bt_confirm.setOnClickListener(this);
        single_bt_size.setOnClickListener(this);
        single_bt_font.setOnClickListener(this);
        single_bt_color.setOnClickListener(this);
        // Applies the space and newline filter before the text watcher runs, so those single
        // characters never reach the caption.
        single_edit.setFilters(new InputFilter[]{filter});
        single_edit.addTextChangedListener(new TextWatcher() {
            private int cou = 0;
            int selectionEnd = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Cleans the caption on every change: it trims the text, removes the characters
            // matched by stringFilter and isEmoji, and writes the result back only when it
            // differs. The second onTextChanged, triggered by setText, therefore finds nothing to
            // change and stops. The cursor is then moved to the end, and the cleaned text is
            // mirrored onto the current clip's caption view.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cou = before + count;
                String editable = single_edit.getText().toString().trim();
                String str = stringFilter(editable);
                str = isEmoji(str);
                if (!editable.equals(str)) {
                    single_edit.setText(str);
                }
                single_edit.setSelection(single_edit.length());
                cou = single_edit.length();
                //同步到视频上显示的文字

                if (videoList.get(nowChoose).getVideosEdit().getMoveTextView() != null) {
                    videoList.get(nowChoose).getVideosEdit().getMoveTextView().setText(str);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        single_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Enter key events, so pressing Enter triggers no editor
                // action; other actions fall through.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        mPLVideoTextureView.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
                switch (what) {
                    // On the first rendered frame, overlays are hidden for every clip, then
                    // created or shown for the current one and sized to the player's width and
                    // height.
                    case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        hideAllCropView();
                        VideosEdit videosEdit = videoList.get(nowChoose).getVideosEdit();
                        // First visit to this clip: builds a white, one-line caption inside a
                        // container the size of the player, so the caption's coordinates are
                        // relative to the video area. The container and the caption's pixel text
                        // size are stored in VideosEdit, where composeVideo reads them.
                        if (videosEdit.getMoveTextView() == null) {
                            moveTv = new MoveTextView(SingleReflexEditActivity.this);
                            moveTv.setTextSize(textSize);
                            moveTv.setLines(1);
                            moveTv.setTextColor(Color.rgb(255, 255, 255));
                            moveTv.setParentWH(mPLVideoTextureView.getWidth(), mPLVideoTextureView.getHeight());
                            moveTv.setVisibility(View.GONE);
                            ViewTreeObserver vto2 = moveTv.getViewTreeObserver();
                            // When a layout pass puts the caption's right edge at or beyond the
                            // player width, the last character is removed from the input. That
                            // text change updates the caption and triggers another layout,
                            // repeating until the caption fits.
                            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int right = moveTv.getRight();
                                    if (right >= mPLVideoTextureView.getWidth()) {
                                        String con = single_edit.getText().toString();
                                        con = con.substring(0, con.length() - 1);
                                        single_edit.setText(con);
                                    }
                                }
                            });
                            RelativeLayout relativeLayout = new RelativeLayout(SingleReflexEditActivity.this);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.width = mPLVideoTextureView.getWidth();
                            layoutParams.height = mPLVideoTextureView.getHeight();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            relativeLayout.setLayoutParams(layoutParams);
                            relativeLayout.addView(moveTv);
                            single_rl_move.addView(relativeLayout);
                            videosEdit.setRelativeLayout(relativeLayout);
                            videosEdit.setMoveTextView(moveTv);
                            videosEdit.setTextSize(moveTv.getTextSize());
                        } else {
                            videosEdit.getMoveTextView().setVisibility(View.VISIBLE);
                        }
                        // Three cases. With no crop view yet, one is created. An existing crop
                        // view belonging to the clip now playing (its path equals the player's
                        // data source) is just shown again. Otherwise a new crop view replaces the
                        // stored reference.
                        if (videosEdit.getCropView() == null) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.width = mPLVideoTextureView.getWidth();
                            layoutParams.height = mPLVideoTextureView.getHeight();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            CropView cropView = new CropView(SingleReflexEditActivity.this, 3);
                            cropView.setLayoutParams(layoutParams);
                            cropView.setShowClipFrame(true);
                            single_rl_move.addView(cropView);
                            videosEdit = videoList.get(nowChoose).getVideosEdit();
                            videosEdit.setCropView(cropView);
                            videosEdit.setPosition(nowChoose);
                        } else if (videoList.get(nowChoose).getVideoPath().equals(plMediaPlayer.getDataSource())) {
                            videosEdit.getCropView().setVisibility(View.VISIBLE);
                            videosEdit.getCropView().setShowClipFrame(true);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.width = mPLVideoTextureView.getWidth();
                            layoutParams.height = mPLVideoTextureView.getHeight();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            CropView cropView = new CropView(SingleReflexEditActivity.this, 3);
                            cropView.setLayoutParams(layoutParams);
                            cropView.setShowClipFrame(true);
                            single_rl_move.addView(cropView);
                            videosEdit = videoList.get(nowChoose).getVideosEdit();
                            videosEdit.setCropView(cropView);
                            videosEdit.setPosition(nowChoose);
                        }
                        break;
                }
                return false;
            }
        });

        rangeSeekbar = (CrystalRangeSeekbar) findViewById(R.id.rangeSeekbar);
        minSb = (TextView) findViewById(R.id.minSb);
        maxSb = (TextView) findViewById(R.id.maxSb);
        // Live thumb movement only updates the time labels; the chosen range is stored in
        // finalValue when the user releases the thumb.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                minSb.setText(formatter.format(minValue));
                maxSb.setText(formatter.format(maxValue));
            }
        });
        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // Saves the range into whichever clip is current at release time.
                videoList.get(nowChoose).getVideosEdit().setStartTime(minValue.floatValue());
                videoList.get(nowChoose).getVideosEdit().setEndTime(maxValue.floatValue());
            }
        });
    }

    /**
     * Builds the VideoPath for one clip, named by the text after the last "/" and carrying a
     * thumbnail and the metadata. Rotations start at 360 minus the metadata rotation, e.g.
     * metadata 90 gives rotation and playRotation 270, while 0 gives 0. The end time starts at
     * getDuration()/1000.
     */
    private void addVideoPath(String url) {
        String videoName = url.substring(url.lastIndexOf("/") + 1);
        VideoPath videoPath = new VideoPath(0, videoName, url);
        videoPath.setVideoImage(VideoHelper.createVideoThumbnail(url));
        VideoFormat.VideoInfo videoInfo = VideoFormat.getVideoInfo(url);
        videoPath.setVideoInfo(videoInfo);
        videoRoatation = videoInfo.getRotation();
        if (videoRoatation > 0) {
            playRotation = 360 - videoInfo.getRotation();
            rotation = 360 - videoInfo.getRotation();
        } else {
            rotation = 0;
            playRotation = 0;
        }
        VideosEdit videosEdit = new VideosEdit(url, null);
        // The metadata rotation is stored alongside the two derived values, so composeVideo can
        // add it back when computing the output rotation.
        videosEdit.setR(videoRoatation, rotation, playRotation);
        videosEdit.setStartTime(0);
        videosEdit.setEndTime(videoInfo.getDuration() / 1000);
        videoPath.setVideosEdit(videosEdit);
        videoList.add(videoPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回上一页
            case R.id.single_img_finish:
                finish();
                break;
            case R.id.single_img_next:
                composeVideo();
                break;
            //切换文字颜色
            case R.id.single_bt_color:
                // Cycles the color index 0→1→…→6→0 and applies it to the caption, the stored color
                // name and the input box. It needs the clip's caption view, which exists once the
                // clip has rendered.
                int cc = videoList.get(nowChoose).getVideosEdit().getChooseTextColor() + 1;
                if (cc > 6) {
                    cc = 0;
                }
                videoList.get(nowChoose).getVideosEdit().getMoveTextView().setTextColor(ContextCompat.getColor(getApplicationContext(), colorI[cc]));
                videoList.get(nowChoose).getVideosEdit().setChooseTextColor(cc);
                videoList.get(nowChoose).getVideosEdit().setTextColor(colorS[cc]);
                single_edit.setTextColor(ContextCompat.getColor(getApplicationContext(), colorI[cc]));
                break;
            //切换文字大小
            case R.id.single_bt_size:
                // textSize cycles 8→16→24→8 sp. VideosEdit keeps the caption's resulting size in
                // pixels, which composeVideo scales.
                textSize = textSize + 8;
                if (textSize > 24) {
                    textSize = 8;
                }
                single_edit.setTextSize(textSize);
                videoList.get(nowChoose).getVideosEdit().getMoveTextView().setTextSize(textSize);
                videoList.get(nowChoose).getVideosEdit().setTextSize(videoList.get(nowChoose).getVideosEdit().getMoveTextView().getTextSize());
                break;
            //确定编辑
            case R.id.single_bt_confirm:
                // Closing the caption panel shows the crop frame again, undoing what the add-text
                // button hid.
                videoList.get(nowChoose).getVideosEdit().getCropView().setVisibility(View.VISIBLE);
                single_rl_title.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard, which the text panel had open, so the caption panel
                // closes.
                imm.hideSoftInputFromWindow(single_edit.getWindowToken(), 0);
                break;
            //旋转视频角度
            case R.id.single_text_rota:
                // Each tap adds 90° to both stored rotations, with 270 wrapping to 0, e.g.
                // 180→270→0→90. The player shows playRotation at once. A background thread waits
                // 500 ms and then posts message 1, so changeSizeCrop reads the player size after
                // the orientation change.
                single_rl_title.setVisibility(View.GONE);
                rotation = videoList.get(nowChoose).getVideosEdit().getRotation();
                playRotation = videoList.get(nowChoose).getVideosEdit().getPlayRotation();
                if (rotation == 270) {
                    rotation = 0;
                } else {
                    rotation = rotation + 90;
                }
                if (playRotation == 270) {
                    playRotation = 0;
                } else {
                    playRotation = playRotation + 90;
                }
                videoList.get(nowChoose).getVideosEdit().setRotation(rotation);
                videoList.get(nowChoose).getVideosEdit().setPlayRotation(playRotation);
                mPLVideoTextureView.setDisplayOrientation(playRotation);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            handler.sendEmptyMessage(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            //添加文字
            case R.id.single_text_addtext:
                // Opening the caption panel hides the crop frame while the caption is edited and
                // loads the caption's current text into the input box. Nothing happens until the
                // clip's overlays exist.
                if (videoList.get(nowChoose).getVideosEdit().getCropView() != null) {
                    single_rl_title.setVisibility(View.VISIBLE);
                    videoList.get(nowChoose).getVideosEdit().getCropView().setVisibility(View.GONE);
                    videoList.get(nowChoose).getVideosEdit().getMoveTextView().setVisibility(View.VISIBLE);
                    single_edit.setText(videoList.get(nowChoose).getVideosEdit().getMoveTextView().getText());
                }
                break;
        }
    }

    /**
     * Horizontal strip of clip thumbnails built over videoList, with drag-to-reorder and
     * tap-to-select.
     */
    private void initRecycler() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.single_recycler);
        final MySingleQuickAdapter mySingleQuickAdapter = new MySingleQuickAdapter(R.layout.single_adapter_item, videoList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mySingleQuickAdapter);
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mySingleQuickAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        mySingleQuickAdapter.enableDragItem(itemTouchHelper);
        mySingleQuickAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {//开始拖动
                if (pos == nowChoose) {
                    isNowPlay = true;
                    startDrag = pos;
                } else {
                    isNowPlay = false;
                    startDrag = pos;
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {//拖动时

            }

            // Keeps nowChoose on the same clip after a move. If the current clip was dragged,
            // nowChoose takes its drop index. If another clip moved from before it to at or after
            // it, nowChoose drops by one, e.g. nowChoose 2 with a drag from 0 to 3 gives 1. A move
            // from after it to at or before it adds one.
            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {//拖动结束
                if (isNowPlay) {
                    nowChoose = pos;
                } else if (startDrag < nowChoose && pos >= nowChoose) {
                    nowChoose = nowChoose - 1;
                } else if (startDrag > nowChoose && pos <= nowChoose) {
                    nowChoose = nowChoose + 1;
                }
            }
        });
        mRecyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                clickItem(i);
                mySingleQuickAdapter.setClickposition(i);
                mySingleQuickAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

            }
        });
    }

    /**
     * Loads clip i into the player with its stored orientation, loops it, and makes it current. It
     * then sets up the range seekbar: bounds 0 to getDuration()/1000, thumbs at the stored start
     * and end (the end falls back to that bound when 0), and the span clamped to 20*1000. The
     * clamped values are written back into VideosEdit.
     */
    private void clickItem(int i) {
        mPLVideoTextureView.setDisplayOrientation(videoList.get(i).getVideosEdit().getPlayRotation());
        mPLVideoTextureView.setVideoPath(videoList.get(i).getVideoPath());
        mPLVideoTextureView.start();
        mPLVideoTextureView.setLooping(true);
        nowChoose = i;

        //进度条
        single_rl_title.setVisibility(View.GONE);
        float duration = videoList.get(i).getVideoInfo().getDuration() / 1000;
        Log.v("duration", "duration:" + duration);
        rangeSeekbar.setMinValue(0);
        rangeSeekbar.setMaxValue(duration);
        // The gap passed to setGap is 5050/duration*100, e.g. a duration of 10100 gives 50.
        float gap = (5050 / duration) * 100;
        Log.v("duration", "gap:" + gap);
        float start = 0;
        if (videoList.get(i).getVideosEdit().getStartTime() == 0) {
            start = 0;
        } else {
            start = videoList.get(i).getVideosEdit().getStartTime();
        }
        if (videoList.get(i).getVideosEdit().getEndTime() != 0) {
            duration = videoList.get(i).getVideosEdit().getEndTime();
        }
        // Clamps the selected span, e.g. start 1000 and end 30000 give end 21000.
        if ((duration - start) > 20 * 1000) {
            duration = start + 20 * 1000;
        }
        videoList.get(i).getVideosEdit().setStartTime(start);
        videoList.get(i).getVideosEdit().setEndTime(duration);
        rangeSeekbar.setMinStartValue(start);
        rangeSeekbar.setMaxStartValue(duration);
        rangeSeekbar.apply();
        rangeSeekbar.setGap(gap);
        minSb.setText(formatter.format(start));
        maxSb.setText(formatter.format(duration));
    }

    /**
     * Hides the crop frames and captions of every clip, so that afterwards only the current clip's
     * overlays are visible.
     */
    private void hideAllCropView() {
        for (VideoPath ve : videoList) {
            if (ve.getVideosEdit().getCropView() != null) {
                ve.getVideosEdit().getCropView().setVisibility(View.GONE);
                ve.getVideosEdit().getCropView().setShowClipFrame(false);
            }
            if (ve.getVideosEdit().getMoveTextView() != null) {
                ve.getVideosEdit().getMoveTextView().setVisibility(View.GONE);
            }
        }
    }

    //旋转视频后改变剪裁框大小
    private void changeSizeCrop() {
        // Refits the current clip's caption container and crop view to the player's present size,
        // tells the caption its new bounds, and resets the crop frame. It needs both the caption
        // view and the crop view; the handler checks only the crop view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = mPLVideoTextureView.getWidth();
        layoutParams.height = mPLVideoTextureView.getHeight();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoList.get(nowChoose).getVideosEdit().getMoveTextView().setParentWH(mPLVideoTextureView.getWidth(), mPLVideoTextureView.getHeight());
        videoList.get(nowChoose).getVideosEdit().getRelativeLayout().setLayoutParams(layoutParams);
        videoList.get(nowChoose).getVideosEdit().getMoveTextView().invalidate();
        videoList.get(nowChoose).getVideosEdit().getCropView().setLayoutParams(layoutParams);
        videoList.get(nowChoose).getVideosEdit().getCropView().reset(mPLVideoTextureView.getWidth(), mPLVideoTextureView.getHeight());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and frees the player's surface texture when the activity is destroyed.
        mPLVideoTextureView.stopPlayback();
        mPLVideoTextureView.releaseSurfactexture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPause records that onPause paused the player, so onResume restarts only playback it
        // paused itself.
        mPLVideoTextureView.pause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays paused while a render runs, because composeVideo paused the player for it.
        if (isPause && !isEditVideo) {
            mPLVideoTextureView.start();
            isPause = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If a render finished while the activity was stopped, its success callback skipped
        // navigation, so restarting opens PostProductionActivity with the finished file. If the
        // render is still running, isOnStop is cleared so that its success callback navigates by
        // itself.
        if (!isEditVideo) {
            //视频编辑完成
            if (isOnStop) {
                isOnStop = false;
                Intent intent = new Intent(this, PostProductionActivity.class);
                intent.putExtra("url", outFile);
                intent.putExtra("iid", iid);
                startActivity(intent);
            }
        } else {
            //在处理时跳转到其他页面了
            isOnStop = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop counts only during a render; at other times isOnStop is left as it is.
        if (isEditVideo) {
            //如果在编辑时activity处于不可见状态
            isOnStop = true;
        }
    }

    /**
     * Validates and renders the edits into outFile, named from the current time in milliseconds
     * under VIDEO_PATH. Each clip gets clip, rotation, an optional caption and a crop. Several
     * clips go to VideoMerge, and a single clip goes to EpEditor.exec. Each validation failure
     * shows a toast, dismisses the non-cancelable dialog and returns before any render starts.
     */
    private void composeVideo() {
        Date nowTime = new Date();
        long timestamp = nowTime.getTime();
        String timestampS = "" + timestamp;
        outFile = MyApplication.VIDEO_PATH + String.format("merge-%s.mp4", timestampS);
        final ProgressDialog dialog = new ProgressDialog(SingleReflexEditActivity.this);
        dialog.setTitle("正在合并");
        dialog.setMessage("合并视频将花费较长时间，请耐心等候...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final Intent intent = new Intent(this, PostProductionActivity.class);
        if (videoList.size() > 1) {
            pathList = new ArrayList<>();
            for (int i = 0; i < videoList.size(); i++) {
                VideoFormat.VideoInfo videoInfo = videoList.get(i).getVideoInfo();
                VideosEdit videosEdit = videoList.get(i).getVideosEdit();
                //裁剪时间
                float cutDuration = videosEdit.getEndTime() - videosEdit.getStartTime();
                //判断时间是否超过规定长度
                if (cutDuration > (20 * 1000 + 100)) {
                    Toast.makeText(this, "单个视频长度不能大于20秒,请重新剪辑", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                } else if (cutDuration < (5 * 1000 - 100)) {
                    Toast.makeText(this, "单个视频长度不能小于5秒,请重新剪辑", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                EpVideo epVideo = new EpVideo(videoList.get(i).getVideoPath());
                // The stored start and span are divided by 1000f before they are handed to clip.
                epVideo.clip(videosEdit.getStartTime() / 1000f, cutDuration / 1000f);
                // Adds the user rotation back to the metadata rotation. For example, metadata 90
                // gives a stored rotation of 270, so r = 0; one tap makes the rotation 0 and r =
                // 90.
                int r = (videosEdit.getRotation() + videosEdit.getVideoRoatation()) % 360;
                epVideo.rotation(r, false);

                int vw, vh;
                // A quarter-turn user rotation swaps the frame's width and height, e.g. 1920x1080
                // gives vw 1080 and vh 1920. Caption and crop geometry are scaled to these sizes.
                if (videosEdit.getRotation() == 90 || videosEdit.getRotation() == 270) {
                    vw = videoInfo.getHeight();
                    vh = videoInfo.getWidth();
                } else {
                    vh = videoInfo.getHeight();
                    vw = videoInfo.getWidth();
                }

                MoveTextView moveTextView = videosEdit.getMoveTextView();
                RelativeLayout relativeLayout = videosEdit.getRelativeLayout();
                //如果文字框不为空并且字符串不为空
                if (moveTextView != null && !moveTextView.getText().toString().equals("")) {
                    //获取文字边框的左上交点的所在位置,根据文字框左上交点的x轴和视频去缩小比例再乘上原视频宽高。
                    int xt = (int) ((moveTextView.getX() / relativeLayout.getWidth()) * vw);
                    // Example: a caption at y 100 in a container 1080 high, with vh 1920, lands at
                    // yt 177 after truncation.
                    int yt = (int) ((moveTextView.getY() / relativeLayout.getHeight()) * vh);
                    //设置文字大小时根据：视频的宽度和容器的宽度的比例再乘上视频的宽高
                    float tureSize = (videosEdit.getTextSize() * vw) / relativeLayout.getWidth();
                    // Text size is scaled by vw over the container width, e.g. 48 px in a
                    // container 1080 wide with vw 1920 gives 85.33.
                    epVideo.addText(xt, yt, tureSize, videosEdit.getTextColor(), MyApplication.APP_PATH + "msyh.ttf", moveTextView.getText().toString());
                }
                CropView cropView = videosEdit.getCropView();
                //可能该视频没有被选中过，没有设置剪裁的区域，提示用户去设置剪裁区域
                if (cropView == null) {
                    Toast.makeText(this, "请设置第" + (i + 1) + "段视频的裁剪范围", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                } else {
                    // Scales the crop rectangle from the crop view to the frame, e.g. content x
                    // 100 in a view 1000 wide with vw 1080 gives 108. ww and hh are scaled the
                    // same way from the content width and height.
                    float x = (cropView.getContentX() / cropView.getWidth()) * vw;
                    float y = (cropView.getContentY() / cropView.getHeight()) * vh;
                    float ww = ((float) cropView.getContentWidth() / cropView.getWidth()) * vw;
                    float hh = ((float) cropView.getContentHeight() / cropView.getHeight()) * vh;
                    epVideo.crop(ww, hh, x, y);
                    // A clip is added only after passing every check; a later clip that fails
                    // returns before the merge, so nothing is rendered.
                    pathList.add(epVideo);
                }
            }
            // Pauses playback and sets isEditVideo before starting, so onResume keeps the player
            // paused and onStop can record a stop during the render.
            mPLVideoTextureView.pause();
            isEditVideo = true;
            VideoMerge videoMerge = new VideoMerge(SingleReflexEditActivity.this);
            // On success, navigates unless the activity is stopped. On failure, both flags are
            // reset, so a later restart does not open the result screen for a file that was never
            // written.
            videoMerge.mergeVideo(pathList, outFile, 3, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    dialog.dismiss();
                    isEditVideo = false;
                    if (!isOnStop) {
                        intent.putExtra("url", outFile);
                        intent.putExtra("iid", iid);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure() {
                    Toast.makeText(SingleReflexEditActivity.this, "合并失败,请检查合成视频的长宽比,如果不同请裁剪", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    isEditVideo = false;
                    isOnStop = false;
                }
            });
        } else if (videoList.size() == 1) {
            dialog.show();
            VideosEdit videosEdit = videoList.get(0).getVideosEdit();
            float cutDuration = videosEdit.getEndTime() - videosEdit.getStartTime();
            Log.v("SingleAc", cutDuration + "");
            //如果视频长度小于5秒大于20秒
            if (cutDuration > (20 * 1000 + 100) || cutDuration < (5 * 1000 - 100)) {
                Toast.makeText(this, "视频长度不能大于20秒或小于5秒,请重新剪辑", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }

            VideoFormat.VideoInfo videoInfo = videoList.get(0).getVideoInfo();
            EpVideo epVideo = new EpVideo(videoList.get(0).getVideoPath());

            epVideo.clip(videosEdit.getStartTime() / 1000f, cutDuration / 1000f);
            int r = (videosEdit.getRotation() + videosEdit.getVideoRoatation()) % 360;
            epVideo.rotation(r, false);

            int vw, vh;
            if (videosEdit.getRotation() == 90 || videosEdit.getRotation() == 270) {
                vw = videoInfo.getHeight();
                vh = videoInfo.getWidth();
            } else {
                vh = videoInfo.getHeight();
                vw = videoInfo.getWidth();
            }

            MoveTextView moveTextView = videosEdit.getMoveTextView();
            RelativeLayout relativeLayout = videosEdit.getRelativeLayout();
            //如果文字框不为空并且字符串不为空
            if (moveTextView != null && !moveTextView.getText().toString().equals("")) {
                //获取文字边框的左上交点的所在位置,根据文字框左上交点的x轴和视频去缩小比例再乘上原视频宽高。
                int xt = (int) ((moveTextView.getX() / relativeLayout.getWidth()) * vw);
                int yt = (int) ((moveTextView.getY() / relativeLayout.getHeight()) * vh);
                //设置文字大小时根据：视频的宽度和容器的宽度的比例再乘上视频的宽高
                float tureSize = (videosEdit.getTextSize() * vw) / relativeLayout.getWidth();
                epVideo.addText(xt, yt, tureSize, videosEdit.getTextColor(), MyApplication.APP_PATH + "msyh.ttf", moveTextView.getText().toString());
            }
            CropView cropView = videosEdit.getCropView();
            //可能该视频没有被选中过，没有设置剪裁的区域，提示用户去设置剪裁区域
            if (cropView == null) {
                Toast.makeText(this, "请设置视频的裁剪范围", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            } else {
                float x = (cropView.getContentX() / cropView.getWidth()) * vw;
                float y = (cropView.getContentY() / cropView.getHeight()) * vh;
                float ww = ((float) cropView.getContentWidth() / cropView.getWidth()) * vw;
                float hh = ((float) cropView.getContentHeight() / cropView.getHeight()) * vh;
                epVideo.crop(ww, hh, x, y);
                // One clip renders straight to outFile through EpEditor. Its callbacks follow the
                // same flag rules as the merge path.
                EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outFile);
                outputOption.setSar(3);
                mPLVideoTextureView.pause();
                isEditVideo = true;
                epEditor.exec(epVideo, outputOption, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        isEditVideo = false;
                        //判断页面是否停止
                        if (!isOnStop) {
                            intent.putExtra("url", outFile);
                            intent.putExtra("iid", iid);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(SingleReflexEditActivity.this, "处理失败，请检查视频源和存储空间", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        isEditVideo = false;
                        isOnStop = false;
                    }
                });
            }
        }
    }

    /**
     * Removes / : * ? < > | " newline and tab from the text. The pattern is compiled again on each
     * call.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[/\\:*?<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        //删除所有匹配的特殊字符
        return p.matcher(str).replaceAll("");
    }

    /**
     * Returns the input with every character in the two surrogate-pair ranges and U+2600–U+27FF
     * removed, not a boolean. The caption watcher uses the stripped result.
     */
    public String isEmoji(String string) {
        Pattern p = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        return p.matcher(string).replaceAll("");
    }
}
