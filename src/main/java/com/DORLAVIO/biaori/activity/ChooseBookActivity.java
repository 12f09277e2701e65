/*
 * Registration page at index 2 that lists the session's books for the user to pick one. The
 * confirm button needs a selection and asks for confirmation in a dialog whose confirm action is
 * handled by BookConfirmListener. The skip button goes straight to MainActivity. The list is
 * re-read from the session on resume.
 */
package com.DORLAVIO.biaori.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.RegisterBaseActivity;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;

import java.util.List;

import app.download.AppSession;
import app.BookConfirmListener;
import app.download.BookSelectAdapter;
import app.DialogCancelListener;
import app.download.HeaderHelper;
import app.download.ToastHelper;

/**
 * 注册流程中选择图书的页面
 */
public class ChooseBookActivity extends RegisterBaseActivity implements View.OnClickListener {
    /**
     * Static accessor exposing the private list, which onResume can replace with the session's
     * current list.
     */
    public static List getBookList(ChooseBookActivity chooseBookActivity) {
        return chooseBookActivity.bookList;
    }

    /**
     * Selects this page's content view, dot indicator and title from the base class's per-page
     * arrays.
     */
    private final int pageIndex = 2;
    private Button qrButton;
    private Button passButton;
    private ListView listView;
    private TextView hintText;
    private BookSelectAdapter adapter;
    private List<BookResourcesInfo> bookList;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page view must exist before initViews, since the buttons and list are looked up
        // inside it.
        contentView = getContentView(pageIndex);
        setDotView(pageIndex);
        setViewPage(contentView);
        loadBooks();
        initViews();
        setupList();
    }

    private void loadBooks() {
        bookList = AppSession.getInstance().getBookList();
    }

    private void initViews() {
        hintText = (TextView) findViewById(R.id.reg_jh_text);
        qrButton = (Button) contentView.findViewById(R.id.reg_jh_qr);
        passButton = (Button) contentView.findViewById(R.id.reg_jh_pass);
        listView = (ListView) contentView.findViewById(R.id.reg_jh_listview);
        qrButton.setOnClickListener(this);
        passButton.setOnClickListener(this);
    }

    private void setupList() {
        adapter = new BookSelectAdapter(this, bookList);
        listView.setAdapter(adapter);
        // The adapter is still attached with a null list, and the hint text reports the load
        // failure instead.
        if (bookList == null) {
            hintText.setText(R.string.qry_data_fail);
        }
        HeaderHelper.initHeader((ViewGroup) findViewById(R.id.head),
                this, getResources().getString(viewTitle[pageIndex]), true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reg_jh_qr:
                // A value of -1 means nothing is selected, which leads to the toast asking the
                // user to pick a book.
                int which = adapter.getSelectedPosition();
                if (which != -1) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.prompt)
                            .setMessage(getResources().getString(R.string.reg3_qr_text,
                                    bookList.get(which).getBookName()))
                            .setNegativeButton(getResources().getString(R.string.dialog_confirm), new BookConfirmListener(this, which))
                            .setPositiveButton(getResources().getString(R.string.dialog_cancel), new DialogCancelListener(this))
                            .show();
                } else {
                    ToastHelper.showToast(this, getResources().getString(R.string.reg3_select_text));
                }
                break;
            case R.id.reg_jh_pass:
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the field from the session and asks the adapter to redraw, so the list reflects
        // changes made while this page was hidden.
        bookList = AppSession.getInstance().getBookList();
        adapter.notifyDataSetChanged();
    }

}
