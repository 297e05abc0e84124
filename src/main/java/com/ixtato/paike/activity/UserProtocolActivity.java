/*
 * Shows the user agreement screen from the activity_user_protocol layout. Its back button ends the
 * screen with finish(), which returns to whatever screen opened it.
 */
package com.ixtato.paike.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixtato.paike.R;

/**
 * 用户协议
 */
public class UserProtocolActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		findViewById(R.id.user_protocol_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
