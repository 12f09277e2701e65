/*
 * Reads gram.dat from the lesson folder given in the arguments, parses it into grammar points and
 * shows them in an expandable list. Each point is a group, and its data entries are its children.
 * Both levels are drawn as tag markup by GramTextView, with images looked up in the same folder.
 */
package common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineGramObject;

import java.io.File;
import java.util.ArrayList;

import app.download.AppUtils;
import app.download.BaseFragment;
import app.download.ExpandableGroupView;
import app.download.FileUtils;
import app.download.GramDataParser;
import app.download.GramTextView;
import app.download.LineWordView;

/**
 * The grammar page: the lesson's grammar points (gram.dat), the conversation's then the text's,
 * each a group that opens to its explanation; GramTextView draws their tag markup.
 */
public class LessonGrammarFragment extends BaseFragment {

	/**
	 * The lesson folder; it is used both to read gram.dat and to resolve images in the markup.
	 */
	private String jsonUrl;
	/**
	 * Starts empty, so a missing or empty gram.dat shows a list with no groups instead of failing.
	 */
	private ArrayList<LineGramObject> grams = new ArrayList<LineGramObject>();

	public static LessonGrammarFragment newInstance(int num, Bundle bundle) {
		LessonGrammarFragment fragment = new LessonGrammarFragment();
		fragment.setArguments(LineWordView.arguments(num, bundle));
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a Bundle under "bundle" that carries jsonUrl; otherwise this
		// line throws.
		jsonUrl = getArguments().getBundle("bundle").getString("jsonUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.lesson_listview_gram, container, false);
		String json = FileUtils.readFile(getActivity(), jsonUrl + File.separator + "gram.dat", 0);
		if (!TextUtils.isEmpty(json)) {
			GramDataParser parser = new GramDataParser();
			parser.parse(json);
			// A file with another folder's sign finishes the screen, as on the other pages.
			if (parser.hasFolderSign() && !AppUtils.isSameFile(parser.getFolderSign(), jsonUrl)) {
				// finish() does not end this method: the grammar points are still taken and the
				// adapter is still set.
				getActivity().finish();
			}
			// Replaces the list wholesale with the parser's result; the adapter reads this field
			// on each call, so it sees the new list.
			grams = parser.getGrams();
		}
		((ExpandableGroupView) root.findViewById(R.id.listview_gram)).setAdapter(new GramAdapter(inflater));
		return root;
	}

	private class GramAdapter extends BaseExpandableListAdapter {
		private final LayoutInflater inflater;

		GramAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getGroupCount() {
			return grams.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The children are the point's data entries, so a point with empty data opens to
			// nothing.
			return grams.get(groupPosition).getData().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return grams.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return grams.get(groupPosition).getData().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions are used as ids; they stay valid only while grams is not reordered.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; every field it shows is set again below, so no
			// earlier content remains.
			View view = convertView != null ? convertView
					: inflater.inflate(R.layout.lesson_listview_gram_group_item, parent, false);
			GramTextView text = (GramTextView) view.findViewById(R.id.sample_activity_list_group_item_text);
			text.setImageFolder(jsonUrl);
			text.setText(grams.get(groupPosition).getGroupContent());
			((ImageView) view.findViewById(R.id.sample_activity_list_group_expanded_image))
					.setImageResource(isExpanded ? R.drawable.text_ico_up : R.drawable.text_ico_down);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = convertView != null ? convertView
					: inflater.inflate(R.layout.lesson_listview_gram_child_item, parent, false);
			GramTextView text = (GramTextView) view.findViewById(R.id.sample_activity_list_child_item_text);
			text.setImageFolder(jsonUrl);
			text.setText(grams.get(groupPosition).getData().get(childPosition).getContent());
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Explanations cannot be selected, so only the groups react to taps.
			return false;
		}
	}
}
