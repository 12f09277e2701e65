package app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;

import java.util.List;
import java.util.Map;

import app.download.BaseAdapter;

/**
 * The devices bound to the account: name, state and the time it last logged in.
 */
public class DeviceAdapter extends BaseAdapter<Map<String, String>> {

	private final List<Map<String, String>> devices;

	public DeviceAdapter(Context context, List<Map<String, String>> devices) {
		super(context);
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return devices.get(position);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		return inflater.inflate(R.layout.device_listview_item, parent, false);
	}

	@Override
	public void bindView(Map<String, String> device, int position, View view) {
		((TextView) view.findViewById(R.id.device_list_text)).setText(device.get("name"));
		((TextView) view.findViewById(R.id.device_list_unbind)).setText(device.get("state"));
		((TextView) view.findViewById(R.id.device_list_unbind_time)).setText(device.get("time"));
	}
}
