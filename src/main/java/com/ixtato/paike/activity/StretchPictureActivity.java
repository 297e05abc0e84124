/*
 * Splash screen that shows an image from the "ivUrl" extra and counts down three seconds before
 * opening MainActivity, unless the user taps skip first. A Handler carries the remaining seconds
 * in each message's what field and posts the next lower count a second later. The isMain flag lets
 * MainActivity start only once, whichever path gets there first.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class StretchPictureActivity extends Activity implements View.OnClickListener {

    private TextView tvSkip;
    private SimpleDraweeView sdvAd;
    private boolean isMain=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stretch_picture);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown message so no tick runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void initView() {
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        sdvAd = (SimpleDraweeView) findViewById(R.id.sdv_ad);
        tvSkip.setOnClickListener(this);
        String ivUrl = getIntent().getStringExtra("ivUrl");
        Uri uri = Uri.parse(ivUrl);
        sdvAd.setImageURI(uri);
        // Message 3 starts the countdown at three seconds.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                if (!isMain){
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }
               isMain=true;
                break;
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // E.g. 3 shows "跳过 3s" and queues 2 a second later; after 1 comes 0, which opens
            // MainActivity.
            int time = msg.what;
            if (time>0){
                handler.sendEmptyMessageDelayed(time-1,1000);
                tvSkip.setText("跳过 "+time+"s");
            }else {
                if (!isMain){
                    startActivity(new Intent(StretchPictureActivity.this,MainActivity.class));
                    finish();
                }
                isMain=true;
            }
            return false;
        }
    });
}
