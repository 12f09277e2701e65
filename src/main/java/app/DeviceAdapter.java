package app;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.DORLAVIO.biaori.R;

import java.util.List;
import java.util.Map;

/**
 * The devices bound to the account: name, state and the time it last logged in.
 */
public class DeviceAdapter extends SimpleAdapter {

	public DeviceAdapter(Context context, List<Map<String, String>> devices) {
		// Keys and views pair by order: name to the text, state to the unbind view, time to the
		// time view.
		super(context, devices, R.layout.device_listview_item, new String[] {"name", "state", "time"},
				new int[] {R.id.device_list_text, R.id.device_list_unbind, R.id.device_list_unbind_time});
	}
}
