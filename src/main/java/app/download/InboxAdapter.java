package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;

import java.util.List;
import java.util.Map;

/**
 * The inbox's messages: title, time and content of each.
 */
public class InboxAdapter extends BaseAdapter<Map<String, String>> {

	private final List<Map<String, String>> messages;

	public InboxAdapter(Context context, List<Map<String, String>> messages) {
		super(context);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return messages.get(position);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		return inflater.inflate(R.layout.inbox_listview_item, parent, false);
	}

	@Override
	public void bindView(Map<String, String> message, int position, View view) {
		((TextView) view.findViewById(R.id.inbox_item_title)).setText(message.get("title"));
		((TextView) view.findViewById(R.id.inbox_item_time)).setText(message.get("time"));
		((TextView) view.findViewById(R.id.inbox_item_content)).setText(message.get("content"));
	}
}
