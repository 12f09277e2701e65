/*
 * Runs a five-page lesson screen: a ViewPager of fragments with tab labels, a sliding underline
 * and a language picker. onCreate shows a progress dialog, reads the title and language list,
 * binds views and listeners, then starts a LessonLoader. The fragment list and pager come later
 * through createFragments and the static initPager, and createFragments must run first because
 * setupPager hands its list to the adapter. A page change moves the underline, shows or hides the
 * language label, notifies the page being left and may show a tips overlay. A picked language goes
 * to the current fragment and is recorded per page.
 */
package com.DORLAVIO.biaori.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.bean.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.AppUtils;
import app.download.BaseFragment;
import android.support.v4.view.ViewPager;
import common.LanguageAdapter;
import app.download.LessonAppsFragment;
import common.LessonBasicFragment;
import app.download.LessonExerciseFragment;
import common.LessonGrammarFragment;
import common.LessonHandler;
import common.LessonLoader;
import common.LessonPagerAdapter;
import common.LessonWordFragment;
import app.download.PopupTouchInterceptor;
import common.SelectionHost;
import app.download.TipsClickListener;
import common.WordTipsClickListener;

public class LessonActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SelectionHost.SelectionListener {

    private TextView titleView;
    private ImageView backButton;
    private ViewPager contentPager;

    // Tab
    private TextView basicTab;
    private TextView useTab;
    private TextView grammarTab;
    private TextView wordTab;
    private TextView exerciseTab;

    // language
    private TextView languageView;
    private ListView languageList;
    private LanguageAdapter languageAdapter;
    private PopupWindow languagePopup;

    // tab 指示
    private int tabWidth = 0;
    /**
     * Current x of the underline in pixels and the start point of the next slide; after each
     * selection it equals tabWidth times the selected position.
     */
    private int indicatorOffset = 0;

    /**
     * Filled in initData by pairing language_text_para and language_text_type entry by entry, so
     * both arrays must list languages in the same order, and the int array must be at least as
     * long as the text array.
     */
    private List<LanguageInfo> languages;

    private String[] languageTexts;
    private int[] languageParas;

    private String lessonTitle;
    /**
     * These indexes are at once ViewPager positions and indexes into fragments, so they must match
     * the add order in createFragments.
     */
    private final int TAB_BASIC = 0;
    private final int TAB_USE = 1;
    private final int TAB_GRAMMAR = 2;
    private final int TAB_WORD = 3;
    private final int TAB_EXERCISE = 4;

    private LinearLayout titleLayout;
    private ImageView indicatorLine;
    private ArrayList<BaseFragment> fragments;

    // 各页面当前选择的语言类型
    private Map<String, Integer> pageLanguageTypes;

    /**
     * Set only when the stored preference says not to show a page's tips; once set, updateTips
     * returns early for that page.
     */
    private boolean basicTipsShown = false; // Basic Tips是否已处理
    private boolean wordTipsShown = false; // Word Tips是否已处理
    private ImageView tipsImage = null; // Tips图片

    private Handler handler = new LessonHandler(this);

    // 供外部类访问
    public static void initPager(LessonActivity activity) {
        // Static accessors let classes that are only handed this activity reach its private pager
        // setup, handler and popup.
        activity.setupPager();
    }

    public static Handler getHandler(LessonActivity activity) {
        return activity.handler;
    }

    public static PopupWindow getLanguagePopup(LessonActivity activity) {
        return activity.languagePopup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        // 显示页面加载对话框
        AppUtils.showProgress(this, "资源加载中，请稍后...");

        // initData must fill languages and lessonTitle, and findViews must bind the views, before
        // setListeners attaches to them; the loader starts last.
        initData();
        findViews();
        setListeners();
        loadResources();
    }

    private void loadResources() {
        // Resources load through a LessonLoader given this activity; the pager is not set up here.
        LessonLoader loader = new LessonLoader(this);
        loader.start();
    }

    public void createFragments() {
        // Each fragment gets its tab index and the intent extras. The add order below fixes which
        // fragment sits at each TAB_ position, and the listeners cast by that position, so
        // reordering would break those casts.
        fragments = new ArrayList<BaseFragment>();

        BaseFragment basic = LessonBasicFragment.newInstance(0,
                getIntent().getExtras());
        BaseFragment usage = LessonAppsFragment.newInstance(1,
                getIntent().getExtras());
        BaseFragment grammar = LessonGrammarFragment.newInstance(2,
                getIntent().getExtras());
        BaseFragment word = LessonWordFragment.newInstance(3, getIntent().getExtras());
        BaseFragment exercise = LessonExerciseFragment.newInstance(4,
                getIntent().getExtras());

        fragments.add(basic);
        fragments.add(usage);
        fragments.add(grammar);
        fragments.add(word);
        fragments.add(exercise);
    }

    private void initData() {
        // Needs intent extras with a "lessTitle" string; if getExtras returns null this line
        // throws.
        lessonTitle = getIntent().getExtras().getString("lessTitle");

        languages = new ArrayList<LanguageInfo>();
        languageTexts = getResources().getStringArray(
                R.array.language_text_type);
        languageParas = getResources().getIntArray(R.array.language_text_para);
        for (int i = 0; i < languageTexts.length; i++) {
            languages.add(new LanguageInfo(languageParas[i], languageTexts[i]));
        }

        // Maps a page index, as a string key, to the language type last chosen there. Values minus
        // one are used as positions in languages, so basic and use start at entry 0 and word at
        // entry 2. Grammar and exercise get no entry because onPageSelected never looks them up.
        pageLanguageTypes = new HashMap<String, Integer>();
        pageLanguageTypes.put(String.valueOf(TAB_BASIC), 1);
        pageLanguageTypes.put(String.valueOf(TAB_USE), 1);
        pageLanguageTypes.put(String.valueOf(TAB_WORD), 3);
    }

    private void findViews() {
        languageView = (TextView) findViewById(R.id.lesson_popclick_language);
        basicTab = (TextView) findViewById(R.id.lesson_tab_basic);
        useTab = (TextView) findViewById(R.id.lesson_tab_use);
        grammarTab = (TextView) findViewById(R.id.lesson_tab_grammar);
        wordTab = (TextView) findViewById(R.id.lesson_tab_word);
        exerciseTab = (TextView) findViewById(R.id.lesson_tab_exercise);
        contentPager = (ViewPager) findViewById(R.id.vContentPager);
        titleView = (TextView) findViewById(R.id.lesson_title);
        backButton = (ImageView) findViewById(R.id.lesson_back);
        indicatorLine = (ImageView) findViewById(R.id.iv_bottom_line);

        titleLayout = (LinearLayout) findViewById(R.id.fragmentTitleLy);
    }

    private void setListeners() {
        languageView.setOnClickListener(this);
        basicTab.setOnClickListener(new TabClickListener(TAB_BASIC));
        useTab.setOnClickListener(new TabClickListener(TAB_USE));
        grammarTab.setOnClickListener(new TabClickListener(TAB_GRAMMAR));
        wordTab.setOnClickListener(new TabClickListener(TAB_WORD));
        exerciseTab.setOnClickListener(new TabClickListener(TAB_EXERCISE));
        backButton.setOnClickListener(this);

        contentPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void setupPager() {
        contentPager.setAdapter(new LessonPagerAdapter(
                getSupportFragmentManager(), fragments));
        contentPager.setCurrentItem(0);
        // With a limit of 5 and five pages, the pager keeps every page's fragment instead of
        // destroying distant ones.
        contentPager.setOffscreenPageLimit(5);

        // Checks the tips for the first page shown.
        updateTips(0);

        // The label starts on the first language even though the word page's stored type points
        // elsewhere; onPageSelected switches the label when that page is shown.
        languageView.setText(languages.get(0).getText());
        titleView.setText(lessonTitle);

        // 计算Tab宽度 (the screen is laid out by now)
        tabWidth = (int) (AppUtils.getRootView(this).getWidth() / 5.0);

        // 滑动指示条
        int dWidth = AppUtils.pxToDp(this, AppUtils.getRootView(this)
                .getWidth());
        // The underline width comes from the root width divided by five, passed through
        // AppUtils.pxToDp and AppUtils.dip2px with integer division in between; the line is then
        // made visible.
        LinearLayout.LayoutParams cursor_Params = (LinearLayout.LayoutParams) indicatorLine
                .getLayoutParams();
        cursor_Params.width = AppUtils.dip2px(this, dWidth / 5);
        indicatorLine.setLayoutParams(cursor_Params);
        indicatorLine.setVisibility(View.VISIBLE);

        // The popup is built last; until this runs, languagePopup is still null.
        setupLanguagePopup();
    }

    /**
     * Jumps the pager to one fixed tab; the pager then fires its page-change callbacks, so tab
     * clicks and swipes share one path.
     */
    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View view) {
            contentPager.setCurrentItem(tabIndex);
        }
    }

    public class PageChangeListener implements
            ViewPager.OnPageChangeListener {
        /**
         * Position of the page the pager last settled on; -1 until the first settle, so no page
         * gets a leave call then.
         */
        private int lastPosition = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 偏移量为0时表示已停在某一页
            if (positionOffset <= 0)
            {
                // Repeated settle callbacks for the same page are ignored, so a leave notification
                // goes out once per change of page.
                if (lastPosition == position) {
                    return;
                }

                // Only the page being left is notified; grammar has no branch, so leaving it sends
                // nothing.
                if (lastPosition != -1) {
                    if (lastPosition == TAB_BASIC) {
                        ((LessonBasicFragment) fragments.get(TAB_BASIC))
                                .onPageLeave();
                    } else if (lastPosition == TAB_USE) {
                        ((LessonAppsFragment) fragments.get(TAB_USE))
                                .onPageLeave();
                    } else if (lastPosition == TAB_WORD) {
                        ((LessonWordFragment) fragments.get(TAB_WORD)).onPageLeave();
                        ((LessonWordFragment) fragments.get(TAB_WORD)).onPageEnter();
                    } else if (lastPosition == TAB_EXERCISE) {
                        ((LessonExerciseFragment) fragments.get(TAB_EXERCISE))
                                .onPageLeave();
                    }
                }

                lastPosition = position;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Grammar and exercise take no language, so the label is hidden; INVISIBLE keeps its
            // space in the layout.
            if (position == TAB_GRAMMAR || position == TAB_EXERCISE) {
                languageView.setVisibility(View.INVISIBLE);
            } else {
                languageView.setVisibility(View.VISIBLE);
                // Stored type minus one is the position in languages; for example, the word page's
                // initial 3 shows languages.get(2). Every position other than grammar and exercise
                // needs an entry, or unboxing a missing value throws.
                int type = pageLanguageTypes.get(String.valueOf(position)) - 1;
                languageView.setText(languages.get(type).getText());
            }

            // Slides from the old offset to the new tab's x; with tabWidth 216, going from page 1
            // to page 3 animates from 216 to 648. setFillAfter keeps the underline drawn at the
            // end point, because the animation does not move the view itself.
            Animation animation = new TranslateAnimation(indicatorOffset,
                    tabWidth * position, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(120);

            indicatorLine.startAnimation(animation);

            indicatorOffset = tabWidth * position;
            updateTips(position);
        }
    }

    // Language PopupWindow Setup
    private void setupLanguagePopup() {
        View layout = LayoutInflater.from(this).inflate(
                R.layout.language_popwindow, null);
        languageList = (ListView) layout.findViewById(R.id.language_poplist);
        languageAdapter = new LanguageAdapter(this, languages);
        languageList.setAdapter(languageAdapter);
        languageList.setOnItemClickListener(this);
        // WRAP_CONTENT in both directions sizes the popup to its list.
        languagePopup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ColorDrawable dw = new ColorDrawable(0x545454);
        languagePopup.setBackgroundDrawable(dw);
        languagePopup.update();
        languagePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        languagePopup.setTouchable(true);
        // With outside touches and focus enabled, a touch outside the popup or the back key closes
        // it; touches inside also pass through PopupTouchInterceptor.
        languagePopup.setOutsideTouchable(true);
        languagePopup.setFocusable(true);

        languagePopup.setTouchInterceptor(new PopupTouchInterceptor(this));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Checking the adapter view's id keeps this shared callback limited to the language list.
        switch (adapterView.getId()) {
            case R.id.language_poplist:
                selectLanguage(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lesson_back:
                finish();
                break;

            case R.id.lesson_popclick_language:
                // Opens the popup anchored just below the language label.
                languagePopup.showAsDropDown(languageView);
                break;

            default:
                break;
        }
    }

    // 选择语言
    private void selectLanguage(int position) {
        AppUtils.showProgress(this);

        // Compares label text rather than types, so picking the language already shown skips
        // applyLanguage and only closes the popup.
        if (!languageView.getText().equals(languages.get(position).getText())) {
            languageView.setText(languages.get(position).getText());
            applyLanguage(languages.get(position).getType());
        }

        // The popup closes and the progress dialog is dismissed whether or not the language
        // changed.
        languagePopup.dismiss();
        AppUtils.dismissProgress();
    }

    // 设置当前语言
    private void applyLanguage(int type) {
        // Only the basic, use and word fragments take a language; the type is recorded for the
        // current page either way, so coming back shows the same label.
        int curItem = contentPager.getCurrentItem();
        if (curItem == TAB_BASIC) {
            ((LessonBasicFragment) fragments.get(TAB_BASIC)).setLanguageType(type);
        } else if (curItem == TAB_USE) {
            ((LessonAppsFragment) fragments.get(TAB_USE)).setLanguageType(type);
        } else if (curItem == TAB_WORD) {
            ((LessonWordFragment) fragments.get(TAB_WORD)).setLanguageType(type);
        }

        pageLanguageTypes.put(String.valueOf(curItem), type); // 记录当前页语言
    }

    // 单词页选择回调
    @Override
    public void onSelection(SelectionHost selectionHost,
                            View view, int pos, Object value) {
        ((LessonWordFragment) fragments.get(TAB_WORD)).onSelection(selectionHost, view,
                pos, value);
    }

    // 更新Tips显示
    private void updateTips(int currentPage) {
        // 已经设置过显示了的就不再显示了
        if (currentPage == TAB_BASIC) { // Basic Tips
            if (basicTipsShown) {
                return;
            }
        } else if (currentPage == TAB_WORD) { // Word Tips
            if (wordTipsShown) {
                return;
            }
        }

        FrameLayout frameTips = (FrameLayout) findViewById(R.id.lesson_tips);
        // tipsImage is looked up once and cached; frameTips is looked up on every call.
        if (tipsImage == null) {
            tipsImage = (ImageView) findViewById(R.id.lesson_img_tips);
        }

        // The "common" preferences hold the tips flags; a missing key reads as true, so tips show
        // until a false value is stored. The click listeners receive the frame and these
        // preferences.
        SharedPreferences pref = getSharedPreferences("common",
                Context.MODE_PRIVATE);
        // Pages other than basic and word fall through both branches and leave the tips frame as
        // it was.
        if (currentPage == TAB_BASIC) {
            boolean show = pref.getBoolean("L_BASIC_TIPS", true);
            if (show) {
                frameTips.setVisibility(View.VISIBLE);
                tipsImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.guide_android_3));
                tipsImage.setOnClickListener(new TipsClickListener(this, frameTips, pref));
            } else {
                frameTips.setVisibility(View.GONE);
                basicTipsShown = true;
            }
        } else if (currentPage == TAB_WORD) {
            boolean show = pref.getBoolean("L_WORD_TIPS", true);
            if (show) {
                frameTips.setVisibility(View.VISIBLE);
                tipsImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.guide_android_4));
                tipsImage.setOnClickListener(new WordTipsClickListener(this, frameTips, pref));
            } else {
                frameTips.setVisibility(View.GONE);
                wordTipsShown = true;
            }
        }
    }
}
