/*
 * Binds each message map's "title", "time" and "content" strings, in that order, to the three text
 * views of one inbox row.
 */
package app.download;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.DORLAVIO.biaori.R;

import java.util.List;
import java.util.Map;

/**
 * The inbox's messages: title, time and content of each.
 */
public class InboxAdapter extends SimpleAdapter {

	/**
	 * Keys and view ids pair by index, so both arrays must keep the same order.
	 */
	public InboxAdapter(Context context, List<Map<String, String>> messages) {
		super(context, messages, R.layout.inbox_listview_item, new String[] {"title", "time", "content"},
				new int[] {R.id.inbox_item_title, R.id.inbox_item_time, R.id.inbox_item_content});
	}
}
