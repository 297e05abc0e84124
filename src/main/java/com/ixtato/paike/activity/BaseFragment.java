/*
 * Runs a network check each time this fragment's view is created and shows a toast when no
 * connection is found. The view itself comes from the default Fragment implementation.
 */
package com.ixtato.paike.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtato.paike.util.ActivityManager;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.ToastUtils;

/**
 * 父Fragment
 */
@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

	private ActivityManager activityManager;
	public int sendType = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 先进行网络检测
		checkNetWorkShowLog(sendType);

		// Fragment's default onCreateView returns null, so a subclass that needs a layout supplies
		// its own view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 网络检测
	 */
	public boolean checkNetWorkShowLog(final int type) {
		// Returns true when connected. Otherwise it shows the toast and returns false, and it does
		// not block view creation either way.
		if (!Network.checkNetWork(getActivity())) {
			ToastUtils.show(getActivity(), "请检查网络设置！");
		} else {
			return true;
		}
		return false;
	}
}
