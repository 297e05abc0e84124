/*
 * Demo screen for the pull-to-refresh list: a ListView with an inflated header view, fifteen
 * numbered rows, and custom labels for both pull directions. Either pull starts a GetDataTask that
 * waits two seconds off the main thread, then appends the next number and ends the refresh. Two
 * helpers measure rows through mAdapter, one to size the list so it fits every row and one to
 * estimate how far the list has scrolled.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixtato.paike.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

public class PullToRefreshListActivity extends Activity {

	private PullToRefreshListView mPullRefreshListView;
	private LinkedList<String> mListItems;
	/**
	 * Next number to append; initDatas adds 0 to 14, so the first pull adds "15".
	 */
	private int mItemCount = 15;
	private ArrayAdapter<String> mAdapter;
	private ListView mlist;
	private View view;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.include, null);
		mlist = mPullRefreshListView.getRefreshableView();
		// The header goes on the inner ListView before the adapter is set, which older Android
		// versions require.
		mlist.addHeaderView(view);

		initIndicator();

		initDatas();
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mListItems);
		mPullRefreshListView.setAdapter(mAdapter);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								PullToRefreshListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}
				});

	}

	private void initIndicator() {
		// The flags pick only the top layout here and only the bottom layout below, so each
		// direction gets its own labels.
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉即可刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放即可刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉即可刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在刷新...");// 刷新时
		endLabels.setReleaseLabel("释放即可刷新...");// 上拉达到一定距离时，显示的提示
	}

	private void initDatas() {
		mListItems = new LinkedList<String>();
		for (int i = 0; i < mItemCount; i++) {
			mListItems.add(i + "");
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			// Only the counter changes on the background thread; the row is added in onPostExecute
			// because the adapter's list must change on the main thread before
			// notifyDataSetChanged.
			return mItemCount++ + "";
		}

		@Override
		protected void onPostExecute(String result) {
			mListItems.add(result);
			
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	public void setListViewHeightBasedOnChildren(PullToRefreshListView listView) {
		if (mAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View listItem = mAdapter.getView(i, null, listView);
			// Measuring with 0, 0 (unspecified) gives each row its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds 4 pixels for each gap between rows, e.g. 15 rows of 50 give 750 + 14 * 4 = 806.
		params.height = totalHeight + (mAdapter.getCount() - 1) * 4;

		listView.setLayoutParams(params);
	}
	
	
	
	public int getScrollY(ListView mListView){
        View c = mListView.getChildAt(0); //this is the first visible row
        if(c==null){
            return 0;
        }
        int scrollY = 0;
        int firstPosition = mListView.getFirstVisiblePosition();
        // The row height comes from a fresh view for the first visible position, on the assumption
        // that every row above it has the same height.
        View mView = mAdapter.getView(firstPosition, null, mListView);
        mView.measure(0, 0);
        int height = mView.getMeasuredHeight();
        int top = c.getTop();
        // At position 0 the offset is just how far the first row's top sits above the list, given
        // as a positive number.
        if(firstPosition ==0){
            scrollY = firstPosition * height + Math.abs(top);
        }
        else {

            // For example, firstPosition 3, height 60 and top -20 give 180 + 20 = 200.
            scrollY = firstPosition * height  -top; 
        }
        return scrollY;
    }
	

}
