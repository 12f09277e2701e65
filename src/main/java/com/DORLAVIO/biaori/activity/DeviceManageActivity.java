/*
 * Shows the devices bound to the account in a list. onCreate creates an empty list, attaches an
 * adapter to it, then starts DeviceLoadTask if the network is up. The task reports back through
 * onResult, which appends the returned device maps to the shared list and refreshes the adapter.
 */
package com.DORLAVIO.biaori.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.download.AppUtils;
import app.DeviceAdapter;
import app.DeviceLoadTask;
import app.download.HeaderHelper;
import app.download.ResultCallbacks;
import app.download.ToastHelper;

public class DeviceManageActivity extends BaseActivity implements ResultCallbacks.DataListener {

    private ListView listView;
    private List<Map<String, String>> deviceList;
    private DeviceAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicemanage);
        initList();
        initViews();
        setupAdapter();
        loadDevices();
    }

    private void initList() {
        // The adapter keeps this list, so onResult must add to it rather than replace it.
        deviceList = new ArrayList<Map<String, String>>();
    }

    private void loadDevices() {
        if (AppUtils.isNetworkAvailable(this)) {
            // This activity serves as both the context and the DataListener that receives the
            // result in onResult.
            new DeviceLoadTask(this, this).execute();
        } else {
            ToastHelper.showToast(this, getResources().getString(R.string.network_unavaliable));
        }
    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.device_listview);
    }

    private void setupAdapter() {
        adapter = new DeviceAdapter(this, deviceList);
        listView.setAdapter(adapter);
        HeaderHelper.initHeader((ViewGroup) findViewById(R.id.head),
                this, getIntent().getStringExtra("title"), true);
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            // On status "0" the entries under "data" are appended; any other status shows the
            // server message as a toast.
            Map<String, Object> map = (Map<String, Object>) result;
            String status = String.valueOf(map.get("status"));
            if (status.equals("0")) {
                for (Map<String, String> m : (ArrayList<Map<String, String>>) map.get("data")) {
                    deviceList.add(m);
                }
                // An empty result leaves the list as it was, with no redraw.
                if (deviceList.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastHelper.showToast(this, map.get("message").toString());
            }
        }
    }
}
