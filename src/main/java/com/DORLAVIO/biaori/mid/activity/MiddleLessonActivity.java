/*
 * Hosts a five-page lesson screen: a ViewPager of fragments driven by tab labels, a sliding
 * indicator under the tabs, a language drop-down and guide overlays shown on first visits.
 * onCreate reads the language lists from resources, binds views and listeners, then starts a
 * LessonLoader. The fragments are built by buildFragments and the screen is filled by initContent
 * through the static setupContent; static accessors also expose the handler and the popup. Each
 * page change swaps the popup's list, restores that tab's recorded language, moves the indicator
 * and shows tips, while a chosen language goes to the current page's fragment and is remembered
 * per tab in selectedIndexes. A static map of soft bitmap references is shared as an image cache
 * through static methods.
 */
package com.DORLAVIO.biaori.mid.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.AppUtils;
import app.download.BaseFragment;
import app.download.ExerciseFragment;
import app.download.ExerciseView;
import android.support.v4.view.ViewPager;
import app.download.GrammarFragment;
import app.download.PopupTouchInterceptor;
import app.download.ReadFragment;
import app.download.WordFragment;
import app.download.BasicTipClickListener;
import app.download.WordTipClickListener;
import app.download.GrammarTipClickListener;
import app.download.ExerciseTipClickListener;
import common.LanguageAdapter;
import common.LessonHandler;
import common.LessonLoader;
import common.LessonPagerAdapter;
import common.SelectionHost;

/**
 * 中年级课件界面
 *
 */
public class MiddleLessonActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ExerciseFragment.TitlesListener, SelectionHost.SelectionListener {
    // 每个tab的宽度
    private int tabWidth = 0;
    // 底部指示条当前的偏移
    private int indicatorOffset = 0;
    // 基础tab的提示是否已关闭
    private boolean basicTipsHidden = false;
    // 是否隐藏了其他的tips
    private boolean otherTipsHidden = false;
    // 显示提示信息的图片
    private ImageView tipsImage = null;

    /**
     * Tab indices double as ViewPager page positions and as indices into fragments, so their
     * values must match the order in which buildFragments adds the pages.
     */
    private static final int TAB_BASIC = 0;
    private static final int TAB_USE = 1;
    private static final int TAB_GRAMMAR = 2;
    private static final int TAB_WORD = 3;
    private static final int TAB_EXERCISE = 4;

    private ImageView bottomLine;
    private LinearLayout fragmentTitleLayout;
    private TextView languageText;
    private TextView titleText;

    private TextView tabBasic;
    private TextView tabUse;

    private TextView tabGrammar;
    private TextView tabWord;
    private TextView tabExercise;

    private ViewPager contentPager;
    private ArrayList<BaseFragment> fragments;
    /**
     * 课件标题
     */
    private String lessonTitle;
    private ImageView backButton;

    /**
     * 语法页的语言名字
     */
    private String[] grammarTexts;
    /**
     * 语法页的语言类型
     */
    private int[] grammarPara;
    /**
     * 练习页的语言名字
     */
    private String[] exerciseTexts;
    /**
     * 练习页的语言类型
     */
    private int[] exercisePara;
    /**
     * 其他页的语言名字
     */
    private String[] languageTexts;
    /**
     * 其他页的语言类型
     */
    private int[] languagePara;

    /**
     * 存放每个语言的名字与类型
     */
    private List<LanguageInfo> grammarLanguages;
    /**
     * 存放每个语言的名字与类型
     */
    private List<LanguageInfo> basicLanguages;
    private List<LanguageInfo> exerciseLanguages;
    private PopupWindow languagePopup;
    private LanguageAdapter languageAdapter;
    private ListView languageListView;
    private Context context;

    // 每个tab选中的语言类型
    private Map<String, Integer> selectedIndexes;

    /**
     * Soft references let the collector reclaim bitmaps under memory pressure, so a key that was
     * cached can still yield null. The map is static and shared by every instance of this
     * activity.
     */
    private static Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    // 定义加载handler
    private Handler handler = new LessonHandler(this);


    /**
     * Static entry point for filling the screen; initContent uses both the fragments list and the
     * root view's width, so it belongs after buildFragments and after layout.
     */
    public static void setupContent(MiddleLessonActivity activity) {
        activity.initContent();
    }

    public static Handler getHandler(MiddleLessonActivity activity) {
        return activity.handler;
    }

    public static PopupWindow getLanguagePopup(MiddleLessonActivity activity) {
        return activity.languagePopup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_middle);
        AppUtils.showProgress(this, "资源加载中，请稍后...");

        // Order matters: the language lists exist before any listener can fire, and views are
        // bound before bindListeners attaches to them.
        loadLanguageData();
        bindViews();
        bindListeners();
        startLoadingThread();

        // 重新初始化位图缓存
        bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    }

    // 启动加载线程
    private void startLoadingThread() {
        new LessonLoader(this).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the static map drops this screen's bitmap references; the next
        // onCreate installs a fresh map.
        bitmapCache.clear();
        bitmapCache = null;
    }

    /**
     * 取出缓存的图片
     *
     * @param key    键
     */
    public static Bitmap getCachedBitmap(String key) {
        // Returns null both when the key was never cached and when its soft reference has been
        // cleared, so callers must reload in either case.
        SoftReference<Bitmap> cacheItem = bitmapCache.get(key);
        if (cacheItem == null) {
            return null;
        }
        return cacheItem.get();
    }

    /**
     * 缓存一种图片
     *
     * @param key    键
     * @param bitmap 图片
     */
    public static void cacheBitmap(String key, Bitmap bitmap) {
        // A later put with the same key replaces the earlier reference.
        SoftReference<Bitmap> cacheItem = new SoftReference<Bitmap>(bitmap);
        bitmapCache.put(key, cacheItem);
    }

    /**
     * 里面包含五个Fragment
     */
    public void buildFragments() {
        // Each call builds a new list of fresh fragments, each given its tab index and the same
        // launching extras. The add order must follow TAB_BASIC through TAB_EXERCISE because other
        // methods cast fragments.get(tab) to a fixed type.
        fragments = new ArrayList<BaseFragment>();
        ExerciseView basicFragment = ExerciseView.newInstance(0, getIntent().getExtras());
        ReadFragment readFragment = ReadFragment.newInstance(1, getIntent().getExtras());
        GrammarFragment grammarFragment = GrammarFragment.newInstance(2, getIntent().getExtras());
        WordFragment wordFragment = WordFragment.newInstance(3, getIntent().getExtras());
        ExerciseFragment exerciseFragment = ExerciseFragment.newInstance(4, getIntent().getExtras());
        fragments.add(basicFragment);
        fragments.add(readFragment);
        fragments.add(grammarFragment);
        fragments.add(wordFragment);
        fragments.add(exerciseFragment);
    }

    /**
     * 加载各页的语言列表
     */
    private void loadLanguageData() {
        // getExtras() must be non-null here, or this line throws.
        lessonTitle = getIntent().getExtras().getString("lessTitle");
        basicLanguages = new ArrayList<LanguageInfo>();
        languageTexts = getResources().getStringArray(R.array.language_text_type);
        languagePara = getResources().getIntArray(R.array.language_text_para);
        // Each text is paired with the integer at the same index of the matching para array, so in
        // all three loops the para array must be at least as long as the text array.
        for (int j = 0, n = languageTexts.length; j < n; j++) {
            basicLanguages.add(new LanguageInfo(languagePara[j], languageTexts[j]));
        }
        grammarLanguages = new ArrayList<LanguageInfo>();
        grammarTexts = getResources().getStringArray(R.array.gram_text_type);
        grammarPara = getResources().getIntArray(R.array.gram_text_para);
        for (int j = 0, n = grammarTexts.length; j < n; j++) {
            grammarLanguages.add(new LanguageInfo(grammarPara[j], grammarTexts[j]));
        }
        exerciseLanguages = new ArrayList<LanguageInfo>();
        exerciseTexts = getResources().getStringArray(R.array.exercise_text_type);
        exercisePara = getResources().getIntArray(R.array.exercise_text_para);
        for (int j = 0, n = exerciseTexts.length; j < n; j++) {
            exerciseLanguages.add(new LanguageInfo(exercisePara[j], exerciseTexts[j]));
        }

        // Values are language types, not list positions; onPageSelected subtracts one to index the
        // list, so this relies on types 1, 2, 3 and so on following list order. With these
        // defaults the word tab starts on basicLanguages.get(2) and every other tab on entry 0.
        selectedIndexes = new HashMap<String, Integer>();
        selectedIndexes.put(String.valueOf(TAB_BASIC), 1);
        selectedIndexes.put(String.valueOf(TAB_USE), 1);
        selectedIndexes.put(String.valueOf(TAB_GRAMMAR), 1);
        selectedIndexes.put(String.valueOf(TAB_WORD), 3);
        selectedIndexes.put(String.valueOf(TAB_EXERCISE), 1);
    }

    // 绑定各组件
    private void bindViews() {
        languageText = (TextView) findViewById(R.id.lesson_popclick_language);
        tabBasic = (TextView) findViewById(R.id.lesson_tab_basic);
        tabUse = (TextView) findViewById(R.id.lesson_tab_use);
        tabGrammar = (TextView) findViewById(R.id.lesson_tab_grammar);
        tabWord = (TextView) findViewById(R.id.lesson_tab_word);
        tabExercise = (TextView) findViewById(R.id.lesson_tab_exercise);
        contentPager = (ViewPager) findViewById(R.id.vContentPager);
        titleText = (TextView) findViewById(R.id.lesson_title);
        backButton = (ImageView) findViewById(R.id.lesson_back);
        bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        fragmentTitleLayout = (LinearLayout) findViewById(R.id.fragmentTitleLy);
    }

    // 设置各组件的监听器
    private void bindListeners() {
        languageText.setOnClickListener(this);
        tabBasic.setOnClickListener(new TabClickListener(TAB_BASIC));
        tabUse.setOnClickListener(new TabClickListener(TAB_USE));
        tabGrammar.setOnClickListener(new TabClickListener(TAB_GRAMMAR));
        tabWord.setOnClickListener(new TabClickListener(TAB_WORD));
        tabExercise.setOnClickListener(new TabClickListener(TAB_EXERCISE));
        backButton.setOnClickListener(this);
        // Page changes, whether by swipe or by tab click, all go through PageChangeListener.
        contentPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 初始化界面数据
     */
    private void initContent() {
        // Bind fragments to content pager.
        contentPager.setAdapter(new LessonPagerAdapter(getSupportFragmentManager(), fragments));
        // Page 0 is already current on a new pager, so the first page's tips and label are set
        // directly below instead of through onPageSelected.
        contentPager.setCurrentItem(TAB_BASIC);
        // A limit of 5 keeps every one of the five pages retained while off screen.
        contentPager.setOffscreenPageLimit(5);

        showTips(TAB_BASIC);

        languageText.setText(basicLanguages.get(0).getText());
        titleText.setText(lessonTitle);
        // One sixth of the root width, now that the root is laid out; on a 720 px wide root this
        // gives 120 px per tab.
        tabWidth = (int) (AppUtils.getRootView(this).getWidth() / 6.0);
        // The indicator width goes from px to dp, is divided by six in integer dp, then goes back
        // to px. At density 2, a 720 px root gives 360 dp, 60 dp, then 120 px, but rounding can
        // make it differ slightly from tabWidth.
        int width = AppUtils.pxToDp(this, AppUtils.getRootView(this).getWidth());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLine.getLayoutParams();
        params.width = AppUtils.dip2px(this, (width / 6));
        // 设置底部滑动条的宽度
        bottomLine.setLayoutParams(params);
        bottomLine.setVisibility(View.VISIBLE);

        // The popup starts out listing the basic languages; onPageSelected swaps in other lists
        // later.
        initLanguagePopup();
    }

    /**
     * 弹出的小框框初始化
     */
    private void initLanguagePopup() {
        // Kept for PageChangeListener, which builds new adapters with it.
        context = this;
        View rootView = LayoutInflater.from(this).inflate(R.layout.language_popwindow, null);

        languageListView = (ListView) rootView.findViewById(R.id.language_poplist);
        languageAdapter = new LanguageAdapter(this, basicLanguages);

        languageListView.setAdapter(languageAdapter);
        languageListView.setOnItemClickListener(this);
        languagePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with setOutsideTouchable, lets touches outside dismiss
        // the popup on older platform versions.
        ColorDrawable cd = new ColorDrawable(0x545454);
        languagePopup.setBackgroundDrawable(cd);
        languagePopup.update();
        languagePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        languagePopup.setTouchable(true);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setFocusable(true);
        languagePopup.setTouchInterceptor(new PopupTouchInterceptor(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the language list is handled; clicks from any other list are ignored.
        switch (parent.getId()) {
            case R.id.language_poplist:
                onLanguageChosen(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击返回按钮
            case R.id.lesson_back:
                finish();
                break;

            case R.id.lesson_popclick_language:
                languagePopup.showAsDropDown(languageText);
                break;
            default:
                break;
        }
    }

    /**
     * 点击弹出的语言内容
     *
     * @param position 位
     */
    private void onLanguageChosen(int position) {
        AppUtils.showProgress(this);
        // position indexes the list the popup adapter currently shows, which onPageSelected chose
        // by the same tab test, so the two must stay in step.
        int tabMode = contentPager.getCurrentItem();
        if (tabMode == TAB_GRAMMAR) {
            // Picking the language already shown changes nothing but closes the popup; the
            // comparison is by displayed text, so two entries with the same text count as the
            // same.
            if (!languageText.getText().equals(grammarLanguages.get(position).getText())) {
                languageText.setText(grammarLanguages.get(position).getText());
                selectLanguage(grammarLanguages.get(position).getType());
            }
        } else if (tabMode == TAB_EXERCISE) {
            if (!languageText.getText().equals(exerciseLanguages.get(position).getText())) {
                languageText.setText(exerciseLanguages.get(position).getText());
                selectLanguage(exerciseLanguages.get(position).getType());
            }
        } else {
            if (!languageText.getText().equals(basicLanguages.get(position).getText())) {
                languageText.setText(basicLanguages.get(position).getText());
                selectLanguage(basicLanguages.get(position).getType());
            }
        }
        // Popup and progress are closed on every path, including the no-change one.
        languagePopup.dismiss();
        AppUtils.dismissProgress();
    }

    /**
     * 把选中的语言类型交给当前页的Fragment，并记下来
     *
     * @param type 语言类型
     */
    private void selectLanguage(int type) {
        // Dispatches on the page current at call time. The recorded type is what onPageSelected
        // later turns back into a list index.
        int tabMode = contentPager.getCurrentItem();
        if (tabMode == TAB_BASIC)
            ((ExerciseView) fragments.get(TAB_BASIC)).setLanguage(type);
        else if (tabMode == TAB_USE)
            ((ReadFragment) fragments.get(TAB_USE)).setLanguage(type);
        else if (tabMode == TAB_GRAMMAR)
            ((GrammarFragment) fragments.get(TAB_GRAMMAR)).setLanguage(type);
        else if (tabMode == TAB_WORD)
            ((WordFragment) fragments.get(TAB_WORD)).setLanguage(type);
        else if (tabMode == TAB_EXERCISE) {
            ((ExerciseFragment) fragments.get(TAB_EXERCISE)).setLanguage(type);
        }
        // The key is the tab index as a string, matching the keys set in loadLanguageData.
        selectedIndexes.put(String.valueOf(tabMode), type);
    }

    /**
     * 用传来的标题替换练习页语言列表里的文字
     *
     * @param titles 标题列表
     */
    @Override
    public void onTitlesLoaded(ArrayList<String> titles) {
        // The list is rebuilt from scratch, and null titles leave it empty. Each title overwrites
        // exerciseTexts[j] and takes exercisePara[j] as its type, so there must be no more titles
        // than those arrays hold. The popup sees the new list only when the exercise page is next
        // selected, since no adapter is swapped here.
        exerciseLanguages = new ArrayList<LanguageInfo>();
        if (titles != null) {
            for (int j = 0; j < titles.size(); j++) {
                exerciseTexts[j] = titles.get(j);
                exerciseLanguages.add(new LanguageInfo(exercisePara[j], titles.get(j)));
            }
        }
    }

    /**
     * 转给单词页的Fragment处理
     */
    @Override
    public void onSelection(SelectionHost item, View parent, int viewCode, Object dataObj) {
        ((WordFragment) fragments.get(TAB_WORD)).onSelection(item, parent, viewCode, dataObj);
    }


    /**
     * TabClickListener class.
     */
    class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Moving to another page triggers onPageSelected; clicking the tab already shown
            // changes nothing.
            contentPager.setCurrentItem(tabIndex);
        }

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * -1 marks that no page has settled yet, so the first settle only records the position.
         */
        private int lastPosition = -1;

        private PageChangeListener() {
        }

        @Override
        public void onPageSelected(int position) {
            // 切换tab时显示对应的语言列表
            languageText.setVisibility(View.VISIBLE);
            // Each branch swaps in a fresh adapter over that tab's list and shows the language
            // recorded for the tab.
            if (position == TAB_GRAMMAR) {
                languageAdapter = new LanguageAdapter(context, grammarLanguages);
                languageListView.setAdapter(languageAdapter);
                // Stored type minus one: a recorded type 2 on the grammar tab shows
                // grammarLanguages.get(1).
                int languageIdx = selectedIndexes.get(String.valueOf(position)) - 1;
                languageText.setText(grammarLanguages.get(languageIdx).getText());

            } else if (position == TAB_EXERCISE) {
                languageAdapter = new LanguageAdapter(context, exerciseLanguages);
                languageListView.setAdapter(languageAdapter);
                int languageIdx = selectedIndexes.get(String.valueOf(position)) - 1;
                languageText.setText(exerciseLanguages.get(languageIdx).getText());

            } else {
                languageAdapter = new LanguageAdapter(context, basicLanguages);
                languageListView.setAdapter(languageAdapter);
                int languageIdx = selectedIndexes.get(String.valueOf(position)) - 1;
                languageText.setText(basicLanguages.get(languageIdx).getText());
            }

            ViewGroup.LayoutParams params = languageListView.getLayoutParams();
            // Exercise entries are titles, so that list is 200 dp wide against 80 dp for the
            // others.
            if (position == TAB_EXERCISE)
                params.width = AppUtils.dip2px(MiddleLessonActivity.this, 200.0F);
            else
                params.width = AppUtils.dip2px(MiddleLessonActivity.this, 80.0F);
            languageListView.setLayoutParams(params);
            // Target x for the indicator. With a tabWidth of 120 px, basic lands at 0, use at 120,
            // grammar at two and a half tabs (300), word at 480 and exercise at 600; the last two
            // are shifted a full tab right of their index.
            int nextX = 0;
            // 移动底部的指示条
            if (position > TAB_GRAMMAR) {
                nextX = tabWidth * (position + 1);
            } else if (position == TAB_GRAMMAR) {
                nextX = tabWidth * position + tabWidth / 2;
            } else {
                nextX = tabWidth * position;
            }

            bottomLine.clearAnimation();
            // The animation runs from the last target to the new one. fillAfter keeps the line
            // drawn where it ends, since the view's layout position never changes. indicatorOffset
            // is then updated so the next move starts from here.
            TranslateAnimation animation = new TranslateAnimation(indicatorOffset, nextX, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(120);
            bottomLine.startAnimation(animation);
            indicatorOffset = nextX;

            // Tips are attempted on every page change; flags inside showTips stop closed ones from
            // reappearing.
            showTips(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An offset of zero means the pager has come to rest on position. Leave callbacks fire
            // once per settle on the page left before it.
            if (positionOffset <= 0) {

                // Repeated zero-offset callbacks while resting on the same page are ignored.
                if (lastPosition == position) {
                    return;
                }

                // The grammar page gets no callback, and the word page gets onPageLeave followed
                // at once by onPageEnter. Example: settle on 0 and only 0 is recorded; swipe to 1
                // and settle, and the ExerciseView at 0 gets onPageLeave, then lastPosition
                // becomes 1.
                if (lastPosition != -1) {

                    if (lastPosition == TAB_BASIC) {
                        ((ExerciseView) fragments.get(TAB_BASIC)).onPageLeave();
                    } else if (lastPosition == TAB_USE) {
                        ((ReadFragment) fragments.get(TAB_USE)).onPageLeave();
                    } else if (lastPosition == TAB_WORD) {
                        ((WordFragment) fragments.get(TAB_WORD)).onPageLeave();
                        ((WordFragment) fragments.get(TAB_WORD)).onPageEnter();
                    } else if (lastPosition == TAB_EXERCISE) {
                        ((ExerciseFragment) fragments.get(TAB_EXERCISE)).onPageLeave();
                    }
                }

                lastPosition = position;
            }
        }

    }

    /**
     * 展示指示tips，已关闭的则不再展示
     *
     * @param pos 显示第几个tab的提示信息
     */
    private void showTips(int pos) {
        // basicTipsHidden gates only the basic tab and otherTipsHidden only the word tab; grammar
        // and exercise reread their preferences on each call. The use tab matches no branch below,
        // so the tips layout keeps whatever visibility it had.
        if (pos == TAB_BASIC) {
            if (basicTipsHidden) {
                return;
            }
        } else if (pos == TAB_WORD) {
            if (otherTipsHidden) {
                return;
            }
        }

        final FrameLayout tipsLayout = (FrameLayout) findViewById(R.id.lesson_tips);

        // The tip image view is looked up once and reused, while the layout is looked up on every
        // call.
        if (tipsImage == null) {
            tipsImage = (ImageView) findViewById(R.id.lesson_img_tips);
        }

        // Each tab has its own key in the private "common" preferences, defaulting to true, so a
        // tip shows until false is stored. The click listeners receive the preferences and the
        // layout.
        final SharedPreferences preferences = getSharedPreferences("common", Context.MODE_PRIVATE);
        if (pos == TAB_BASIC) {
            boolean shouldShow = preferences.getBoolean("L_MID_BASIC_TIPS", true);
            if (shouldShow) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_android_5));
                tipsImage.setOnClickListener(new BasicTipClickListener(this, tipsLayout, preferences));
            } else {
                tipsLayout.setVisibility(View.GONE);
                basicTipsHidden = true;
            }

        } else if (pos == TAB_WORD) {
            boolean shouldShow = preferences.getBoolean("L_MID_WORD_TIPS", true);
            if (shouldShow) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_android_7));
                tipsImage.setOnClickListener(new WordTipClickListener(this, tipsLayout, preferences));
            } else {
                tipsLayout.setVisibility(View.GONE);
                // otherTipsHidden is shared: whichever of grammar, word or exercise finds its key
                // false sets it, after which word-tab calls return early even if the word key is
                // still true.
                otherTipsHidden = true;
            }

        } else if (pos == TAB_GRAMMAR) {
            boolean shouldShow = preferences.getBoolean("L_GRAM_TIPS", true);
            if (shouldShow) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_android_6));
                tipsImage.setOnClickListener(new GrammarTipClickListener(this, tipsLayout, preferences));
            } else {
                otherTipsHidden = true;
                tipsLayout.setVisibility(View.GONE);
            }

        } else if (pos == TAB_EXERCISE) {
            boolean shouldShow = preferences.getBoolean("L_EXERC_TIPS", true);
            if (shouldShow) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_android_8));
                tipsImage.setOnClickListener(new ExerciseTipClickListener(this, tipsLayout, preferences));
            } else {
                otherTipsHidden = true;
                tipsLayout.setVisibility(View.GONE);
            }
        }
    }

}
