/*
 * Lists the user's book resources and lets each row be activated. onCreate builds two callback
 * objects, binds the list and starts ResourcesLoadTask. When the task finishes,
 * ResourcesLoadCallback reads the book list from AppSession and builds the adapter, handing it
 * ActivateResultCallback. Activation results come back through that callback, which re-reads the
 * session list and redraws the rows.
 */
package com.DORLAVIO.biaori.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;

import java.util.List;
import java.util.Map;

import app.download.AppSession;
import app.download.HeaderHelper;
import app.download.ResourcesListAdapter;
import app.ResourcesLoadTask;
import app.download.ResultCallbacks;
import app.download.ToastHelper;

public class ResourcesManageActivity extends BaseActivity{
	private ListView resourceList;
	private ResourcesListAdapter adapter;
	private List<BookResourcesInfo> resources;
	private ResultCallbacks.ItemActionListener activateCallback;
	private ResultCallbacks.BookQueryCallback loadCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resourcesmanage);
		// The callbacks must exist before the task starts, because loadCallback is passed to the
		// task and activateCallback is later given to the adapter.
		initCallbacks();
		bindViews();
		new ResourcesLoadTask(this,loadCallback,true).execute();
	}
	private void initCallbacks() {
		activateCallback = new ActivateResultCallback();
		loadCallback = new ResourcesLoadCallback();
	}
	private void bindViews() {
		resourceList = (ListView)findViewById(R.id.res_listview);
		HeaderHelper.initHeader((ViewGroup)findViewById(R.id.head), this,getIntent().getStringExtra("title"),true);
	}
	public class ResourcesLoadCallback implements ResultCallbacks.BookQueryCallback{
		@Override
		public void onBooksLoaded(Object result) {
			// The result argument is not read; the rows come from the book list held by
			// AppSession.
			resources = AppSession.getInstance().getBookList();
			// A null or empty list leaves the ListView without an adapter and shows the
			// query-failed toast.
			if(resources!=null&&resources.size()>0){
				adapter = new ResourcesListAdapter(ResourcesManageActivity.this, resources);
				adapter.setCallback(activateCallback);
				resourceList.setAdapter(adapter);
			}else{
				ToastHelper.showToast(ResourcesManageActivity.this,getResources().getString(R.string.qry_data_fail));
			}
		}
	}
	public class ActivateResultCallback implements ResultCallbacks.ItemActionListener{
		@Override
		public void onResult(Object result) {
			if(result!=null){
				Map<String,String> resultMap = (Map<String, String>) result;
				if (resultMap.get("status").equals("0")) {
					// This is skipped when the list never loaded, since there is no adapter to
					// redraw, but the fixed success toast still shows.
					if(adapter!=null&&resources!=null&&AppSession.getInstance().getBookList()!=null){
						resources = AppSession.getInstance().getBookList();
						adapter.notifyDataSetChanged();
					}
					ToastHelper.showToast(ResourcesManageActivity.this, "图书激活成功");
				}else{
					// String.valueOf shows a missing message as "null" instead of throwing.
					ToastHelper.showToast(ResourcesManageActivity.this, String.valueOf(resultMap.get("message"))); 
				}
			}else{
				ToastHelper.showToast(ResourcesManageActivity.this, getResources().getString(R.string.qry_data_fail));
			}
		}
	}
}
