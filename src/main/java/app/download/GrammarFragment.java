/*
 * Loads the lesson folder's gram.dat once in onCreate, making one list of lines for each item of
 * its "content" array. onCreateView then builds the LessonView and shows the first group through
 * setLanguage. Each setLanguage call swaps in a fresh LessonAdapter, so a selected line does not
 * carry over to the other group.
 */
package app.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.mid.bean.MidLessonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The grammar page of a middle lesson: gram.dat holds groups of lines (first the conversation's
 * grammar, then the text's); the language choice shows one group in a LessonView.
 */
public class GrammarFragment extends BaseFragment {
	private final ArrayList<ArrayList<MidLessonObject>> groups = new ArrayList<ArrayList<MidLessonObject>>();
	private String lessonFolder;
	LessonView view;
	LessonAdapter adapter;

	public static GrammarFragment newInstance(int num, Bundle b) {
		return ExerciseView.withArguments(new GrammarFragment(), num, b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lessonFolder = ExerciseView.lessonFolder(this);
		String json = FileUtils.readFile(getActivity(), lessonFolder + File.separator + "gram.dat", 0);
		// A missing file, or text that is no JSON object, leaves groups empty, and the page then
		// shows no lines instead of failing.
		Map<Object, Object> root = json == null ? null : JsonHelper.fromJson(json);
		List<Map<String, Object>> content = root == null ? null : (List<Map<String, Object>>) root.get("content");
		for (int i = 0; content != null && i < content.size(); i++) {
			groups.add(ExerciseView.toLines((List<Map<String, Object>>) content.get(i).get("groupcontent")));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.lesson_listview_gram_group_item_mid, container, false);
		view = (LessonView) root.findViewById(R.id.contentView);
		view.setTextWidth(getResources().getDisplayMetrics().widthPixels);
		view.setImageFolder(lessonFolder);
		// setLanguage uses view, so it must run after view is found. The first group, the
		// conversation's grammar, shows by default.
		setLanguage(1);
		return root;
	}

	/** 1 the conversation's grammar, 2 the text's. */
	public void setLanguage(int type) {
		// A type past the number of groups gets an empty list: for example, 2 when gram.dat holds
		// only one group.
		ArrayList<MidLessonObject> lines = type <= groups.size() ? groups.get(type - 1) : new ArrayList<MidLessonObject>();
		adapter = new LessonAdapter(lines, true, TextRegionView.MODE_SINGLE);
		view.setAdapter(adapter);
		view.textHeight = 0;
		view.requestLayout();
		view.invalidate();
	}
}
