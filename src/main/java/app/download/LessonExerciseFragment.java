/*
 * Shows a lesson's listening exercises: it reads exes.dat from the lesson folder named in its
 * arguments, parses it into two groups of items, and shows them as a question list, a row of
 * progress dots, previous/next buttons and a sliding drawer with the current question's answers.
 * onCreateView must call loadExercises before setUpDotsAndLists, because the dots, adapters and
 * buttons are built from the lists and totalCount it fills. Navigation asks the question adapter
 * for the new question number, then repaints only the dots next to it. Playback events toggle the
 * player bar, and the flags isPlaying, ignoreNextStop and skipNextStop decide whether
 * pausePlayback resets the list.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.DORLAVIO.biaori.adapter.LessonExerciseQuestionListAdapter;
import com.DORLAVIO.biaori.bean.LineExesDataObject;
import com.DORLAVIO.biaori.bean.LineExesObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment itself is the listener for clicks, question changes, font size changes, play events
 * and answer selection; bindViews and setUpDotsAndLists register it with each source.
 */
public class LessonExerciseFragment extends BasePlayFragment implements View.OnClickListener, LessonExerciseQuestionListAdapter.QuestionCallBack, FontSizeHelper.OptionListener, BaseResParseAdapter.PlayCallBack, AnswerListAdapter.AnswerSelectListener {

    /**
     * Keys shared by newInstance, which writes the arguments, and onCreate, which reads them back.
     */
    private static String bundleArgKey = "bundle";
    private static String numArgKey = "num";

    /**
     * The caller's bundle is nested under bundleArgKey, and onCreate reads "position" and
     * "jsonUrl" from it, so both should be present. For example, newInstance(2, b) stores b under
     * "bundle" and 2 under "num".
     */
    public static LessonExerciseFragment newInstance(int num, Bundle bundle) {
        LessonExerciseFragment f = new LessonExerciseFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putBundle(bundleArgKey, bundle);
        args.putInt(numArgKey, num);
        f.setArguments(args);

        return f;
    }

    private int index;
    private int position;
    /**
     * Lesson folder path: exes.dat is read from inside it, it is compared with the file's
     * folder_sign, and it is passed to the question adapter.
     */
    String jsonUrl;

    private List<LineExesObject> group1Items = null;
    private List<LineExesObject> group2Items = null;
    /**
     * allItems holds group1 items first, then group2 items, so an index below group1Items.size()
     * is a group 1 item. With 3 group 1 and 2 group 2 items, indices 0 to 2 are group 1 and 3 to 4
     * are group 2.
     */
    private List<LineExesObject> allItems = null;// 所有的

    /**
     * Equals the size of allItems and the number of dots built by buildDots.
     */
    private int totalCount = 0;// 所有进展点个数
    /**
     * Shared index into allItems and into dotLayout's children; it starts at 0.
     */
    private int questionIndex = 0;// 当前选中的position
    /**
     * Set by onQuestionsFinished; the next pausePlayback clears it and returns without pausing.
     */
    private boolean skipNextStop = false;// 是否播放完所有的题目

    String pendingText = null;
    // 播放条
    private FrameLayout contentPlayerLayout;
    private Button slideButton, lastButton, nextButton;

    private SlidingDrawer slidingDrawer;
    private ListView answerListView;
    private AnswerListAdapter answerAdapter;

    private ListView contentListView;
    private LessonExerciseQuestionListAdapter questionAdapter;

    private LinearLayout dotLayout;// 游标容器
    private ImageView closeView;// 关闭

    private ImageButton exercisePlayButton;
    private boolean isPlaying = false;// 是否点击了播放按钮
    /**
     * Set when the play button is pressed during playback, so the next pausePlayback pauses
     * without resetting the list or hiding the player bar.
     */
    private boolean ignoreNextStop = false;// 是否忽略下次停止播放

    private final String exesFileName = "exes.dat";
    /**
     * onPlay passes each media path through this handler instead of acting on it directly.
     */
    private Handler messageHandler = new MessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // num from newInstance, or -1 when the fragment has no arguments.
        index = getArguments() != null ? getArguments().getInt(numArgKey) : -1;

        // The nested bundle from newInstance supplies the list position and the lesson folder.
        Bundle bundle = getArguments().getBundle(bundleArgKey);
        position = bundle.getInt("position");
        jsonUrl = bundle.getString("jsonUrl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lesson_listview_exercise, null);
        // Must run before setUpDotsAndLists, which builds the dots and adapters from the lists and
        // totalCount filled here. If reading or parsing fails, the lists stay empty, totalCount
        // stays 0, and the nav buttons end up hidden.
        loadExercises();
        bindViews(view);
        bindAndLoad(view, null, null);
        setUpDotsAndLists();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 读取练习数据,分为group1和group2两组
     **/
    private void loadExercises() {
        // The lists are created before reading, so they are non-null even if reading fails and the
        // size sum at the end can always be computed.
        group1Items = new ArrayList<LineExesObject>();
        group2Items = new ArrayList<LineExesObject>();
        allItems = new ArrayList<LineExesObject>();

        // 读取数据源
        try {
            String strByJsonFile = FileUtils.readFile(getActivity(), jsonUrl + File.separator + exesFileName, Context.MODE_PRIVATE);
            Logger.debug("strByJsonFile...." + strByJsonFile);
            // A missing or empty file leaves all three lists empty.
            if (strByJsonFile != null && !TextUtils.isEmpty(strByJsonFile)) {
                JSONObject jsonObj = null;
                jsonObj = new JSONObject(strByJsonFile);

                @SuppressWarnings("unchecked")
                Hashtable<Object, Object> tbContent = (Hashtable<Object, Object>) JsonHelper.parseHashtable(jsonObj);

                XmlTagParser parser = new XmlTagParser();

                // finish() only asks the host activity to close, so the parsing below still runs
                // after a mismatch.
                finishIfFolderMismatch(tbContent);

                @SuppressWarnings("unchecked")
                Map<Integer, Object> contentMap = (Map<Integer, Object>) tbContent.get("content");
                @SuppressWarnings("unchecked")
                List<Map<Integer, Object>> lists1 = (List<Map<Integer, Object>>) contentMap.get("group1");
                @SuppressWarnings("unchecked")
                List<Map<Integer, Object>> lists2 = (List<Map<Integer, Object>>) contentMap.get("group2");

                // Titles and questions go through parseTags; answers are stored as read. Each item
                // goes into its group list and into allItems.
                for (Map<Integer, Object> map : lists1) {
                    LineExesObject obj = new LineExesObject();
                    obj.setLinetype((String) map.get("linetype"));
                    obj.setMp3url((String) map.get("mp3url"));
                    obj.setNumber((String) map.get("number"));
                    obj.setTitle(parser.parseTags((String) map.get("title")));

                    List<LineExesDataObject> objList = new ArrayList<LineExesDataObject>();
                    @SuppressWarnings("unchecked")
                    List<Map<Integer, Object>> lists = (List<Map<Integer, Object>>) map.get("data");
                    for (Map<Integer, Object> map1 : lists) {
                        LineExesDataObject dataObj = new LineExesDataObject();
                        dataObj.setLinetype((String) map1.get("linetype"));
                        dataObj.setQuestion(parser.parseTags((String) map1.get("question")));
                        dataObj.setAnswer((String) map1.get("answer"));
                        objList.add(dataObj);
                    }
                    obj.setData(objList);
                    group1Items.add(obj);
                    allItems.add(obj);
                }

                // Same mapping as group 1, so group 2 items follow all group 1 items in allItems.
                for (Map<Integer, Object> map : lists2) {
                    LineExesObject obj = new LineExesObject();
                    obj.setLinetype((String) map.get("linetype"));
                    obj.setMp3url((String) map.get("mp3url"));
                    obj.setNumber((String) map.get("number"));
                    obj.setTitle(parser.parseTags((String) map.get("title")));

                    List<LineExesDataObject> objList = new ArrayList<LineExesDataObject>();
                    @SuppressWarnings("unchecked")
                    List<Map<Integer, Object>> lists = (List<Map<Integer, Object>>) map.get("data");
                    for (Map<Integer, Object> map1 : lists) {
                        LineExesDataObject dataObj = new LineExesDataObject();
                        dataObj.setLinetype((String) map1.get("linetype"));
                        dataObj.setQuestion(parser.parseTags((String) map1.get("question")));
                        dataObj.setAnswer((String) map1.get("answer"));
                        objList.add(dataObj);
                    }
                    obj.setData(objList);
                    group2Items.add(obj);
                    allItems.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Taken from the lists rather than from the file, so it always matches allItems.
        totalCount = group1Items.size() + group2Items.size();
    }

    /**
     * Only checks when folder_sign is present; if AppUtils.isSameFile reports it differs from
     * jsonUrl, the host activity is finished.
     */
    private void finishIfFolderMismatch(Hashtable<Object, Object> tbContent) {
        if (tbContent.containsKey("folder_sign")) {
            String indexSign = (String) tbContent.get("folder_sign");
            if (!AppUtils.isSameFile(indexSign, jsonUrl)) {
                getActivity().finish();
            }
        }
    }

    /**
     * Every id looked up here must exist in lesson_listview_exercise; five of the views get this
     * fragment as click listener.
     */
    private void bindViews(View view) {

        contentPlayerLayout = (FrameLayout) view.findViewById(R.id.contentPlayerLayout);
        dotLayout = (LinearLayout) view.findViewById(R.id.lesson_exes_dot_layout);
        closeView = (ImageView) view.findViewById(R.id.lesson_exes_close);
        slideButton = (Button) view.findViewById(R.id.lesson_exes_slid_act);
        lastButton = (Button) view.findViewById(R.id.lesson_exes_last_btn);
        nextButton = (Button) view.findViewById(R.id.lesson_exes_next_btn);

        contentListView = (ListView) view.findViewById(R.id.lesson_exes_content_listview);
        answerListView = (ListView) view.findViewById(R.id.lesson_exes_answer_listview);
        slidingDrawer = (SlidingDrawer) view.findViewById(R.id.lesson_exes_slidingdrawer);
        exercisePlayButton = (ImageButton) view.findViewById(R.id.imageButtonPlay);

        closeView.setOnClickListener(this);
        slideButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        exercisePlayButton.setOnClickListener(this);
    }

    private void setUpDotsAndLists() {
        // questionIndex is still 0 here, so the first dot starts highlighted.
        buildDots(questionIndex);

        // 加载听答
        answerAdapter = new AnswerListAdapter(getActivity(), null);
        answerAdapter.setTextSize(FontSizeHelper.getSize(getActivity()));
        answerAdapter.setAnswerSelectListener(this);
        answerListView.setAdapter(answerAdapter);

        // The question adapter gets the same allItems list, so its question numbers match dot and
        // list indices.
        questionAdapter = new LessonExerciseQuestionListAdapter(getActivity(), allItems);
        questionAdapter.setTextSize(FontSizeHelper.getSize(getActivity()));
        questionAdapter.setQuestionCallBack(this);
        questionAdapter.setCallBack(this);
        questionAdapter.setLessonFolder(jsonUrl);
        contentListView.setAdapter(questionAdapter);

        // With no items, all three buttons are hidden, so stepQuestion can never be reached with an
        // empty list.
        if (allItems != null && allItems.size() > 0) {
            updateNavButtons(questionIndex);
        } else {
            slideButton.setVisibility(View.INVISIBLE);
            lastButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the fragment's own controls; the play button and any other click are also passed to
     * the base class.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 上一题
            case R.id.lesson_exes_last_btn:
                // 0 steps back and 1 steps forward; the player bar is hidden after each step.
                stepQuestion(0);
                contentPlayerLayout.setVisibility(View.GONE);
                break;
            // 下一题
            case R.id.lesson_exes_next_btn:
                stepQuestion(1);
                contentPlayerLayout.setVisibility(View.GONE);
                break;
            case R.id.lesson_exes_slid_act:
                // The drawer button toggles the drawer, while the close view only closes it.
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.close();
                } else {
                    slidingDrawer.open();
                }
                break;
            case R.id.lesson_exes_close:
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.close();
                }
                break;
            case R.id.imageButtonPlay:
                // The flag is toggled before the base class sees the click, so a stop caused by
                // this click finds ignoreNextStop already set.
                togglePlayFlag();
                super.onClick(v);
                break;// 播放控制

            default:
                super.onClick(v);
                break;
        }

    }

    /**
     * While playing, a press sets ignoreNextStop and clears isPlaying; otherwise it only sets
     * isPlaying.
     */
    private void togglePlayFlag() {
        if (isPlaying) {
            ignoreNextStop = true;// 点击被动停止不理会播放条的影响
            isPlaying = false;
        } else {
            isPlaying = true;
        }
    }

    /**
     * step 0 steps back and step 1 steps forward. The adapter returns the new current question
     * number. Any other value keeps questionIndex and only refreshes the dots.
     */
    private synchronized void stepQuestion(int step) {
        // 隐藏抽屉按钮
        slideButton.setVisibility(View.INVISIBLE);
        // 隐藏抽屉
        if (slidingDrawer.isOpened()) {
            slidingDrawer.close();
        }
        if (step == 0) {
            questionIndex = questionAdapter.minusQuestionNo();
        } else if (step == 1) {
            questionIndex = questionAdapter.plusQuestionNo();
        }

        // Called after the index changes; it is skipped once if skipNextStop was set.
        pausePlayback();
        // Only the two neighbours are reset, because a step moves by one. Going from 2 to 3 resets
        // dots 2 and 4 and highlights dot 3.
        if (questionIndex > 0) {
            markDotNormal(questionIndex - 1);
        }

        // Bound check so the last question has no right neighbour to reset.
        if (questionIndex + 1 < allItems.size()) {
            markDotNormal(questionIndex + 1);
        }

        highlightDot(questionIndex);
    }

    /**
     * Builds the whole row of totalCount dots and highlights the one at
     * position.
     */
    private void buildDots(int position) {
        // The dots are added to dotLayout without clearing it first. dot4 and dot3 mark the
        // current dot in group 1 and group 2, and dot1 and dot2 mark the others. With 3 group 1
        // items, 5 in all and position 0, the row is dot4, dot1, dot1, dot2, dot2.
        for (int i = 0; i < totalCount; i++) {
            ImageView dotImageView = new ImageView(getActivity());
            android.widget.LinearLayout.LayoutParams imageParams = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.setMargins(2, 0, 2, 0);
            dotImageView.setLayoutParams(imageParams);

            if (position == i) {
                if (i < group1Items.size()) {
                    dotImageView.setBackgroundResource(R.drawable.dot4);
                } else {
                    dotImageView.setBackgroundResource(R.drawable.dot3);
                }
            } else {
                if (i < group1Items.size()) {
                    dotImageView.setBackgroundResource(R.drawable.dot1);
                } else {
                    dotImageView.setBackgroundResource(R.drawable.dot2);
                }
            }
            dotLayout.addView(dotImageView);
        }
    }

    private void highlightDot(int position) {
        // position must be within 0..totalCount-1. Otherwise getChildAt returns null and the
        // setBackgroundResource call below throws.
        View v = dotLayout.getChildAt(position);
        ImageView dotImageView = (ImageView) v;

        // The highlight style depends on the group, using the same split as buildDots.
        if (position < group1Items.size()) {
            dotImageView.setBackgroundResource(R.drawable.dot4);
        } else {
            dotImageView.setBackgroundResource(R.drawable.dot3);
        }
    }

    /**
     * Restores a dot to its group's normal style, with the same index bounds as highlightDot.
     */
    private void markDotNormal(int position) {
        View v = dotLayout.getChildAt(position);
        ImageView dotImageView = (ImageView) v;
        if (position < group1Items.size()) {
            dotImageView.setBackgroundResource(R.drawable.dot1);
        } else {
            dotImageView.setBackgroundResource(R.drawable.dot2);
        }
    }

    /**
     * The first index hides lastButton and the last index hides nextButton; the other button is
     * shown.
     */
    private void updateNavButtons(int index) {
        // Index 0 is checked first. The slide button is not changed here.
        if (index == 0) {
            lastButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            if (index == totalCount - 1) {
                lastButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                lastButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setSlideButtonVisible(boolean visible) {
        if (visible) {
            slideButton.setVisibility(View.VISIBLE);
        } else {
            slideButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onQuestionNoChanged(int questionNo) {
        updateNavButtons(questionNo);
        answerAdapter.setData(allItems.get(questionNo).getData());
    }

    @Override
    public void onQuestionsFinished() {
        // Marks the end of all questions so the next pausePlayback call does nothing.
        skipNextStop = true;// 听录播放完成,下次pausePlayback()不执行
    }

    @Override
    public void pausePlayback() {
        // 听录播放的所有内容
        if (skipNextStop) {
            skipNextStop = false;
            return;
        }

        super.pausePlayback();

        // Unless the stop came from pressing the play button, the adapter's play state is reset,
        // the list is scrolled to the top and the player bar is hidden.
        if (!ignoreNextStop) {// 非现在听课点击停止按钮，统一处理
            questionAdapter.setPlayState();
            questionAdapter.notifyDataSetChanged();
            contentListView.setSelection(0);
            contentPlayerLayout.setVisibility(View.GONE);
        }

        // Cleared after every real pause, so one play-button press affects only one pause.
        ignoreNextStop = false;
    }

    @Override
    public void onPlay(String mediaPath) {
        Message msg = messageHandler.obtainMessage();
        msg.obj = mediaPath;
        messageHandler.sendMessage(msg);

        contentPlayerLayout.setVisibility(View.VISIBLE);

        isPlaying = true;
    }

    @Override
    public void onStop(String mediaPath) {
        contentPlayerLayout.setVisibility(View.GONE);

        pausePlayback();

        isPlaying = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback is started again on every resume.
        startPlayback();
    }

    /**
     * A title's audio plays as soon as onPlay has loaded it.
     */
    @Override
    protected void onMediaPrepared() {
        startPlayback();
    }

    @Override
    public void onPlaybackEnded() {
        super.onPlaybackEnded();
        // While repeating, the bar and play state are left as they are; otherwise both are reset
        // when the audio ends.
        if (!isRepeating()) {
            contentPlayerLayout.setVisibility(View.GONE);
            questionAdapter.setPlayState();
            questionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFailed() {
        contentPlayerLayout.setVisibility(View.GONE);
        questionAdapter.setPlayState();
        questionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSizeChanged(int textSize) {
        answerAdapter.setTextSize(textSize);
        answerAdapter.notifyDataSetChanged();
        questionAdapter.setTextSize(textSize);
        questionAdapter.notifyDataSetChanged();
    }

}
