package com.ixtato.paike.Permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for runtime permissions and returns PERMISSIONS_GRANTED, or PERMISSIONS_DENIED (1) if any
 * was refused. It has no layout of its own.
 */
public class PermissionsActivity extends Activity {

	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;

	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "com.ixtato.paike.permission.extra_permission";

	private PermissionsChecker mChecker;

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (permissions == null) {
			permissions = new String[0];
		}
		mChecker = new PermissionsChecker(this);
		// After a recreation the request is still pending, so it is not sent twice.
		if (savedInstanceState == null) {
			if (mChecker.lacksPermissions(permissions)) {
				ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
			} else {
				allPermissionsGranted();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
			allPermissionsGranted();
		} else {
			setResult(PERMISSIONS_DENIED);
			finish();
		}
	}

	private boolean hasAllPermissionsGranted(int[] grantResults) {
		// An empty result means the request was cancelled.
		if (grantResults.length == 0) {
			return false;
		}
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	private void allPermissionsGranted() {
		setResult(PERMISSIONS_GRANTED);
		finish();
	}
}
