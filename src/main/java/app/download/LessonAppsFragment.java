/*
 * Shows a lesson's lines in a list and lights the line being played. onCreateView passes the base
 * class the lesson_apps.pepm path, loadLines turns each item of apps.dat into a LineAppsObject,
 * and the ListView shows that list through LessonAppsAdapter. BasePlayFragment's playback
 * callbacks then drive the highlight: onProgressUpdate lights the row whose time span holds the
 * position, and the stop, end and segment callbacks clear the adapter's focus.
 * LineItemClickListener reads lineApps, highlightedIndex and lock to seek to a tapped row.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineAppsObject;
import com.DORLAVIO.biaori.bean.LineItemTagObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class LessonAppsFragment extends BasePlayFragment implements FontSizeHelper.OptionListener {
    /**
     * Argument keys filled by the static block; newInstance writes and onCreate reads under the
     * same names.
     */
    private static String BUNDLE_ARG;
    private static String NUM_ARG;

    static {
        LessonAppsFragment.NUM_ARG = "num";
        LessonAppsFragment.BUNDLE_ARG = "bundle";
    }

    /**
     * One entry per JSON item in file order, so an index here is also a ListView position and an
     * adapter row.
     */
    ArrayList<LineAppsObject> lineApps;
    /**
     * Row currently lit, or -1 when none; onProgressUpdate and LineItemClickListener both move it.
     */
    int highlightedIndex;
    Object lock;

    public LessonAppsFragment() {
        this.highlightedIndex = -1;
        this.lock = new Object();
        this.displayMode = 1;
    }

    private int position;
    private int lessonIndex;
    private String jsonUrl;
    private String label;

    private View rootView;
    private ListView listView;

    private LessonAppsAdapter adapter;
    private ArrayList<JSONObject> items;
    private LineAppsObject currentLine;
    private String lineType;
    private String wordType;
    private String translation;
    private String content;
    private ArrayList<LineItemTagObject> lineItems;
    private int displayMode;

    private final String lessonAppsFileName = "lesson_apps.pepm";
    private final String appsFileName = "apps.dat";

    // Lets the item click listener change a row's highlight.
    static void highlightLine(LessonAppsFragment fragment, int position, HighlightMode mode) {
        fragment.applyHighlight(position, mode);
    }

    /**
     * The caller's bundle must hold position and jsonUrl, which onCreate reads back from the
     * nested bundle.
     */
    public static LessonAppsFragment newInstance(final int lessonIndex, final Bundle bundle) {
        final LessonAppsFragment fragment = new LessonAppsFragment();
        final Bundle arguments = new Bundle();
        arguments.putBundle(LessonAppsFragment.BUNDLE_ARG, bundle);
        arguments.putInt(LessonAppsFragment.NUM_ARG, lessonIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lessonIndex = ((this.getArguments() != null) ? this.getArguments().getInt(LessonAppsFragment.NUM_ARG) : -1);
        final Bundle bundle = this.getArguments().getBundle(LessonAppsFragment.BUNDLE_ARG);
        this.position = bundle.getInt("position");
        this.jsonUrl = bundle.getString("jsonUrl");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = inflater.inflate(R.layout.lesson_listview_apps, container, false);

        // Passes the root view and the lesson_apps.pepm path under jsonUrl to the base class,
        // marked as an SD card file.
        super.bindAndLoad(this.rootView, this.jsonUrl + File.separator + lessonAppsFileName, BasePlayFragment.FileSource.FILE_SDCARD);
        // lineApps has to be filled before setUpAdapter builds the adapter from it.
        this.loadLines();
        // Finds listView, which setLineClickListener and setUpAdapter both use, so it must run
        // before them.
        this.findListView();
        this.setLineClickListener();
        this.setUpAdapter();
        return this.rootView;
    }

    private void findListView() {
        this.listView = (ListView) this.rootView.findViewById(R.id.lesson_listview_app);
    }

    private void setUpAdapter() {
        this.listView.setVerticalScrollBarEnabled(true);
        this.adapter = new LessonAppsAdapter(this.getActivity(), this.lineApps);
        adapter.setTextSize(FontSizeHelper.getSize(getActivity()));
        this.listView.setAdapter(this.adapter);
    }

    @Override
    protected void onSegmentDone(int range) {
        super.onSegmentDone(range);
        // range is used as the row index: that row goes back to normal and the adapter loses its
        // focus.
        applyHighlight(range, HighlightMode.NOMAL);
        adapter.setFocusIndex(-1);
    }

    @Override
    protected void onSegmentStart(int range) {
        super.onSegmentStart(range);
        applyHighlight(range, HighlightMode.NOMAL);
        adapter.setFocusIndex(-1);
    }

    @Override
    protected synchronized void onProgressUpdate(int address, int range) {
        super.onProgressUpdate(address, range);

        // Starting from 0 gives the unlight call below a real row the first time a line matches.
        if (highlightedIndex == -1) {
            highlightedIndex = 0;
        }

        for (int i = 0; i < lineApps.size(); i++) {
            float endTime = 0;
            float startTime = 0;
            String start = lineApps.get(i).getStartTime();
            String end = lineApps.get(i).getEndTime();

            if (start != null && !TextUtils.isEmpty(start)) startTime = AppUtils.parseTime(start);

            if (end != null && !TextUtils.isEmpty(end)) {
                // An end containing "end" stands for range; a missing end stays 0, so endTime >
                // startTime fails and the line never matches.
                if (end.contains("end")) endTime = range;
                else endTime = AppUtils.parseTime(end);
            }

            // The span must strictly contain address / 1000f, and the first such line wins.
            // Example: start 4, end 7.5, address 5200 gives 5.2, inside, so row i lights; address
            // 4000 gives 4.0, not inside.
            if (endTime > startTime && startTime < address / 1000f && endTime > address / 1000f) {
                applyHighlight(highlightedIndex, HighlightMode.NOMAL);
                highlightedIndex = i;
                // Scrolls so the row before the lit one is at the top, keeping one line of context
                // above it.
                listView.setSelection(highlightedIndex - 1);
                applyHighlight(highlightedIndex, HighlightMode.LIGHT);
                break;
            }
        }
    }

    @Override
    protected void onPlaybackEnded() {
        super.onPlaybackEnded();
        // With -1, the next progress update restarts from row 0 when choosing what to unlight.
        highlightedIndex = -1;
        adapter.setFocusIndex(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        adapter.setFocusIndex(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackPaused() {
        super.onPlaybackPaused();
        // Pause keeps highlightedIndex and the adapter focus, only redrawing the rows.
        adapter.notifyDataSetChanged();
    }

    private void setLineClickListener() {
        this.listView.setOnItemClickListener(new LineItemClickListener(this));
    }

    private void loadLines() {
        // A null or empty file leaves lineApps empty, and the adapter is still built over it.
        final String json = FileUtils.readFile(this.getActivity(), this.jsonUrl + File.separator + appsFileName, Context.MODE_PRIVATE);
        this.lineApps = new ArrayList<>();
        if (json != null && !TextUtils.isEmpty(json)) {
            final JsonDocument document = new JsonDocument();
            document.parse(json);
            // Compares the document's folder sign with jsonUrl; the items below are read either
            // way.
            finishIfMismatch(document);
            this.items = document.getItems();
            for (int i = 0; i < this.items.size(); ++i) {
                this.currentLine = new LineAppsObject();
                // Each item is read as a Map, and all six keys must be present, since toString()
                // is called on each value.
                final Map map = (Map) this.items.get(i);
                this.lineType = map.get("linetype").toString();
                this.wordType = map.get("wordtype").toString();
                this.translation = map.get("trans").toString();
                this.content = map.get("content").toString();
                final String startTime = map.get("starttime").toString();
                final String endTime = map.get("endtime").toString();

                // Only linetype "1" lines have their content parsed into tagged items; other lines
                // get a null item list.
                if (this.lineType.equals("1")) {
                    XmlTagParser parser = new XmlTagParser();
                    try {
                        this.lineItems = parser.parseTags(this.content);
                    } catch (IOException e) {
                        // A line whose markup fails to parse shows no items, not the previous line's.
                        this.lineItems = new ArrayList<>();
                        e.printStackTrace();
                    }
                } else {
                    this.lineItems = null;
                }
                this.currentLine.setLinetype(this.lineType);
                this.currentLine.setWordType(this.wordType);
                this.currentLine.setTrans(this.translation);
                this.currentLine.setLineItemList(this.lineItems);
                this.currentLine.setStartTime(startTime);
                this.currentLine.setEndTime(endTime);
                this.lineApps.add(this.currentLine);
            }
        }
    }

    private void finishIfMismatch(final JsonDocument document) {
        // Documents with no folder sign are accepted; a sign that AppUtils.isSameFile does not
        // match to jsonUrl finishes the activity.
        if (document.hasFolderSign()) {
            if (!AppUtils.isSameFile(document.getFolderSign(), this.jsonUrl))
                this.getActivity().finish();
        }
    }

    private void applyHighlight(int position, HighlightMode mode) {
        // Only visible rows are touched: position minus the first visible position gives the child
        // index. Example: first visible 10 with 6 children, position 13 maps to child 3, while 17
        // or -1 is skipped.
        int first = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        if (position - first >= 0 && count > position - first) {
            View view = listView.getChildAt(position - first);
            // Skips the row when the view's tag does not match this line's linetype, before any
            // child views are looked up.
            if (!view.getTag().toString().equals(lineApps.get(position).getLinetype()))
                return;
            TextView person = (TextView) view.findViewById(R.id.txt_apps_person);
            TextView content = (TextView) view.findViewById(R.id.txt_apps_content);
            TextView trans = (TextView) view.findViewById(R.id.txt_apps_trans);
            if (mode == HighlightMode.LIGHT) {
                person.setTextColor(getActivity().getResources().getColor(R.color.tone_onfocus));
                content.setTextColor(getActivity().getResources().getColor(R.color.tone_onfocus));
                trans.setTextColor(getActivity().getResources().getColor(R.color.tone_onfocus));
                // Records the lit row in the adapter; the normal branch clears it to -1.
                adapter.setFocusIndex(position);
            } else {
                person.setTextColor(getActivity().getResources().getColor(R.color.gray));
                content.setTextColor(getActivity().getResources().getColor(R.color.gray));
                // displayMode 2 keeps the translation the same gray as the other text; other modes
                // dim it to weak_gray.
                if (displayMode == 2) {
                    trans.setTextColor(getActivity().getResources().getColor(R.color.gray));
                } else {
                    trans.setTextColor(getActivity().getResources().getColor(R.color.weak_gray));
                }
                adapter.setFocusIndex(-1);
            }
        }
    }

    /**
     * Sets the display mode for the adapter and for later un-highlighting.
     */
    public void setLanguageType(int mode) {
        // adapter exists only after onCreateView, so this must not be called earlier.
        displayMode = mode;
        adapter.setDisplayMode(mode);
    }

    @Override
    public void onSizeChanged(int size) {
        adapter.setTextSize(size);
        adapter.notifyDataSetChanged();
    }

    enum HighlightMode {
        NOMAL,
        LIGHT
    }

}
