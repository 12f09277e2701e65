/*
 * Shows the inbox as a paged list: InboxTask fetches pageSize entries per request and onResult
 * appends them. Another page is requested when scrolling stops with the list end visible, or
 * through triggerLoadMore. Both paths share the same guard, which requires fewer items than the
 * server count and no pending request. The footer view shows the loading, idle or finished state,
 * and page advances only after a successful response that leaves more to load.
 */
package com.DORLAVIO.biaori.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.download.AppUtils;
import app.download.FooterClickListener;
import app.download.HeaderHelper;
import app.download.InboxAdapter;
import app.download.InboxTask;
import app.download.ResultCallbacks;
import app.download.ToastHelper;

/**
 * 收件箱
 *
 */
public class InboxActivity extends BaseActivity implements AbsListView.OnScrollListener,ResultCallbacks.OnResultListener {
	private ListView listView;
	private InboxAdapter adapter;
	/**
	 * All entries loaded so far; the same list is given to InboxAdapter, and onResult appends to
	 * it and then notifies the adapter.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * Next page to request, starting at 1.
	 */
	private int page = 1;
	private int pageSize = 8;
	private View footerView;
	private TextView loadMoreText;
	private ProgressBar loadMoreBar;
	/**
	 * Index just past the last visible row, updated on every scroll; the footer counts as a row.
	 */
	private int lastVisibleEnd = 0;
	/**
	 * Total reported by the server; it stays 0 until the first success, so no further page loads
	 * before then.
	 */
	private int totalCount = 0;
	private TextView emptyText;
	/**
	 * Stays false until the first response and is cleared while a request is running,
	 * so only one page load is pending at a time.
	 */
	private boolean canLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		initViews();
		setupList();
		initListeners();
		InboxTask myInbox = new InboxTask(this, this);
		// First page request; setupList has already put the footer in its loading state.
		myInbox.execute(page, pageSize);
	}

	private void initViews() {
		footerView = LayoutInflater.from(this).inflate(
				R.layout.com_listview_loadmore_footview, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
		loadMoreBar = (ProgressBar) footerView
				.findViewById(R.id.load_more_progressbar);
		emptyText = (TextView) findViewById(R.id.inbox_text);
		listView = (ListView) findViewById(R.id.inbox_listview);
		listView.setOnScrollListener(this);
	}

	private void initListeners() {
		footerView.setOnClickListener(new FooterClickListener(this));
	}

	private void setupList() {
		listView.addFooterView(footerView);
		adapter = new InboxAdapter(this, items);
		listView.setAdapter(adapter);
		showLoading();

		ViewGroup head = (ViewGroup) findViewById(R.id.head);
		String title = getIntent().getStringExtra("title");
		HeaderHelper.initHeader(head, this, title,true);
	}

	/**
	 * Static entry point that runs the same guarded next-page load as a scroll stop.
	 */
	public static void triggerLoadMore(InboxActivity activity) {
		activity.loadMoreIfNeeded();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleEnd = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (items == null) {
			return;
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			loadMoreIfNeeded();
			break;
		}
	}

	private void loadMoreIfNeeded() {
		// For example, with 8 items and rows 3 to 8 plus the footer visible, lastVisibleEnd is 9,
		// which is at least 8; more must also remain on the server, and no request may be pending.
		if (lastVisibleEnd >= items.size() && items.size() < totalCount
				&& canLoadMore) {
			InboxTask myInbox = new InboxTask(this, this);
			myInbox.execute(page, pageSize);
			showLoading();
			canLoadMore = false;
		}
	}

	private void showLoadMoreIdle() {
		loadMoreBar.setVisibility(View.GONE);
		loadMoreText.setText(R.string.load_more_nomal);
	}

	private void showLoading() {
		loadMoreBar.setVisibility(View.VISIBLE);
		loadMoreText.setText(R.string.load_more_ing);
	}

	private void showLoadFinished() {
		loadMoreBar.setVisibility(View.GONE);
		loadMoreText.setText(R.string.load_more_finish);
	}

	@Override
	public void onResult(Object json) {
		// The request has ended, whatever its answer: a later scroll or tap can load again.
		canLoadMore = true;
		if (AppUtils.handleError(json, this)) {
			showLoadFinished();
			return;
		}

		if (json != null) {
			Map<String, Object> map = (Map<String, Object>) json;
			// Status "0" means success; any other status shows the server's message.
			if (map.get("status").equals("0")) {

				// count is the server's total, parsed from its string form; data holds this page's
				// entries as string maps.
				totalCount = Integer.parseInt(map.get("count").toString());
				List<Map<String, String>> maps = (ArrayList<Map<String, String>>) map
						.get("data");
				for (Map<String, String> m : maps) {
					items.add(m);
				}

				if (items.size() == 0 || items == null) {
					emptyText.setVisibility(View.VISIBLE);
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// With count 20 and 16 items loaded after two pages, the footer goes idle and page
				// becomes 3 for the next request; otherwise the footer shows finished.
				if (totalCount > items.size()) {
					showLoadMoreIdle();
					page++;
				} else {
					showLoadFinished();
				}
			} else {
				ToastHelper.showToast(this, map.get("message")
						.toString());
				showLoadFinished();
			}
		} else {
			showLoadFinished();
		}

	}
}
