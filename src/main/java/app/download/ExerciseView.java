/*
 * onCreate reads the lesson folder from the caller's bundle, loads the text file as JSON and turns
 * its "content" list into lines. onCreateView shares those lines with the LessonView through a
 * LessonAdapter and loads the audio through bindAndLoad. Playback progress is mapped to a line
 * index, which goes to the text handler to highlight; a finished segment or track clears the
 * highlight. The package-private constructor takes other file names and a start mode for the same
 * flow.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineWordObject;
import com.DORLAVIO.biaori.mid.bean.MidLessonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The conversation page of a middle lesson (a fragment, despite its name): the lines of
 * conversation.dat drawn by a LessonView, with lesson_conversation.pepm in the player bar. A tapped
 * line plays; the line being heard is highlighted.
 */
public class ExerciseView extends BasePlayFragment {
	/**
	 * Keys under which withArguments stores the caller's bundle and the page number; lessonFolder
	 * reads the bundle back.
	 */
	private static final String BUNDLE_KEY = "bundle";
	private static final String NUM_KEY = "num";

	private final String textFile;
	private final String audioFile;
	private final int startMode;
	String lessonFolder;
	/** The width the text may take: the screen's. */
	int textWidth;
	LessonView view;
	LessonAdapter adapter;
	ArrayList<MidLessonObject> lines;
	private Handler textHandler;

	public ExerciseView() {
		this("conversation.dat", "lesson_conversation.pepm", TextRegionView.MODE_SINGLE);
	}

	ExerciseView(String textFile, String audioFile, int startMode) {
		this.textFile = textFile;
		this.audioFile = audioFile;
		this.startMode = startMode;
	}

	public static ExerciseView newInstance(int num, Bundle b) {
		return withArguments(new ExerciseView(), num, b);
	}

	/**
	 * A fragment made without this has null arguments, and lessonFolder would then throw.
	 */
	static <T extends Fragment> T withArguments(T fragment, int num, Bundle b) {
		Bundle args = new Bundle();
		args.putBundle(BUNDLE_KEY, b);
		args.putInt(NUM_KEY, num);
		fragment.setArguments(args);
		return fragment;
	}

	static String lessonFolder(Fragment fragment) {
		// The "jsonUrl" value is a folder path under the external storage, since readFile resolves
		// paths against it.
		return fragment.getArguments().getBundle(BUNDLE_KEY).getString("jsonUrl");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lessonFolder = lessonFolder(this);
		// A missing or unreadable file gives null here, then a null root and an empty list of
		// lines, so the page shows no text instead of failing.
		String json = FileUtils.readFile(getActivity(), lessonFolder + File.separator + textFile, 0);
		Map<Object, Object> root = json == null ? null : JsonHelper.fromJson(json);
		lines = toLines(root == null ? null : (List<Map<String, Object>>) root.get("content"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.view_superscript_vertical, container, false);
		view = (LessonView) root.findViewById(R.id.contentView);
		textWidth = getResources().getDisplayMetrics().widthPixels;
		view.setTextWidth(textWidth);
		view.setImageFolder(lessonFolder);
		textHandler = new TextWidthHandler(this);
		view.setHandler(textHandler);
		view.setOnClickListener(this);
		adapter = new LessonAdapter(lines, true, startMode);
		view.setAdapter(adapter);
		bindAndLoad(root, lessonFolder + File.separator + audioFile, FileSource.FILE_SDCARD);
		return root;
	}

	/** Lines of a lesson file; tag markup of "item" is parsed, a missing key reads as "". */
	static ArrayList<MidLessonObject> toLines(List<Map<String, Object>> items) {
		ArrayList<MidLessonObject> lines = new ArrayList<MidLessonObject>();
		ContentParser parser = new ContentParser();
		// A null list yields no lines.
		for (int i = 0; items != null && i < items.size(); i++) {
			Map<String, Object> item = items.get(i);
			MidLessonObject line = new MidLessonObject();
			line.setLinetype(text(item, "linetype"));
			line.setWordtype(text(item, "wordtype"));
			line.setStarttime(text(item, "starttime"));
			line.setEndtime(text(item, "endtime"));
			line.setTrans(text(item, "trans"));
			line.setParagraph(text(item, "paragraph"));
			String group = text(item, "groupid");
			// An empty groupid becomes 0; a non-numeric one throws NumberFormatException, which is
			// not caught.
			line.setGroupid(group.isEmpty() ? 0 : Integer.parseInt(group));
			// A line whose markup fails to parse is logged and still added without its item, so
			// indices keep the file's order.
			try {
				line.setItem(parser.parseTags((String) item.get("item")));
			} catch (IOException e) {
				Logger.log("lesson line " + i + ": " + e);
			}
			lines.add(line);
		}
		return lines;
	}

	private static String text(Map<String, Object> item, String key) {
		Object value = item.get(key);
		// Any value type is turned into text, so a JSON number 12.5 becomes "12.5".
		return value == null ? "" : value.toString();
	}

	/** The timed lines, for random play and dictation. */
	@Override
	protected ArrayList<LineWordObject> getLineWords() {
		// Same count and order as lines, so an index means the same line in both lists.
		ArrayList<LineWordObject> words = new ArrayList<LineWordObject>();
		for (MidLessonObject line : lines) {
			LineWordObject word = new LineWordObject();
			word.setStarttime(line.getStarttime());
			word.setEndtime(line.getEndtime());
			words.add(word);
		}
		return words;
	}

	/** Lays the text out again after its lines or mode changed. */
	void refreshLayout() {
		view.textHeight = 0;
		view.requestLayout();
	}

	/** 1 original, 2 translation, 3 both. */
	public void setLanguage(int type) {
		adapter = new LessonAdapter(lines, true, type);
		view.setAdapter(adapter);
		refreshLayout();
		view.invalidate();
	}

	@Override
	public void onClick(View v) {
		if (v == view) {
			playLine(adapter.getCurrentIndex());
		} else {
			super.onClick(v);
		}
	}

	private void playLine(int index) {
		if (index < 0) {
			return;
		}
		MidLessonObject line = lines.get(index);
		String end = line.getEndtime();
		// parseTime's seconds are scaled to ms, so 2.5 seeks to 2500; an empty end or one
		// containing "end" passes -1 as the end.
		seekTo(index, (int) (AppUtils.parseTime(line.getStarttime()) * 1000),
				TextUtils.isEmpty(end) || end.contains("end") ? -1 : (int) (AppUtils.parseTime(end) * 1000));
	}

	/** The line heard at a position in ms, or -1. */
	private int lineAt(int position, int duration) {
		// The first line that matches wins; lines missing either time are skipped, and an "end"
		// line lasts until duration. With start 2.0 and end 4.5 a line covers 2000 to 4499 ms, and
		// 4500 goes to the next line.
		for (int i = 0; i < lines.size(); i++) {
			MidLessonObject line = lines.get(i);
			if (TextUtils.isEmpty(line.getStarttime()) || TextUtils.isEmpty(line.getEndtime())) {
				continue;
			}
			int end = line.getEndtime().contains("end") ? duration : (int) (AppUtils.parseTime(line.getEndtime()) * 1000);
			if (AppUtils.parseTime(line.getStarttime()) * 1000 <= position && position < end) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onProgressUpdate(int position, int duration) {
		int index = lineAt(position, duration);
		// The message is sent only when the line changes, not on every progress tick; arg1 carries
		// the index.
		if (index != -1 && index != adapter.getCurrentIndex()) {
			textHandler.obtainMessage(2, index, 0).sendToTarget();
		}
	}

	@Override
	protected void onSegmentDone(int index) {
		super.onSegmentDone(index);
		// -1 selects no line, clearing the highlight left by the segment that played.
		adapter.selectItem(-1);
		view.invalidate();
	}

	@Override
	protected void onPlaybackEnded() {
		super.onPlaybackEnded();
		adapter.selectItem(-1);
		view.invalidate();
	}
}
