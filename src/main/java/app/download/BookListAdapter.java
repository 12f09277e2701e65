/*
 * Adapts a flat list of child rows, each naming its group through a "groupFlag" value, to a
 * sticky-header list, and draws each group header with its download state, progress bar and click
 * area. A tap on a header's click area goes through UnitClickListener to onUnitClick. That method
 * redraws the header for the next state and posts a pause, resume, cancel or start runnable on a
 * Handler. Download events arrive through the DownloadMonitor registered in init, reach the
 * DownloadListener, and are sent as messages to uiHandler when a bound header still shows that
 * unit. setBookInfo and setDownloadUnitPath must be called before a start is requested, and
 * unregisterMonitor should be called when the list is gone.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BookListAdapter extends BaseAdapter implements SectionIndexer,
		StickyListHeadersAdapter {
	/**
	 * 书的ID
	 */
	int bookId = -1;
	/**
	 * 书文件夹路径
	 */
	String bookFolder = null;
	/**
	 * 下载单元的路径
	 */
	String downloadUnitPath = null;

	/**
	 * 当前已经选中的headView位置
	 */
	private long selectedId = -1;
	/**
	 * 当前已经选中的headView
	 */
	private View selectedView = null;
	/**
	 * 当前已经选中的headView的持有者
	 */
	private ViewHolder selectedHolder = null;
	/**
	 * Joined with a header position to form keys into headerHolders; for example, header 3 gives
	 * "HOLDER3".
	 */
	private final String holderKeyPrefix = "HOLDER";
	/**
	 * Joined with a header position to key itemHolders, such as "ITEM3"; getChildHolder builds the
	 * same form.
	 */
	private final String itemKeyPrefix = "ITEM";
	/**
	 * Each row must hold "groupFlag", the index of its group in groupData, plus "name" and
	 * "lesson_name" for its two text views.
	 */
	private List<HashMap<String, String>> childData;// 子项存放的容器
	/**
	 * Header holders keyed by "ITEM" plus the header position, filled in getHeaderView only with
	 * holders that are also stored in headerHolders.
	 */
	private Map<String, ViewHolder> itemHolders;
	private LayoutInflater inflater;
	Context context;
	private UnitStateStore unitStateStore;
	/**
	 * Keeps the first holder created for each header position, keyed "HOLDER" plus that position;
	 * a later holder for the same key does not replace it. sendStatusMessage finds its target
	 * header here through the event tag.
	 */
	Map<String, ViewHolder> headerHolders;
	DataManager service;
	private DownloadMonitor monitor;
	Object lock = new Object();
	/**
	 * 所有header的数据源
	 */
	List<HashMap<String, String>> groupData;
	/**
	 * Bound to the Looper of the thread that builds the adapter, so the task runnables run there
	 * after the click handler has returned.
	 */
	private Handler handler = new Handler();
	/**
	 * Receives what=0 status updates, what=1 on completion and what=2 from sendGroupState.
	 */
	private Handler uiHandler = new AdapterHandler(this);
	DownloadListener downloadListener;
	String bookKey;

	/**
	 * 下载事件监听器
	 */
	public interface DownloadListener {
		/**
		 * Receives each event together with the adapter's state string for it.
		 */
		void onEventDispatched(DownloadEvent event, String statusText);

		/**
		 * UnitClickListener asks this before acting on any tap; false makes the tap do nothing.
		 */
		boolean isUnitClickable(int position);

		/**
		 * Called in place of onUnitClick for states "4" and "3"; UnitClickListener passes the file
		 * size, as text, in the url argument.
		 */
		void onUnitStateChanged(ViewHolder holder, String url,
                                int position, String state);
	}

	/**
	 * The lists are kept by reference, not copied, so later changes to them show up on the next
	 * bind.
	 */
	public BookListAdapter(Context context,
			List<HashMap<String, String>> groupData,
			List<HashMap<String, String>> childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
		init();
	}

	/**
	 * A monitor is registered with the data manager on every construction; unregisterMonitor
	 * takes it back when the screen is gone.
	 */
	private void init() {
		inflater = LayoutInflater.from(context);
		headerHolders = new HashMap<String, ViewHolder>();
		itemHolders = new HashMap<String, ViewHolder>();
		monitor = new DownloadMonitor();
		service = MyApplication.getDataManager();
		service.registerMonitor(monitor);
	}

	/** Stops the download events to this list, unless a newer list has taken them. */
	public void unregisterMonitor() {
		// The comparison is by identity, so a monitor registered by a later adapter is left in
		// place.
		if (CallbackHolder.getCallback() == monitor) {
			service.registerMonitor(null);
		}
	}

	@Override
	public int getCount() {
		// Only child rows are counted; headers come from getHeaderView, keyed by getHeaderId.
		return childData.size();
	}

	@Override
	public Object getItem(int position) {
		return childData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	/**
	 * 获取子项视图
	 * 
	 * @param onScreenPos
	 *            当前在屏幕上的可视绝对位置
	 */
	@Override
	public View getView(int onScreenPos, View convertView, ViewGroup parent) {
		HashMap<String, String> childData = this.childData.get(onScreenPos);
		int groupPos = Integer.parseInt(childData.get("groupFlag"));// 子项目父项位置标志
		int childPos = Integer.parseInt(this.groupData.get(groupPos).get(
				"childStartIndex"));// 组头所在的位置
		// getHeaderId reads the same "groupFlag" as groupPos, so this is the row's own group.
		HashMap<String, String> groupData = this.groupData.get((int) getHeaderId(onScreenPos));

		String state = groupData.get("files_states");
		ViewHolder holder = null;
		// A row layout is inflated only when no recycled view is given; otherwise the holder
		// stored in the view's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.book_listview_child_item,
					parent, false);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.book_lesson_num);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.book_lesson_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.numberView.setText(childData.get("name"));
		holder.titleView.setText(childData.get("lesson_name"));
		// Rows of a group in state "0" are drawn gray, and rows in every other state weak gray.
		if ("0".equals(state)) {
			holder.numberView.setTextColor(context.getResources().getColor(
					R.color.gray));
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.gray));

		} else {
			holder.numberView.setTextColor(context.getResources().getColor(
					R.color.weak_gray));
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.weak_gray));
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int headerPosition, View convertView,
			ViewGroup parent) {
		// headerPosition is a row position, and getHeaderId turns it into a group index; for
		// example, a row with groupFlag "2" gives group 2.
		int headId = (int) getHeaderId(headerPosition);// 组头位置标志
		HashMap<String, String> groupData = this.groupData.get(headId);
		ViewHolder holderUnit = null;
		if (convertView == null) {
			holderUnit = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.book_listview_group_item, parent, false);
			holderUnit.numberView = (TextView) convertView
					.findViewById(R.id.book_unit_num);
			holderUnit.titleView = (TextView) convertView
					.findViewById(R.id.book_unit_txt);
			holderUnit.stateImage = (ImageView) convertView
					.findViewById(R.id.book_unit_stateimage);
			holderUnit.stateText = (TextView) convertView
					.findViewById(R.id.book_unit_statetext);
			holderUnit.progressBar = (ProgressBar) convertView
					.findViewById(R.id.book_unit_bar);
			holderUnit.clickArea = (LinearLayout) convertView
					.findViewById(R.id.book_unit_click);
			// The key is set only when the view is created, so a recycled view keeps the key of
			// the header it was first made for.
			holderUnit.holderKey = holderKeyPrefix + headId;
			// Only the first holder for each key is stored.
			if (this.headerHolders.get(holderUnit.holderKey) == null) {
				this.headerHolders.put(holderUnit.holderKey, holderUnit);
			}
			convertView.setTag(holderUnit);
		} else {
			holderUnit = (ViewHolder) convertView.getTag();
		}
		Logger.log("holderUnit====>" + holderUnit + ";headerID:" + headId
                + ";parent:" + parent + ";parent.getClass().getName():"
                + parent.getClass().getName());
		// The identifier is rebound on every call, so sendStatusMessage can tell whether this
		// holder still shows the event's unit.
		holderUnit.urlIdentifier = groupData.get("url_identifier");
		holderUnit.numberView.setText(groupData.get("nameNum"));
		holderUnit.titleView.setText(groupData.get("nameContent"));
		// 根据存储取出当前各个单元的状态
		if (groupData.get("files_states") != null) {
			String state = groupData.get("files_states");
			long fileSize = AppUtils.parseSize(groupData.get("filesize"));
			long downloadedBytes = Integer.parseInt(groupData
					.get("download_size"));
			Logger.log("getHeaderView fileSize:" + fileSize);
			Logger.log("getHeaderView download_size:" + downloadedBytes);
			Logger.log("getHeaderView state:" + state);
			this.updateStateViews(holderUnit, state, fileSize, downloadedBytes);
			this.setClickListener(holderUnit, state, fileSize, downloadedBytes,
					headId, groupData.get("file_name"));
			this.updateSelectedView(headId, state, fileSize, downloadedBytes);
		}
		// 判断该ViewHolder在Map中有没有
		if (headerHolders.containsValue(holderUnit)) {
			itemHolders.put(itemKeyPrefix + headId, holderUnit);
		}
		// Inside a StickyListHeadersListView (the sticky header) the header is shown without its
		// progress bar or click area, so it cannot be tapped there.
		if (parent.getClass().getName().equals(StickyListHeadersListView.class.getName())) {
			holderUnit.progressBar.setVisibility(View.INVISIBLE);
			holderUnit.clickArea.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	final void setClickListener(ViewHolder holder, String state,
			long fileSize, long downloadedBytes, int headerId, String fileName) {
		// A fresh listener is set on each bind, because UnitClickListener keeps the state and
		// sizes it was given and never changes them.
		holder.clickArea.setOnClickListener(new UnitClickListener(this,
				headerId, state, holder, fileSize, downloadedBytes, fileName));
	}

	/**
	 * Moves the header to its next state and posts the matching task. State "1" is shown as "3"
	 * and paused, "3" is shown as "1" and resumed, and "2" is shown as "4" and cancelled. State
	 * "4" checks the book info, then starts. "0" and all other states do nothing.
	 */
	public void onUnitClick(ViewHolder holder, String state, long fileSize,
			long downloadedBytes, int headerId, String fileName) {
		Logger.log("setClickListener...onClick " + holder.urlIdentifier);
		if (holder == null || state.equals("0")) {// 如果视图为空或者该单元已下载则不响应
			return;
		}
		if (state.equals("1")) {// 暂停
			// The header is redrawn and the listener told before the task runs, since the task is
			// only posted to the handler.
			this.updateUnit(holder, "3", fileSize,
					downloadedBytes, headerId, fileName);
			PauseTaskRunnable pause = new PauseTaskRunnable(this, holder);
			handler.post(pause);
		} else if (state.equals("3")) {// 继续
			this.updateUnit(holder, "1", fileSize,
					downloadedBytes, headerId, fileName);
			ResumeTaskRunnable resume = new ResumeTaskRunnable(this, holder);
			handler.post(resume);
		} else if (state.equals("2")) {
			// 取消
			this.updateUnit(holder, "4", fileSize,
					downloadedBytes, headerId, fileName);
			CancelTaskRunnable cancel = new CancelTaskRunnable(this, holder);
			handler.post(cancel);
		} else if (state.equals("4")) {
			// 开始下载
			if (bookId == -1) {
				throw new IllegalStateException("bookId must not be null.");
			}
			if (downloadUnitPath == null) {
				throw new IllegalStateException(
						"downloadUnitPath must not be null.");
			}
			if (bookFolder == null) {
				throw new IllegalStateException("bookFolder must not be null.");
			}
			StartDownloadRunnable start = new StartDownloadRunnable(this,
					holder, fileSize, downloadedBytes, headerId, fileName);
			handler.post(start);
		} else {
			return;
		}
	}

	/**
	 * 更新单位下载数据
	 */
	final void updateUnit(ViewHolder holder, String state, long fileSize,
			long downloadedBytes, int headerId, String fileName) {
		// The event has no tag and goes only to the listener, never through sendStatusMessage. The
		// header is redrawn directly, and its click listener is replaced so the next tap uses the
		// new state.
		DownloadEvent evt = new DownloadEvent();
		evt.urlIdentifier = holder.urlIdentifier;
		evt.headId = String.valueOf(headerId);
		evt.downloadedBytes = downloadedBytes;
		evt.totalSize = fileSize;
		notifyListener(evt, state);
		updateStateViews(holder, state, fileSize, downloadedBytes);
		setClickListener(holder, state, fileSize, downloadedBytes, headerId,
				fileName);
	}

	/**
	 * 更新视图上的状态
	 */
	private void updateStateViews(ViewHolder holderUnit, String state,
			long fileSize, long downloadedBytes) {
		// A size of zero or less divides by Integer.MAX_VALUE, giving a fraction near zero instead
		// of a division by zero. For example, 512 of 2048 bytes with a bar maximum of 100 gives
		// progress 25.
		double percent = (double) downloadedBytes
				/ (fileSize <= 0 ? Integer.MAX_VALUE : fileSize);
		int progress = (int) (holderUnit.progressBar.getMax() * percent);
		// The bar is shown with progress only for "3", "1" and "5", and hidden for "0", "2", "4"
		// and unknown states.
		if (state.equals("0")) {
			// 已下载
			holderUnit.stateText.setText("\u5df2\u4e0b\u8f7d");
			holderUnit.stateText.setTextColor(context.getResources().getColor(
					R.color.gray));

			holderUnit.stateImage
					.setImageResource(R.drawable.contents_done);
			holderUnit.progressBar.setVisibility(View.GONE);// 进度条
		} else if (state.equals("3")) {
			// 继续
			holderUnit.stateText.setText("\u7ee7\u7eed\u4e0b\u8f7d");
			holderUnit.stateText.setTextColor(context.getResources().getColor(
					R.color.tone_onfocus));

			holderUnit.stateImage
					.setImageResource(R.drawable.contents_continue);
			holderUnit.progressBar.setVisibility(View.VISIBLE);// 进度条
			holderUnit.progressBar.setProgress(progress);
		} else if (state.equals("1") || state.equals("5")) {
			// 暂停
			holderUnit.stateText.setText("\u6682\u505c");
			holderUnit.stateText.setTextColor(context.getResources().getColor(
					R.color.tone_onfocus));

			holderUnit.stateImage
					.setImageResource(R.drawable.contents_timeout);
			holderUnit.progressBar.setVisibility(View.VISIBLE);// 进度条
			holderUnit.progressBar.setProgress(progress);
		} else if (state.equals("2")) {
			// 取消
			holderUnit.stateText.setText("\u53d6\u6d88\u4e0b\u8f7d");
			holderUnit.stateText.setTextColor(context.getResources().getColor(
					R.color.tone_onfocus));

			holderUnit.stateImage
					.setImageResource(R.drawable.contents_timeout);
			holderUnit.progressBar.setVisibility(View.GONE);// 进度条
		} else if (state.equals("4")) {
			// 下载
			holderUnit.stateText.setText("\u4e0b\u8f7d");
			holderUnit.stateText.setTextColor(context.getResources().getColor(
					R.color.tone_onfocus));

			holderUnit.stateImage
					.setImageResource(R.drawable.contents_download);
			holderUnit.progressBar.setVisibility(View.GONE);// 进度条
		} else {
			// Unknown states only hide the bar and leave the text and image as a recycled view
			// last had them.
			holderUnit.progressBar.setVisibility(View.GONE);// 进度条
		}
	}

	/**
	 * Sections are not used: every position maps to section 0, and no section array is given.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public long getHeaderId(int position) {
		// Throws if a row lacks a numeric "groupFlag"; the value is also the index into groupData.
		return Integer.parseInt(childData.get(position).get(
				"groupFlag"));
	}

	public void setBookInfo(int bookId, String bookKey, String bookFolder) {
		this.bookId = bookId;
		this.bookKey = bookKey;
		this.bookFolder = bookFolder;
	}

	public void setDownloadUnitPath(String downloadUnitPath) {
		this.downloadUnitPath = downloadUnitPath;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/**
	 * position is a header index, matching the "ITEM" keys written in getHeaderView. The result is
	 * null until that header has been bound through a stored holder.
	 */
	public ViewHolder getChildHolder(int position) {
		ViewHolder holder = this.itemHolders.get(itemKeyPrefix + position);
		if (holder == null) {
			return null;
		}
		return holder;
	}

	/**
	 * Marks v as the selected header and drops the cached selected holder so that
	 * updateSelectedView rebuilds it from v. It then posts the group's stored state, sizes and
	 * headId to uiHandler as a what=2 message.
	 */
	public void sendGroupState(View v, long headerPosition) {
		this.selectedView = v;
		this.selectedId = headerPosition;
		this.selectedHolder = null;
		HashMap<String, String> group = groupData.get((int) headerPosition);
		String state = group.get("files_states");
		long fileSize = AppUtils.parseSize(group.get("filesize"));
		// "download_size" goes through parseInt, so it must fit an int even though it is kept as a
		// long.
		long downloadedBytes = Integer.parseInt(group.get("download_size"));
		Message msg = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putLong("downloadedBytes", downloadedBytes);
		data.putLong("totalSize", fileSize);
		data.putString("download_status", state);
		data.putString("headId", String.valueOf(headerPosition));
		msg.setData(data);
		msg.what = 2;
		uiHandler.sendMessage(msg);
	}

	/**
	 * 更新点击的视图
	 */
	private void updateSelectedView(int headerId, String state, long fileSize,
			long downloadedBytes) {
		// Does nothing until sendGroupState has chosen a header.
		if (selectedView == null || selectedId == -1) {
			return;
		}
		// The selected holder is built from the selected view once each time a header is chosen.
		if (this.selectedHolder == null) {
			selectedHolder = new ViewHolder();
			selectedHolder.numberView = (TextView) selectedView
					.findViewById(R.id.book_unit_num);
			selectedHolder.titleView = (TextView) selectedView
					.findViewById(R.id.book_unit_txt);
			selectedHolder.stateImage = (ImageView) selectedView
					.findViewById(R.id.book_unit_stateimage);
			selectedHolder.stateText = (TextView) selectedView
					.findViewById(R.id.book_unit_statetext);
			selectedHolder.progressBar = (ProgressBar) selectedView
					.findViewById(R.id.book_unit_bar);
			selectedHolder.clickArea = (LinearLayout) selectedView
					.findViewById(R.id.book_unit_click);
			HashMap<String, String> group = groupData.get((int) selectedId);
			this.selectedHolder.urlIdentifier = group.get("url_identifier");
		}
		// On every header bind while a selection exists, the selected view's progress bar and
		// click area are hidden.
		selectedHolder.progressBar.setVisibility(View.INVISIBLE);
		selectedHolder.clickArea.setVisibility(View.INVISIBLE);
		int direction = 0;
		if (headerId < selectedId) {
			direction = -1;
		} else if (headerId == selectedId) {
			direction = 0;
		} else {
			direction = 1;
		}
	}

	private void dispatchEvent(DownloadEvent evt, String state) {
		// Events without a headId skip the listener but still try the UI path.
		if (evt.headId != null) {
			notifyListener(evt, state);
		}
		sendStatusMessage(evt, state);
	}

	/**
	 * 将状态发送到监听器
	 */
	private void notifyListener(DownloadEvent evt, String state) {
		if (downloadListener != null) {
			downloadListener.onEventDispatched(evt, state);
		}
	}

	/**
	 * 将状态发送到UI
	 */
	private void sendStatusMessage(DownloadEvent event, String state) {
		String tag = event.tag;
		// event.tag is used as a headerHolders key. The message goes out only if that holder still
		// shows the same url identifier, so events for headers rebound to another unit are
		// dropped.
		ViewHolder holder = headerHolders.get(tag);
		if (holder == null || holder.urlIdentifier == null
				|| !holder.urlIdentifier.equals(event.urlIdentifier)) {
			return;
		}
		Message msg = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("status", event.status);
		data.putLong("downloadedBytes", event.downloadedBytes);
		data.putLong("totalSize", event.totalSize);
		data.putLong("speed", event.speed);
		data.putString("download_status", state);
		data.putString("tag", tag);
		data.putString("headId", event.headId);
		msg.setData(data);
		// what=0 marks a status update for the header named by "tag".
		msg.what = 0;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Maps service status codes to adapter state strings: 197 becomes "5", 0 becomes "0" with an
	 * extra what=1 message, 9999 and 196 become "4", and 198 becomes "3". Other codes are ignored.
	 */
	public class DownloadMonitor implements DownloadServiceMonitor {

		@Override
		public void onStatusChanged(DownloadEvent evt) {
			Logger.log("IDownloadServiceMonitor...evt.status:" + evt.status);
			Logger.log("IDownloadServiceMonitor ev===>:" + evt.eventId);
			Logger.log("IDownloadServiceMonitor ev--->:" + evt.eventName);
			Logger.log("IDownloadServiceMonitor ev***>:" + evt.urlIdentifier);
			if (evt.status == 197) {
				dispatchEvent(evt, "5");
			} else if (evt.status == 0) {
				// 完成
				dispatchEvent(evt, "0");
				Message msg = uiHandler.obtainMessage();
				msg.what = 1;
				uiHandler.sendMessage(msg);
			} else if (evt.status == 9999
					|| evt.status == 196) {
				dispatchEvent(evt, "4");
			} else if (evt.status == 198) {
				// 暂停
				dispatchEvent(evt, "3");
			}
		}

		@Override
		public void onStarted(DownloadEvent evt) {
		}

		@Override
		public void onPaused(DownloadEvent evt) {
		}

		@Override
		public void onProgress(DownloadEvent evt) {
			Logger.log("onProgress evt.downloadedBytes:" + evt.downloadedBytes);
			Logger.log("onProgress evt.totalSize:" + evt.totalSize);
			// Progress events with status 203 map to "1" and 196 to "4"; the rest are dropped.
			if (evt.status == 203) {
				dispatchEvent(evt, "1");
			} else if (evt.status == 196) {
				dispatchEvent(evt, "4");
			}
		}

		@Override
		public IBinder asBinder() {
			return null;
		}

	}

	/**
	 * Row holders fill only numberView and titleView. Header holders fill every view and also
	 * carry urlIdentifier and holderKey.
	 */
	public class ViewHolder {
		String urlIdentifier;
		TextView numberView;
		TextView titleView;
		ImageView stateImage;
		TextView stateText;
		ProgressBar progressBar;
		LinearLayout clickArea;
		String holderKey;
	}

}
