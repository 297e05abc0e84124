package com.ixtato.paike.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixtato.paike.util.FileUtils;

/**
 * 选择图片
 * Picks an image from the gallery, has HeadCropActivity crop it and returns the cropped file's
 * name as "url" (the file lies in MyApplication.ZIP_PIC_PATH).
 */
public class HeadPortraitActivity extends AppCompatActivity {
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CROP_IMAGE = 2;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			Uri uri = data.getData();
			Intent intent = new Intent(this, HeadCropActivity.class);
			intent.putExtra("uri", uri.toString());
			intent.putExtra("title", title);
			intent.putExtra("filePath", FileUtils.getPath(this, uri));
			startActivityForResult(intent, REQUEST_CROP_IMAGE);
			break;
		case REQUEST_CROP_IMAGE:
			// The crop screen wrote ZIP_PIC_PATH/fm<ms>.jpg; callers want the name only
			String name = Uri.parse(data.getStringExtra("imageUri")).getLastPathSegment();
			setResult(RESULT_OK, new Intent().putExtra("url", name));
			finish();
			break;
		}
	}
}
