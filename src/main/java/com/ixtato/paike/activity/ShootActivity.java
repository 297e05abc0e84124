/*
 * Recording screen holding up to three clips in slots saved as ShootAdapterEntity rows; it
 * previews the camera on a SurfaceView and records MP4 files into MyApplication.VIDEO_PATH. The
 * camera is opened in onResume once the permissions are granted through PermissionsActivity, and
 * released in onPause after any recording is stopped. The preview starts when both the camera and
 * the surface exist, whichever comes second. Each finished clip fills the first empty slot, stores
 * its path and thumbnail and raises count; Next sends the filled slots' paths to
 * SingleReflexEditActivity. With flag "bt_join" the screen only opens a video picker and forwards
 * the chosen file.
 */
package com.ixtato.paike.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixtato.paike.Permissions.PermissionsActivity;
import com.ixtato.paike.Permissions.PermissionsChecker;
import com.ixtato.paike.R;
import com.ixtato.paike.Video.VideoHelper;
import com.ixtato.paike.adapter.ShootActivityAdapter;
import com.ixtato.paike.entity.ShootAdapterEntity;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 拍摄：最多拍3段视频，下一步进入剪辑；"bt_join" 时从本地选择视频
 */
public class ShootActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {
	private static final int REQUEST_PICK_VIDEO = 1;
	private static final int PERMISSIONS_REQUEST_CODE = 2;
	/**
	 * Both permissions must be granted before onResume opens the camera.
	 */
	private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; startPreview waits for it.
	 */
	private boolean surfaceReady;
	private Camera camera;
	private MediaRecorder recorder;
	private String recordPath;
	private Button shoot_bt_record;
	private ShootActivityAdapter adapter;
	private List<ShootAdapterEntity> list;
	// Filled slots
	private int count;
	private String iid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// iid is only passed on to the edit screen.
		iid = getIntent().getStringExtra("iid");
		((MyApplication) getApplication()).addActivityList(this);
		if ("bt_join".equals(getIntent().getStringExtra("flag"))) {
			// 本地上传: a video file from the system picker instead of the camera
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, REQUEST_PICK_VIDEO);
			// Returning before setContentView leaves holder null, so onResume never opens the
			// camera on this path.
			return;
		}
		setContentView(R.layout.activity_shoot);
		initData();
		holder = ((SurfaceView) findViewById(R.id.shoot_surface)).getHolder();
		holder.addCallback(this);
		shoot_bt_record = (Button) findViewById(R.id.shoot_bt_record);
		shoot_bt_record.setOnClickListener(this);
		findViewById(R.id.shoot_back).setOnClickListener(this);
		findViewById(R.id.shoot_next).setOnClickListener(this);
		RecyclerView shoot_recycler = (RecyclerView) findViewById(R.id.shoot_recycler);
		shoot_recycler.setLayoutManager(new GridLayoutManager(this, 3));
		adapter = new ShootActivityAdapter(this, list, new ShootActivityAdapter.Callback() {
			@Override
			public void click(int position) {
				// The adapter has already emptied the slot and its row
			}
		});
		// The adapter starts with the number of slots initData found filled.
		adapter.setCount(count);
		shoot_recycler.setAdapter(adapter);
	}

	/**
	 * Rows 1..3 are the 3 slots (ShootActivityAdapter updates them by id). A clip kept from the
	 * last visit shows again while its file is there.
	 */
	private void initData() {
		list = DataSupport.findAll(ShootAdapterEntity.class);
		if (list.size() == 0) {
			for (int i = 0; i < 3; i++) {
				ShootAdapterEntity entity = new ShootAdapterEntity();
				entity.save();
				list.add(entity);
			}
		}
		for (ShootAdapterEntity entity : list) {
			// A slot stays filled only while its video file exists; otherwise hasPic is cleared in
			// memory without saving the row.
			if (entity.isHasPic() && entity.getVideoPath() != null && new File(entity.getVideoPath()).exists()) {
				byte[] data = entity.getBitmapData();
				if (data != null) {
					// bitmapData holds the JPEG that addClip stored, decoded back into the
					// thumbnail.
					entity.setBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
				}
				count++;
			} else {
				entity.setHasPic(false);
			}
		}
	}

	/**
	 * Replaces the filled-slot count used for the three-clip limit.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (holder != null) {
			// On API 23 and up, missing permissions open PermissionsActivity; when it returns
			// granted, onResume runs again and then opens the camera, while a denial is handled in
			// onActivityResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& new PermissionsChecker(this).lacksPermissions(PERMISSIONS)) {
				PermissionsActivity.startActivityForResult(this, PERMISSIONS_REQUEST_CODE, PERMISSIONS);
			} else if (camera == null) {
				// The null check keeps a second onResume from opening the camera twice.
				camera = Camera.open();
				// The 90 degree display turn matches the orientation hint given to the recorder.
				camera.setDisplayOrientation(90);
				// Does nothing until the surface exists; surfaceCreated then starts the preview.
				startPreview();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The recording is stopped before the camera it uses is released.
		if (recorder != null) {
			stopRecord();
		}
		if (camera != null) {
			camera.release();
			// Cleared so the next onResume opens the camera again.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	private void startPreview() {
		if (camera != null && surfaceReady) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shoot_back:
			finish();
			break;
		case R.id.shoot_bt_record:
			if (recorder != null) {
				stopRecord();
			} else if (count >= 3) {
				Toast.makeText(this, "最多只能拍摄3段视频", Toast.LENGTH_SHORT).show();
			} else if (camera != null) {
				startRecord();
			}
			break;
		case R.id.shoot_next:
			// A running recording is stopped first so its clip is counted in the list sent on.
			if (recorder != null) {
				stopRecord();
			}
			// Paths are gathered in slot order, skipping empty slots.
			ArrayList<String> datas = new ArrayList<>();
			for (ShootAdapterEntity entity : list) {
				if (entity.isHasPic()) {
					datas.add(entity.getVideoPath());
				}
			}
			if (datas.size() == 0) {
				Toast.makeText(this, "请先拍摄视频", Toast.LENGTH_SHORT).show();
			} else {
				toEdit(datas);
			}
			break;
		}
	}

	private void startRecord() {
		File dir = new File(MyApplication.VIDEO_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recordPath = MyApplication.VIDEO_PATH + "Video_" + System.currentTimeMillis() + ".mp4";
		// unlock hands the camera to MediaRecorder; stopRecord and the failure branch lock it
		// again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// The calls follow MediaRecorder's required order: sources, then output format, then
		// encoders and parameters, then prepare and start.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoSize(1280, 720);
		recorder.setVideoFrameRate(30);
		// 4 * 1024 * 1024 is 4194304 bits per second for 1280x720 at 30 frames per second.
		recorder.setVideoEncodingBitRate(4 * 1024 * 1024);
		// Stores a 90 degree rotation in the file so players turn the landscape frames upright.
		recorder.setOrientationHint(90);
		recorder.setOutputFile(recordPath);
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			recorder.prepare();
			recorder.start();
			shoot_bt_record.setText("停止");
		} catch (IOException e) {
			e.printStackTrace();
			// On a prepare or start IOException the recorder is dropped and the camera relocked,
			// so the button starts a fresh recording next time.
			recorder.release();
			recorder = null;
			camera.lock();
			Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		boolean recorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet
			recorded = false;
		}
		recorder.release();
		recorder = null;
		camera.lock();
		shoot_bt_record.setText("拍摄");
		if (recorded) {
			addClip(recordPath);
		} else {
			// The file of a failed stop is deleted and no slot is filled.
			new File(recordPath).delete();
		}
	}

	/**
	 * Puts the clip into the first empty slot and its row
	 */
	private void addClip(String path) {
		// Picks the first slot whose hasPic is false; recording is only started while count is
		// below 3.
		int position = 0;
		while (list.get(position).isHasPic()) {
			position++;
		}
		ShootAdapterEntity entity = list.get(position);
		Bitmap bitmap = VideoHelper.createVideoThumbnail(path);
		entity.setVideoPath(path);
		entity.setBitmap(bitmap);
		entity.setHasPic(true);
		ContentValues values = new ContentValues();
		values.put("videoPath", path);
		values.put("hasPic", true);
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The thumbnail is saved as JPEG at quality 80, the bytes initData decodes later.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			values.put("bitmapData", out.toByteArray());
		}
		// Slot position maps to row id position + 1, e.g. the first slot updates the row with id
		// "1".
		DataSupport.updateAll(ShootAdapterEntity.class, values, "id = ?", String.valueOf(position + 1));
		count++;
		adapter.setCount(count);
		// The adapter gets the new count before the redraw.
		adapter.notifyDataSetChanged();
	}

	private void toEdit(ArrayList<String> datas) {
		Intent intent = new Intent(this, SingleReflexEditActivity.class);
		intent.putStringArrayListExtra("datas", datas);
		intent.putExtra("iid", iid);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A denial closes the screen; a grant needs nothing here because onResume opens the
		// camera.
		if (requestCode == PERMISSIONS_REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
			// 权限被拒绝
			finish();
		} else if (requestCode == REQUEST_PICK_VIDEO) {
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> datas = new ArrayList<>();
				// FileUtils.getPath turns the picked Uri into a file path, sent on as the only
				// clip.
				datas.add(FileUtils.getPath(this, data.getData()));
				toEdit(datas);
			}
			// The screen closes whether or not a video was picked, so cancelling the picker also
			// leaves it.
			finish();
		}
	}
}
