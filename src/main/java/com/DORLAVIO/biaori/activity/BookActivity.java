/*
 * Shows one book's units and lessons in a sticky-header list and decides, per tap, whether to open
 * a lesson, report a running download, or offer to start one. onCreate reads the intent bundle and
 * parses the book's JSON into the group (unit) and child (lesson) maps. It then reconciles each
 * unit's recorded state with what is actually in storage, and only after that builds the adapter
 * over those lists. Download events from the adapter are written back into the same group maps
 * through updateFileState. Every unit except index 0 is gated by checkPermission, which can show a
 * toast or the activation dialog as a side effect.
 */
package com.DORLAVIO.biaori.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;
import com.DORLAVIO.biaori.bean.DownLoadUnitInfo;
import com.DORLAVIO.biaori.mid.activity.MiddleLessonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.AppSession;
import app.download.AppUtils;
import app.download.BookListAdapter;
import app.download.CodeSubmitListener;
import app.download.CustomDialog;
import app.DismissClickListener;
import app.DownloadConfirmListener;
import app.download.DownloadEvent;
import app.download.HeaderHelper;
import app.download.Logger;
import app.download.ResultCallbacks;
import app.download.SdCardPathHelper;
import app.download.ToastHelper;
import app.download.UnitStateStore;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BookActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener, ResultCallbacks.ItemActionListener,
        BookListAdapter.DownloadListener {

    /**
     * Static accessor that hands the private book record to code holding an instance; it is null
     * until loadBookResource finds a valid bookType.
     */
    public static BookResourcesInfo getBookResource(BookActivity bookActivity) {
        return bookActivity.bookResource;
    }

    /**
     * Static accessor for the unit maps; the list is replaced, not mutated, during
     * loadBookResource, so callers should read it after onCreate.
     */
    public static List getGroups(BookActivity bookActivity) {
        return bookActivity.groups;
    }

    public static final String KEY_POSITION = "position";
    public static final String KEY_JSON_URL = "jsonUrl";
    public static final String KEY_LESS_TITLE = "lessTitle";

    /**
     * Built only when bookResource is non-null, so it stays null for a bad bookType and every use
     * must allow for that.
     */
    public BookListAdapter adapter;

    /**
     * 吸顶头部偏移时是否渐变透明
     */
    private boolean alphaEnabled = true;
    private StickyListHeadersListView listView = null;
    /**
     * Index into the session's book list; it also decides in openLesson whether the primary (0) or
     * middle-school lesson screen opens. The value -1 means no index was passed.
     */
    private int bookType = -1;
    private BookResourcesInfo bookResource = null;
    private String resourceDownloadPath;
    private String bookTitle;  // 书的名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        loadBookResource();
        // Without a book record there is no book code for the adapter or sign check, so the list
        // is left unbuilt.
        if (bookResource != null) {
            initListView();
            setupAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        // The monitor is registered inside the adapter; releasing it before super.onDestroy stops
        // download callbacks reaching a destroyed activity.
        if (adapter != null) {
            adapter.unregisterMonitor();
        }
        super.onDestroy();
    }

    /**
     * Fills bookResource, downloadUnits, groups, childItems and bookFolder in that order; the
     * parse step needs downloadUnits, and syncUnitStates needs the parsed groups and bookFolder.
     */
    private void loadBookResource() {
        String fileName = null;
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                bookType = bundle.getInt(KEY_POSITION, -1);
                fileName = bundle.getString(KEY_JSON_URL);   //对应的json 文件
                resourceDownloadPath = bundle.getString("resource_download_path");
                bookTitle = bundle.getString("title");    // 书的名称
            }
        }
        if (bookType != -1) {
            bookResource = AppSession.getInstance().getBookList().get(bookType);
        }

        // Stored unit records are looked up by the numeric book code, so downloadUnits stays null
        // when the code is empty.
        UnitStateStore store = new UnitStateStore(this);
        if (bookResource != null) {
            String code = bookResource.getBookCode();
            if (code != null && !TextUtils.isEmpty(code)) {
                downloadUnits = store.getUnits(Integer.parseInt(code));
            }
        }
        // Start from empty lists so that a missing JSON name still leaves the adapter and loops
        // with non-null, zero-length data.
        groups = new ArrayList<HashMap<String, String>>();
        childItems = new ArrayList<HashMap<String, String>>();
        Logger.log("fileName==>" + fileName);
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            String json = AppUtils.readFile(this, fileName, 0);
            // The parser keeps its results in static state, so the three static getters must be
            // read right after this parse and before any other parse runs.
            new SdCardPathHelper().parse(json, downloadUnits);
            groups = SdCardPathHelper.getGroups();
            childItems = SdCardPathHelper.getChildren();
            bookFolder = SdCardPathHelper.getBookFolder();
        }
        // syncUnitStates writes the book code into each repaired record, so it runs only when a
        // book record exists.
        if (bookResource != null) {
            syncUnitStates();
        }
    }

    private List<DownLoadUnitInfo> downloadUnits = null;
    private List<HashMap<String, String>> groups;
    private List<HashMap<String, String>> childItems;
    private HashMap<String, String> currentItem;

    // 文件状态代码：0 已下载，1/2 下载中，3 暂停，4 未下载
    private void syncUnitStates() {
        for (int i = 0; i < groups.size(); i++) {
            HashMap<String, String> currentItem = groups.get(i);
            String folderName = currentItem.get("folder_name");
            String filesStates = currentItem.get("files_states");
            String fileName = currentItem.get("file_name");
            String urlIdentifier = currentItem.get("url_identifier");  //目录的urlIdentifier
            String strSize = currentItem.get("filesize");
            long fileSize = AppUtils.parseSize(strSize);

            // The check path is relative to external storage, built as /PEP/BiaoRi/ plus the book
            // folder plus the unit folder, matching the path onItemClick opens.
            boolean existsOnSd = isResourceReady("/PEP/BiaoRi/" + bookFolder + File.separator + folderName);
            DownLoadUnitInfo unit = null;
            // A record is built only for the cases where the recorded state and storage disagree
            // in one of the two directions; units that agree keep their state untouched.
            if (!filesStates.equals("0") && existsOnSd || filesStates.equals("0") && !existsOnSd) {
                unit = new DownLoadUnitInfo();
                unit.setBookId(String.valueOf(bookResource.getBookCode()));
                unit.setBookName(bookTitle);   // 书的名称
                unit.setFileName(fileName);   //目录的名称
                unit.setFileSize(fileSize);
                unit.setTargetPath(null);
                unit.setTempPathDownload(null);
                unit.setTempPathZip(null);
                unit.setUrlIdentifier(urlIdentifier);
            }
            if (filesStates.equals("4") && existsOnSd) {
                unit.setDownloadedSize(fileSize);
                unit.setDownState("0");
                UnitStateStore.save(unit);
                updateFileState(currentItem, "0", strSize, "0");
            } else if (filesStates.equals("0") && !existsOnSd) {
                unit.setDownloadedSize(0L);
                unit.setDownState("4");
                UnitStateStore.save(unit);
                updateFileState(currentItem, "4", null, "0");
            }
        }
    }

    /**
     * A unit counts as ready only when its path is a directory holding at least four entries; a
     * file, a missing path, or a folder with 3 entries all return false.
     */
    private boolean isResourceReady(String path) {
        boolean isResourceExist = true;
        File sdDir = new File(Environment.getExternalStorageDirectory(), path);

        if (sdDir.isDirectory()) {
            if (!sdDir.exists()) {
                isResourceExist = false;
            } else {
                File[] fileList = sdDir.listFiles();
                if (fileList.length < 4) {
                    isResourceExist = false;
                }
            }
        } else {
            isResourceExist = false;
        }
        return isResourceExist;
    }

    private String bookFolder;

    /**
     * Registers this activity for item taps and for the three sticky-header callbacks it
     * implements below.
     */
    private void initListView() {
        listView = (StickyListHeadersListView) findViewById(R.id.book_listview);
        listView.setOnItemClickListener(this);
        listView.setOnHeaderClickListener(this);
        listView.setOnStickyHeaderChangedListener(this);
        listView.setOnStickyHeaderOffsetChangedListener(this);
    }

    private void setupAdapter() {
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setDividerHeight(1);
        // The adapter receives the same groups and childItems lists that updateFileState later
        // changes in place.
        adapter = new BookListAdapter(this, groups, childItems);
        // The book code is parsed as an int here, the same way the unit store is keyed in
        // loadBookResource.
        adapter.setBookInfo(Integer.parseInt(bookResource.getBookCode()), bookTitle, bookFolder);
        adapter.setDownloadUnitPath(resourceDownloadPath);
        adapter.setDownloadListener(this);
        listView.setAdapter(adapter);
        HeaderHelper.initHeader((ViewGroup) findViewById(R.id.head), this, bookTitle, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> childData = childItems.get(position);
        int flag = Integer.parseInt(childData.get("groupFlag"));   //单元的索引
        HashMap<String, String> groupData = groups.get(flag);
        String folderName = groupData.get("folder_name");
        String filesStates = groupData.get("files_states");
        String strSize = groupData.get("filesize");
        String lessName = childData.get("folder_name");
        String name = childData.get("name");
        String lessonName = childData.get("lesson_name");
        String lessonTitle = name + " " + lessonName;
        // 文件文件夹路径  /PEP/BiaoRi/544/一年级上册-1-Unit 1 My classroom
        String filePath = "/PEP/BiaoRi/" + bookFolder + File.separator + folderName;
        String jsonUrl = filePath + File.separator + lessName;  // 课目录的文件夹路径  /PEP/BiaoRi/544/一年级上册-1-Unit 1 My classroom/Lesson 1
        // Unit 0 is always open; other units run checkPermission, which on failure shows its own
        // toast or the activation dialog and blocks the tap.
        if (isFirstType(flag) || checkPermission()) {
            if (filesStates.equals("0")) {
                openLesson(position, jsonUrl, lessonTitle);
            } else if (filesStates.equals("2") || filesStates.equals("1")) {
                ToastHelper.showToast(this, getResources().getString(R.string.book_tips_toast_loding));
            } else {
                // States other than "0", "1" and "2" (paused or not downloaded) lead to the
                // download prompt, passing the unit's row holder so the download can update it.
                BookListAdapter.ViewHolder holder = adapter.getChildHolder(flag);
                checkNetworkAndDownload(holder, strSize, flag, filesStates);
            }
        }
    }

    /**
     * True only for the first unit, which is exempt from the permission check in onItemClick and
     * isUnitClickable.
     */
    private boolean isFirstType(int flag) {
        return flag == 0;
    }

    /**
     * Both the tap path and the adapter's onUnitStateChanged come through here, so no prompt opens
     * while offline.
     */
    private void checkNetworkAndDownload(BookListAdapter.ViewHolder holder, String strSize, int flag, String filesStates) {
        if (AppUtils.isNetworkAvailable(this)) {
            showDownloadPrompt(holder, strSize, flag, filesStates);
        } else {
            ToastHelper.showToast(this, getResources().getString(R.string.network_unavaliable));
        }
    }

    /**
     * The lesson screen receives a 1-based index (position 4 is sent as 5), the lesson folder path
     * and the title.
     */
    private void openLesson(int position, String jsonUrl, String lessonTitle) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position + 1); //流程跳转时对应的index
        bundle.putString(KEY_JSON_URL, jsonUrl); // 课目录的文件夹路径
        bundle.putString(KEY_LESS_TITLE, lessonTitle);
        intent.putExtras(bundle);
        if (bookType == 0) {  //小学
            intent.setClass(this, LessonActivity.class);
        } else {             // 中学
            intent.setClass(this, MiddleLessonActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Shown when the book's state is 1; the entered code goes to CodeSubmitListener, and its
     * result arrives in onResult.
     */
    private void showUnbindDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_unbind_device_inputcode, null);
        TextView link = (TextView) view.findViewById(R.id.goto_sale);
        Button ok = (Button) view.findViewById(R.id.device_dialog_code_input_ok);
        Button cancel = (Button) view.findViewById(R.id.device_dialog_code_input_cancel);
        EditText input = (EditText) view.findViewById(R.id.device_dialog_code_input);
        CustomDialog dialog = new CustomDialog(this, 0, 0, view, R.style.mDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The HTML anchor is rendered by Html.fromHtml, and LinkMovementMethod below makes it
        // tappable.
        String str = "如需获得激活码，推荐前往" + "<a href='" + "http://store.example/item.htm?id=1"
                + "'>“书苑旗舰店”</a>购买正版图书。";
        link.setText(Html.fromHtml(str));
        link.setVisibility(View.VISIBLE);
        link.setMovementMethod(LinkMovementMethod.getInstance());
        ok.setOnClickListener(new CodeSubmitListener(this, input, dialog));
        cancel.setOnClickListener(new DismissClickListener(this, dialog));
    }

    /**
     * Chooses prompt text by network type and by whether the unit is paused ("3"), for which a
     * resume message is shown without a size. On mobile data an extra cost warning is added.
     */
    private void showDownloadPrompt(BookListAdapter.ViewHolder holder, String strSize, int flag, String filesStates) {
        View view = getLayoutInflater().inflate(R.layout.dialog_download_prompt, null);
        TextView prompt = (TextView) view.findViewById(R.id.download_prompt_text);
        Button ok = (Button) view.findViewById(R.id.download_prompt_ok);
        Button cancel = (Button) view.findViewById(R.id.download_prompt_cannel);
        CustomDialog dialog = new CustomDialog(this, 0, 0, view, R.style.mDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Integer division truncates: 5,500,000 becomes 5371 then 5, giving "5MB", and anything
        // under 1,048,576 shows "0MB".
        String size = String.valueOf(AppUtils.parseSize(strSize) / 1024 / 1024) + "MB";
        boolean onWifi = AppUtils.isWifi(this);
        if (onWifi) {
            if (filesStates.equals("3")) {
                prompt.setText(getResources().getString(R.string.book_download_tips_continue, ""));
            } else {
                prompt.setText(getResources().getString(R.string.book_download_tips_wifi, size));
            }
        } else {
            if (filesStates.equals("3")) {
                prompt.setText(getResources().getString(R.string.book_download_tips_continue, "目前为非wifi环境，可能会产生流量费用，"));
            } else {
                prompt.setText(getResources().getString(R.string.book_download_tips_unwifi, size));
            }
        }

        // The confirm listener gets the unit index and row holder so it can start that unit's
        // download and close the dialog.
        ok.setOnClickListener(new DownloadConfirmListener(this, flag, holder, dialog));
        cancel.setOnClickListener(new DismissClickListener(this, dialog));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // setAlpha needs Honeycomb or later, hence the runtime check alongside the flag.
        if (alphaEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The header fades in step with the offset; with offset 20 on an 80-pixel header,
            // alpha is 1 - 0.25 = 0.75.
            float alpha = 1f - (float) offset / header.getMeasuredHeight();
            header.setAlpha(alpha);
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int location, long expandedGroupId, boolean explicitClick) {
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int location, long headerId) {
        // The adapter uses the header id to refresh the sticky header for the unit now pinned.
        adapter.sendGroupState(header, headerId);
    }

    @Override
    public void onResult(Object result) { // 激活 验证码
        if (bookType != -1) {
            bookResource = AppSession.getInstance().getBookList().get(bookType);
        }
        AppUtils.dismissProgress();
        if (result != null) {
            Map<String, Object> map = (Map<String, Object>) result;
            String status = String.valueOf(map.get("status"));
            if (status.equals("0")) {
                ToastHelper.showToast(this, "激活成功");
            } else {
                ToastHelper.showToast(this, String.valueOf(map.get("message")));
            }
        }
    }

    @Override
    public void onEventDispatched(DownloadEvent event, String state) {
        // event.headId is the unit's position in groups, given as a decimal string.
        HashMap<String, String> group = groups.get(Integer.parseInt(event.headId)); // 每一个单元的map对象
        String totalSize;  // unit的totalSize
        // A non-positive total is passed as null so updateFileState keeps the size already stored
        // in the map.
        totalSize = event.totalSize > 0 ? String.valueOf(event.totalSize) : null;
        updateFileState(group, state, totalSize, String.valueOf(event.downloadedBytes));
    }

    /**
     * Writes into the unit's map in place; filesize is replaced only when a total is given, and
     * the downloaded size and state are always overwritten.
     */
    private void updateFileState(Map<String, String> map, String state, String totalSize, String downloadedSize) {
        map.put("download_size", downloadedSize);
        map.put("files_states", state);
        if (totalSize != null) {
            map.put("filesize", totalSize);
        }
    }

    @Override
    public boolean isUnitClickable(int groupPosition) {
        return isFirstType(groupPosition) || checkPermission();
    }

    @Override
    public void onUnitStateChanged(BookListAdapter.ViewHolder holder, String strSize, int flag, String filesStates) {
        checkNetworkAndDownload(holder, strSize, flag, filesStates);
    }

    /**
     * Grants access only when the stored sign equals one recomputed from the book code, book state
     * and device id, and the state is not 1. A mismatch or missing sign shows a reconnect toast.
     * State 1 opens the activation dialog. A null book record returns false with no message.
     */
    private boolean checkPermission() {
        boolean flag = false;
        if (bookResource != null) {
            String deviceId = "" + AppSession.getInstance().getDeviceId(this);
            String sign = AppUtils.computeSign(this, "" + bookResource.getBookCode(), "" + bookResource.getState(), deviceId);
            if (bookResource.getSign() == null || !bookResource.getSign().equals(sign)) {
                ToastHelper.showToast(this, "认证权限异常，请联网重新打开应用！");
                flag = false;
            } else {
                if (bookResource.getState() == 1) {
                    flag = false;
                    showUnbindDialog();
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }
}
