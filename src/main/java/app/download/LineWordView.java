package app.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineItemTagObject;
import com.DORLAVIO.biaori.bean.LineWordObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A lesson page of timed lines (the basic and word pages): the lines of a data file in the lesson
 * folder, shaped like apps.dat, over the player of the page's audio. A tap plays a line and lights
 * it, playback lights the line it is in, and the language type shows the text (1), its
 * translation (2) or both (3).
 */
public abstract class LineWordView extends BasePlayFragment {

	/**
	 * Rebuilt by readLines on every onCreateView. LineAdapter reads this list directly, so it is
	 * always the list the rows show.
	 */
	ArrayList<LineWordObject> lines = new ArrayList<LineWordObject>();
	final Object lock = new Object();
	/** The lit line, -1 when none; the player's own currentIndex counts dictation plays. */
	int currentIndex = -1;

	private final int layoutId;
	private final String dataFileName;
	private final String audioFileName;
	private int languageType;
	private String jsonUrl;
	private ListView listView;
	private LineAdapter adapter;

	protected LineWordView(int layoutId, String dataFileName, String audioFileName, int languageType) {
		this.layoutId = layoutId;
		this.dataFileName = dataFileName;
		this.audioFileName = audioFileName;
		this.languageType = languageType;
	}

	/** The arguments LessonActivity gives each page: the page number and the lesson's extras. */
	public static Bundle arguments(int num, Bundle bundle) {
		Bundle args = new Bundle();
		args.putBundle("bundle", bundle);
		args.putInt("num", num);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lesson folder. The data file and the audio file are both resolved under it.
		jsonUrl = getArguments().getBundle("bundle").getString("jsonUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(layoutId, container, false);
		// Lines are read before bindAndLoad runs, so getLineWords already returns this page's
		// lines by then.
		readLines();
		bindAndLoad(root, jsonUrl + File.separator + audioFileName, FileSource.FILE_SDCARD);
		adapter = new LineAdapter(getActivity());
		listView = (ListView) root.findViewById(R.id.lesson_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new LineItemClickListener(this));
		// The dictation button is optional in the layout. Without it, this page has no way to
		// start dictation.
		View dicateButton = root.findViewById(R.id.imageButtonDicate);
		if (dicateButton != null) {
			dicateButton.setOnClickListener(new DicateStartClickListener(this));
		}
		return root;
	}

	/** A data file with another folder's sign finishes the screen, as on the other pages. */
	private void readLines() {
		// Cleared first, so a recreated view does not add the lines a second time.
		lines.clear();
		String json = FileUtils.readFile(getActivity(), jsonUrl + File.separator + dataFileName, Context.MODE_PRIVATE);
		// With no file or empty text the list stays empty; the page and its player still show.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		JsonDocument document = new JsonDocument();
		document.parse(json);
		// finish does not stop this method: the lines below are still read and the view is still
		// built.
		if (document.hasFolderSign() && !AppUtils.isSameFile(document.getFolderSign(), jsonUrl)) {
			getActivity().finish();
		}
		XmlTagParser parser = new XmlTagParser();
		// Items come through JsonHelper, so each object in content is a Hashtable. The casts below
		// need the values to be JSON strings.
		for (Object item : document.getItems()) {
			Map<?, ?> map = (Map<?, ?>) item;
			LineWordObject line = new LineWordObject();
			// A number in linetype, trans, starttime or endtime fails its String cast.
			line.setLinetype((String) map.get("linetype"));
			line.setTrans((String) map.get("trans"));
			line.setStarttime((String) map.get("starttime"));
			line.setEndtime((String) map.get("endtime"));
			try {
				// Only linetype "1" lines carry tagged content. Other lines keep a null tag list,
				// and bindView then draws no text for them.
				if ("1".equals(line.getLinetype())) {
					line.setLineItemList(parser.parseTags((String) map.get("content")));
				}
			} catch (IOException e) {
				// The line is still added, without tags, so list positions keep matching the
				// file's order.
				Logger.log("LineWordView: " + e);
			}
			lines.add(line);
		}
	}

	@Override
	protected ArrayList<LineWordObject> getLineWords() {
		return lines;
	}

	/**
	 * Call only after onCreateView, which creates the adapter.
	 */
	public void setLanguageType(int type) {
		languageType = type;
		adapter.notifyDataSetChanged();
	}

	/** Lights a line, or puts it back to normal. */
	void setLineState(int position, LessonAppsFragment.HighlightMode mode) {
		// LIGHT moves the light to this position. Any other mode clears the light only if this
		// line holds it, so ending an older segment cannot put out a newer one.
		if (mode == LessonAppsFragment.HighlightMode.LIGHT) {
			currentIndex = position;
		} else if (currentIndex == position) {
			currentIndex = -1;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSegmentStart(int position) {
		super.onSegmentStart(position);
		// Clears the segment's light. Progress updates light the line again while it plays,
		// because currentIndex is -1 by then.
		setLineState(position, LessonAppsFragment.HighlightMode.NOMAL);
	}

	@Override
	protected void onSegmentDone(int position) {
		super.onSegmentDone(position);
		setLineState(position, LessonAppsFragment.HighlightMode.NOMAL);
	}

	@Override
	protected void onPlaybackEnded() {
		super.onPlaybackEnded();
		// With no line lit, the -1 passed in matches currentIndex, and the state stays -1.
		setLineState(currentIndex, LessonAppsFragment.HighlightMode.NOMAL);
	}

	/** Lights the first line whose span holds the position (milliseconds). */
	@Override
	protected void onProgressUpdate(int position, int duration) {
		super.onProgressUpdate(position, duration);
		for (int i = 0; i < lines.size(); i++) {
			String start = lines.get(i).getStarttime();
			String end = lines.get(i).getEndtime();
			if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
				continue;
			}
			// Times are compared in seconds: position 12500 ms is 12.5 s. An end time containing
			// "end" runs to the audio's end.
			float endTime = end.contains("end") ? duration / 1000f : AppUtils.parseTime(end);
			// Both bounds are strict, so a position exactly on a boundary lights nothing, and the
			// lit line stays as it was.
			if (AppUtils.parseTime(start) < position / 1000f && endTime > position / 1000f) {
				if (i != currentIndex) {
					setLineState(i, LessonAppsFragment.HighlightMode.LIGHT);
					// Scrolls so that the line before the lit one sits at the top, keeping it in
					// sight.
					listView.setSelection(i - 1);
				}
				// Only the first matching span counts, even where spans overlap.
				return;
			}
		}
	}

	/** Rows of the lines: the tagged text, styled by BaseResParseAdapter, over the translation. */
	class LineAdapter extends BaseResParseAdapter<LineWordObject> {
		private final Context context;
		private final int textSize;

		LineAdapter(Context context) {
			super(context);
			this.context = context;
			this.textSize = FontSizeHelper.getSize(context);
		}

		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public LineWordObject getItem(int position) {
			return lines.get(position);
		}

		@Override
		public List<LineWordObject> getAdapterNotifyData(int position) {
			return lines;
		}

		@Override
		public void bindView(LineWordObject line, int position, LinearLayout ll, View v) {
			// With attachToRoot true the row goes into ll, and the returned view is ll itself, so
			// the lookups below search ll.
			View row = LayoutInflater.from(context).inflate(R.layout.lesson_listview_item_word, ll, true);
			LinearLayout textLayout = (LinearLayout) row.findViewById(R.id.item_layout);
			TextView trans = (TextView) row.findViewById(R.id.txtContentTrans);
			int color = context.getResources().getColor(position == currentIndex ? R.color.tone_onfocus : R.color.gray);
			// Consecutive common tags make one text; any other tag ends its own.
			List<LineItemTagObject> tags = line.getLineItemList();
			List<LineItemTagObject> part = new ArrayList<LineItemTagObject>();
			// Tags common, common, img, common give two texts: [common, common, img] and [common].
			for (int i = 0; tags != null && i < tags.size(); i++) {
				part.add(tags.get(i));
				if (!"common".equals(tags.get(i).getName()) || i == tags.size() - 1) {
					TextView text = new TextView(context);
					text.setTextSize(textSize);
					text.setTextColor(color);
					textLayout.addView(text);
					setViewSpan(text, part, null);
					// Taps go to the list, which plays the line.
					text.setMovementMethod(null);
					part = new ArrayList<LineItemTagObject>();
				}
			}
			trans.setText(line.getTrans());
			trans.setTextSize(textSize);
			trans.setTextColor(color);
			// Type 2 hides the text and type 1 hides the translation; any other type, such as 3,
			// shows both. An empty translation is always hidden.
			textLayout.setVisibility(languageType == 2 ? View.GONE : View.VISIBLE);
			trans.setVisibility(languageType == 1 || TextUtils.isEmpty(line.getTrans()) ? View.GONE : View.VISIBLE);
		}
	}
}
