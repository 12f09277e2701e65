/*
 * Loads a lesson's exercises from the exes.dat JSON file in the lesson folder and shows them one
 * at a time. The view shows a question, an answer list, a row of position dots and previous and
 * next buttons. loadExercises builds one exercise list per group, keyed by the group's position,
 * and reports the group titles to the hosting activity. initExerciseViews then shows the first
 * item of the conversation group. Navigation, group switching and audio playback all share
 * exerciseIndex and currentExercises. The playback flags decide whether a pause also hides the
 * player and resets the question view.
 */
package app.download;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.mid.bean.ItemTagObject;
import com.DORLAVIO.biaori.mid.bean.MidExesDataObject;
import com.DORLAVIO.biaori.mid.bean.MidExesObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseFragment extends BasePlayFragment implements
		View.OnClickListener, FontSizeHelper.OptionListener, AnswerAdapter.AnswerListener{

	/**
	 * The hosting activity must implement this, because onAttach casts the activity to it and
	 * throws ClassCastException otherwise.
	 */
	public static interface TitlesListener {
		public void onTitlesLoaded(ArrayList<String> titles);
	}

	/**
	 * These map keys name the first three groups. groupKey maps positions 0, 1 and 2 to them, and
	 * selectGroup maps ids 1, 2 and 3 back.
	 */
	private static final String CONVERSATION_KEY = "CONTENT_CONVERSATION";
	private static final String TEXT_KEY = "CONTENT_TEXT";
	private static final String ALL_KEY = "CONTENT_ALL";
	private static final String EXES_FILE_NAME = "exes.dat";
	/**
	 * These keys are for the fragment arguments built by newInstance.
	 */
	private static String BUNDLE_KEY = "bundle";
	private static String NUM_KEY = "num";
	private TitlesListener titlesListener;
	private FrameLayout playerLayout;
	private ItemAdapter questionAdapter;
	/**
	 * Maps each group key to that group's exercises in file order.
	 */
	private Map<String, ArrayList<MidExesObject>> groupedExercises;
	/**
	 * Holds the group being shown. It is null when the file is missing or unparsable, or when it
	 * has no group at position 0.
	 */
	private ArrayList<MidExesObject> currentExercises = null;
	private LinearLayout dotLayout;
	private ImageView closeButton;
	private Button drawerButton;
	private Button lastButton;
	private Button nextButton;
	private QuestionView questionView;
	private ListView answerListView;
	private SlidingDrawer drawer;
	private AnswerAdapter answerAdapter;
	private ArrayList<String> groupTitles;
	private ImageButton exercisePlayButton;
	/**
	 * Holds the size of the current group, which sets the number of dots and which navigation
	 * buttons show.
	 */
	private int itemCount = 0;
	/**
	 * Holds the position within currentExercises, which navigate keeps between 0 and size - 1.
	 */
	private int exerciseIndex = 0;
	/**
	 * When true, the next pausePlayback call does nothing except clear this flag.
	 */
	private boolean suppressHide = false;
	private String lessonFolder;
	/**
	 * Holds the last mp3 name loaded, so playSegment can resume instead of reloading the same
	 * file.
	 */
	private String currentMp3Url = null;
	private boolean exercisePlaying = false;
	/**
	 * togglePlayPause sets this on a user pause so the next pausePlayback keeps the views.
	 * pausePlayback always clears it.
	 */
	private boolean pausedByUser = false;

	/**
	 * The caller's bundle must hold the lesson folder under "jsonUrl", which onCreate reads.
	 */
	public static ExerciseFragment newInstance(int num, Bundle b) {
		ExerciseFragment fragment = new ExerciseFragment();
		Bundle args = new Bundle();
		args.putBundle(BUNDLE_KEY, b);
		args.putInt(NUM_KEY, num);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		titlesListener = (TitlesListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This reads the arguments set by newInstance. Without BUNDLE_KEY the bundle is null and
		// getString throws.
		Bundle bundle = getArguments().getBundle(BUNDLE_KEY);
		lessonFolder = bundle.getString("jsonUrl");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.lesson_listview_exercise_mid, null);
		// Order matters here. Loading must come first because addDots and the adapters use
		// itemCount and currentExercises. bindViews must also run before initExerciseViews, which
		// uses the bound fields.
		loadExercises();
		bindViews(v);
		// This passes the root view with no audio source yet. playSegment later passes a source
		// without a view.
		bindAndLoad(v, null, null);
		initExerciseViews();
		return v;
	}

	/**
	 * Any exception from reading, casting or a missing key is caught and printed. Groups already
	 * stored are kept, and the conversation group is then selected.
	 */
	private void loadExercises() {
		groupedExercises = new HashMap<String, ArrayList<MidExesObject>>();
		currentExercises = new ArrayList<MidExesObject>();
		groupTitles = new ArrayList<String>();
		try {
			String strByJsonFile = FileUtils.readFile(getActivity(), lessonFolder+File.separator+EXES_FILE_NAME, 1);
			Logger.log("strByJsonFile...." + strByJsonFile);
			if (strByJsonFile != null && !TextUtils.isEmpty(strByJsonFile)) {
				JsonDocument root = new JsonDocument();
				root.parse(strByJsonFile);
				// When the folder does not match, this finishes the activity, but parsing still
				// continues.
				finishIfWrongLesson(root);
				
				ArrayList<Map<String, Object>> groups = root.getItems();
				ContentParser cparser = new ContentParser();
				
				Map<String, Object> group = null;
				Map<String, Object> dataItem = null;
				ArrayList<Map<String, Object>> groupcontent = null;
				ArrayList<MidExesObject> groupContentList = null;
				MidExesObject midExesObj = null;
				
				// This builder is reused for every item and cleared before each number is
				// assembled.
				StringBuilder sb = new StringBuilder(0);
				for (int i = 0; groups != null && i < groups.size(); i++) {
					group = groups.get(i);
					groupcontent = (ArrayList<Map<String, Object>>) group
							.get("groupcontent");
					groupContentList = new ArrayList<MidExesObject>();
					for (int j = 0; j < groupcontent.size(); j++) {
						dataItem = groupcontent.get(j);
						midExesObj = new MidExesObject();
						midExesObj.setLinetype((String) dataItem.get("linetype"));
						midExesObj.setMp3url((String) dataItem.get("mp3url"));
						
						midExesObj.setTitle(cparser.parseTags((String) dataItem.get("title")));
						// The number goes through toString so numeric JSON values work, and the
						// tag contents are joined. For example, tags with contents "3" and "a"
						// give "3a".
						ArrayList<ItemTagObject> numFields = cparser.parseTags(dataItem.get("number").toString());
						sb.delete(0, sb.length());
						for (ItemTagObject f : numFields) {
							sb.append(f.getContent());
						}
						midExesObj.setNumber(sb.toString());
						
						List<Map<String, Object>> dataList = (List<Map<String, Object>>) dataItem
								.get("data");
						ArrayList<MidExesDataObject> dataObjList = new ArrayList<MidExesDataObject>();
						for (int k = 0; k < dataList.size(); k++) {
							MidExesDataObject md = new MidExesDataObject();
							Map<String, Object> mp = dataList.get(k);
							md.setLinetype((String) mp.get("linetype"));
							md.setQuestion(cparser.parseTags((String) mp.get("question")));
							// The answer is kept as raw text, unlike the question and title, which
							// are parsed into tags.
							md.setAnswer((String) mp.get("answer"));
							dataObjList.add(md);
						}
						midExesObj.setData(dataObjList);
						groupContentList.add(midExesObj);
					}
					// A group's key comes only from its position in the file, not from its title.
					groupedExercises.put(groupKey(i), groupContentList);
					groupTitles.add((String) group.get("grouptitle"));
				}
				// Titles are reported only when the whole file parsed without an exception.
				if (titlesListener != null) {
					titlesListener.onTitlesLoaded(groupTitles);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after a failure, so with no conversation group the list is null and
		// itemCount is 0.
		currentExercises = groupedExercises.get(CONVERSATION_KEY);
		itemCount = currentExercises != null ? currentExercises.size() : 0;

	}

	/**
	 * The check only applies when the document carries a folder sign.
	 */
	private void finishIfWrongLesson(JsonDocument root) {
		if (root.hasFolderSign() && !AppUtils
				.isSameFile(root.getFolderSign(), lessonFolder)) {
			getActivity().finish();
		}
		
	}

	/**
	 * Every id must exist in the inflated layout. Five controls route their clicks to onClick.
	 */
	private void bindViews(View v) {
		playerLayout = (FrameLayout) v.findViewById(R.id.contentPlayerLayout);
		dotLayout = (LinearLayout) v.findViewById(R.id.lesson_exes_dot_layout);

		closeButton = (ImageView) v.findViewById(R.id.lesson_exes_close);
		drawerButton = (Button) v.findViewById(R.id.lesson_exes_slid_act);

		lastButton = (Button) v.findViewById(R.id.lesson_exes_last_btn);
		nextButton = (Button) v.findViewById(R.id.lesson_exes_next_btn);

		questionView = (QuestionView) v.findViewById(R.id.ques_view);
		answerListView = (ListView) v.findViewById(R.id.lesson_exes_answer_listview);
		drawer = (SlidingDrawer) v.findViewById(R.id.lesson_exes_slidingdrawer);

		exercisePlayButton = (ImageButton) v.findViewById(R.id.imageButtonPlay);

		closeButton.setOnClickListener(this);
		drawerButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		exercisePlayButton.setOnClickListener(this);

	}

	/**
	 * This shows the item at exerciseIndex, which is 0 on creation, and builds one dot per item.
	 */
	private void initExerciseViews() {
		addDots(exerciseIndex);
		answerAdapter = new AnswerAdapter(getActivity(), null);
		answerAdapter.setTextSize(FontSizeHelper.getSize(getActivity()));
		answerAdapter.setListener(this);
		answerAdapter.setAnswers(currentExercises != null ? getAnswers(exerciseIndex) : null);
		answerListView.setAdapter(answerAdapter);
		questionView.setImageFolder(lessonFolder);
		if (currentExercises != null) {
			// The question adapter is created once here. showItem later only swaps its item.
			questionAdapter = new ItemAdapter(
					currentExercises.get(exerciseIndex), false,
					TextRegionView.MODE_SINGLE);

		}
		questionView.setAdapter(questionAdapter);
		// With no exercises, the drawer and navigation buttons are hidden.
		if (currentExercises != null && currentExercises.size() > 0) {
			updateNavButtons(exerciseIndex);
		} else {
			drawerButton.setVisibility(View.INVISIBLE);
			lastButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}
		QuestionHandler handler = new QuestionHandler(this);
		questionView.setHandler(handler);
	}

	/**
	 * Action 0 shows the player and plays the current exercise's mp3 from lessonFolder, and any
	 * other value hides the player and pauses. For example, playing the same mp3 twice in a row
	 * resumes it, while a different name triggers a new load and a progress refresh.
	 */
	void playSegment(int action) {
		if (action == 0) {
			playerLayout.setVisibility(View.VISIBLE);
			String mp3Url = currentExercises.get(exerciseIndex).getMp3url();
			if (currentMp3Url == null || !currentMp3Url.equals(mp3Url)) {
				bindAndLoad(null, lessonFolder + File.separator + mp3Url,FileSource.FILE_SDCARD);
				currentMp3Url = mp3Url;
				refreshProgress();
			} else {
				startPlayback();
			}
			exercisePlaying = true;
		} else {
			playerLayout.setVisibility(View.GONE);
			pausePlayback();
			exercisePlaying = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The flag flip happens before the base class handles the same click.
		case R.id.imageButtonPlay:
			togglePlayPause();
			super.onClick(v);
			break;

		case R.id.lesson_exes_last_btn:
			// 0 moves back and 1 moves forward, and the player is hidden after either move.
			navigate(0);
			playerLayout.setVisibility(View.GONE);
			break;
		case R.id.lesson_exes_next_btn:
			navigate(1);
			playerLayout.setVisibility(View.GONE);
			break;
		case R.id.lesson_exes_slid_act:
			if (drawer.isOpened()) {
				drawer.close();
			} else {
				drawer.open();
			}
			break;
		// The close control only closes an open drawer and never opens it.
		case R.id.lesson_exes_close:
			if (drawer.isOpened()) {
				drawer.close();
			}
			break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * This only flips flags. On a pause it marks the pause as the user's, so the next
	 * pausePlayback keeps the question view and player visible.
	 */
	private void togglePlayPause() {
		if (exercisePlaying) {
			pausedByUser = true;
			exercisePlaying = false;
		} else {
			exercisePlaying = true;
		}
	}

	/**
	 * Steps by one and clamps at both ends. For example, with 3 items at index 2, delta 1 stays at
	 * 2. Any other delta, such as the -1 from selectGroup, just redraws the current item.
	 */
	private synchronized void navigate(int delta) {
		drawerButton.setVisibility(View.INVISIBLE);
		if (drawer.isOpened()) {
			drawer.close();
		}
		if (delta == 0 && exerciseIndex > 0) {
			exerciseIndex -= 1;
		} else if (delta == 1 && exerciseIndex + 1 < currentExercises.size()) {
			exerciseIndex += 1;
		}
		showItem(exerciseIndex);
		updateNavButtons(exerciseIndex);
		// Changing items pauses audio, which also resets the question view unless the pause came
		// from the user.
		pausePlayback();
		// Only the neighbours can hold the highlight after a one-step move, so only they are
		// cleared.
		if (exerciseIndex > 0) {
			deselectDot(exerciseIndex - 1);
		}
		if (exerciseIndex + 1 < currentExercises.size()) {
			deselectDot(exerciseIndex + 1);
		}
		selectDot(exerciseIndex);
	}

	/**
	 * Appends itemCount dots and highlights the one at num. The layout must be emptied first, as
	 * selectGroup does.
	 */
	private void addDots(int num) {
		for (int i = 0; i < itemCount; i++) {
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(2, 0, 2, 0);
			iv.setLayoutParams(lParams);
			if (num == i) {
				iv.setBackgroundResource(R.drawable.dot4);
			} else {
				iv.setBackgroundResource(R.drawable.dot1);
			}
			dotLayout.addView(iv);
		}
	}

	/**
	 * The index must be below the number of dots added.
	 */
	private void selectDot(int i) {
		ImageView iv = (ImageView) dotLayout.getChildAt(i);
		iv.setBackgroundResource(R.drawable.dot4);
	}

	private void deselectDot(int i) {
		ImageView iv = (ImageView) dotLayout.getChildAt(i);
		iv.setBackgroundResource(R.drawable.dot1);
	}

	/**
	 * The previous button hides at the first item and the next button at the last. For example,
	 * with itemCount 1 and index 0, both buttons are invisible.
	 */
	private void updateNavButtons(int index) {
		if (index == 0) {
			lastButton.setVisibility(View.INVISIBLE);
			if (index == itemCount - 1) {
				nextButton.setVisibility(View.INVISIBLE);
			} else {
				nextButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (index == itemCount - 1) {
				lastButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
			} else {
				lastButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		if (isVisible) {
			drawerButton.setVisibility(View.VISIBLE);
		} else {
			drawerButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void pausePlayback() {
		// A suppressed pause skips the base pause entirely and consumes the flag.
		if (suppressHide) {
			suppressHide = false;
			return;
		}
		super.pausePlayback();
		// On a user pause, the question view and player stay as they are.
		if (!pausedByUser) {
			questionView.reset();
			playerLayout.setVisibility(View.GONE);
		}
		pausedByUser = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Playback restarts each time the fragment resumes.
		startPlayback();
	}

	@Override
	public void onPlaybackEnded() {
		super.onPlaybackEnded();
		// When repeat is on, the views stay as they are so the next pass can continue.
		if (!isRepeating()) {
			questionView.reset();
			playerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLoadFailed() {
		super.onLoadFailed();
		questionView.reset();
		playerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnswerSelected(int position) {
	}

	/**
	 * The new font size only reaches the answer list once the adapter is notified.
	 */
	@Override
	public void onSizeChanged(int size) {
		answerAdapter.setTextSize(size);
		answerAdapter.notifyDataSetChanged();
	}

	/**
	 * Ids 1, 2 and 3 select the conversation, text and all groups, and any other id selects
	 * conversation. The chosen group must exist. The index resets to 0, the dots are rebuilt and
	 * navigate(-1) redraws without moving.
	 */
	private void selectGroup(int id) {
		switch (id) {
		case 1:
			currentExercises = groupedExercises.get(CONVERSATION_KEY);
			break;
		case 2:
			currentExercises = groupedExercises.get(TEXT_KEY);
			break;
		case 3:
			currentExercises = groupedExercises.get(ALL_KEY);
			break;
		default:
			currentExercises = groupedExercises.get(CONVERSATION_KEY);
			break;
		}
		itemCount = currentExercises.size();
		exerciseIndex = 0;
		dotLayout.removeAllViews();
		addDots(exerciseIndex);
		navigate(-1);
	}

	/**
	 * Switches the exercise group to the language choice.
	 */
	public void setLanguage(int type) {
		// Takes the same ids as selectGroup.
		selectGroup(type);
	}

	/**
	 * Loads the item at index into the question and answer views.
	 */
	public void showItem(int index) {
		// This reuses the adapter from initExerciseViews, so it needs a non-empty current group.
		questionAdapter.setItem(currentExercises.get(index));
		questionView.reset();
		questionView.reload();
		questionView.invalidate();
		questionView.forceLayout();
		questionView.requestLayout();
		// The answers come from the same index as the question, keeping both views in step.
		answerAdapter.setAnswers(getAnswers(index));
	}
	
	/**
	 * Returns one answer string per data entry, in order. For example, an exercise with 3 data
	 * entries gives 3 answers.
	 */
	private List<String> getAnswers(int index) {
		List<String> answers = new ArrayList<String>();
		for(int i = 0; i < currentExercises.get(index).getData().size();i++){
			answers.add(currentExercises.get(index).getData().get(i).getAnswer());
		}
		return answers;
	}


	/**
	 * Positions 0, 1 and 2 map to the conversation, text and all keys, and any later position also
	 * uses the text key.
	 */
	private String groupKey(int i) {
		switch (i) {
		case 0:
			return CONVERSATION_KEY;
		case 1:
			return TEXT_KEY;
		case 2:
			return ALL_KEY;
		default:
			return TEXT_KEY;
		}
	}

}
