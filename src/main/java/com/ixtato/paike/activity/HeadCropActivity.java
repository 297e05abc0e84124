/*
 * Takes a picture from the caller, passes it to the system crop activity to cut a 220 by 220
 * square, and returns where the result was written. onCreate reads the "uri", "title" and
 * "filePath" extras and starts the crop straight away. imageUri, set before the crop is launched,
 * is what onActivityResult hands back under "imageUri" when cropping succeeds. Cancelling the crop
 * closes this screen as well.
 */
package com.ixtato.paike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ixtato.paike.R;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

/**
 *  功能描述 :头像裁剪界面
 */

public class HeadCropActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the crop result.
     */
    public static final int REQUEST_CROP_IMAGE =3;
    private ImageView head_img;
    private String title;
    private String uri;
    private Uri imageUri;
    private String filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_crop);
        initView();
    }

    private void initView() {
        uri=getIntent().getStringExtra("uri");
        title=getIntent().getStringExtra("title");
        filePath=getIntent().getStringExtra("filePath");
        head_img= (ImageView) findViewById(R.id.head_img);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cropPicture(uri);
    }

    private void cropPicture(String uri) {
        // 创建文件保存裁剪后的图片
        File bigFile = new File(MyApplication.ZIP_PIC_PATH);
        if (!bigFile.exists()) {
            bigFile.mkdirs();
        }
        // The output file is "fm" plus the current millisecond count (1234 gives fm1234.jpg), so
        // each crop writes a new file.
        Date date = new Date();
        long time = date.getTime();
        String fileName = time + "";
        File file = new File(MyApplication.ZIP_PIC_PATH, String.format("fm%s.jpg", fileName));

        //调用系统裁剪图片
        Intent intent;
        // From Android N on, the source is a content Uri built from filePath with read permission
        // granted, and imageUri is a FileProvider Uri for the output file. Older versions parse
        // the "uri" extra directly and use a plain file Uri. In both cases EXTRA_OUTPUT receives a
        // file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri= FileProvider.getUriForFile(this, "com.ixtato.paike.fileprovider", file);
            intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileUtils.getImageContentUri(this, new File(filePath)), "image/*");
        } else {
            imageUri =Uri.fromFile(file);
            intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.parse(uri), "image/*");
        }
        // An aspectX and aspectY of 1 ask for a square selection, and outputX and outputY set the
        // result to 220 pixels per side.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 220);
        intent.putExtra("outputY", 220);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Decodes the image at imageUri into head_img. If the file cannot be opened, the stack trace
     * is printed and the view keeps its current content.
     */
    private void getDropedPic(Intent data) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            head_img.setImageBitmap( bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_CROP_IMAGE:
                // Without RESULT_OK no result is set, so the caller sees RESULT_CANCELED.
                if(resultCode==RESULT_OK){
                    Intent intent=new Intent();
                    intent.putExtra("imageUri",imageUri.toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
