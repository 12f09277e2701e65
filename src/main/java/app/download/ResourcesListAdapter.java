/*
 * Turns a list of BookResourcesInfo records into list rows, each showing a title, an optional code
 * line, a coloured state label, a download button and a delete button. getView reuses row views
 * through a ViewHolder kept in each view's tag and stores the current holder in a shared field;
 * bindItem and setItemListeners then read that field. Row clicks go to separate listener classes
 * that are given the adapter and the row position. The three show…Dialog methods build modal
 * dialogs whose buttons are wired to further listener classes. The list can be swapped through
 * updateBookList or through onBooksLoaded, which also opens the book-selection dialog.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;

import java.util.List;

import app.download.ResultCallbacks.BookQueryCallback;
import app.download.ResultCallbacks.ItemActionListener;

public class ResourcesListAdapter extends BaseAdapter implements BookQueryCallback {
    Context context;
    List<BookResourcesInfo> bookList;
    ItemActionListener callback;
    /**
     * Only onBooksLoaded uses this field; the show…Dialog methods keep their dialogs in local
     * variables of the same name instead.
     */
    CustomDialog dialog = null;
    /**
     * Holds the holder of the row that getView is binding right now, so bindItem and
     * setItemListeners are only valid when called from inside getView after it is set.
     */
    private ViewHolder holder;
    /**
     * Starts at -1; onBooksLoaded opens the selection dialog for whatever position this holds.
     */
    int selectedPosition = -1;

    public ResourcesListAdapter(Context context, List<BookResourcesInfo> bookList) {
        this.context = context;
        this.bookList = bookList;
        Logger.log("bookResList ResourcesListAdapter===>" + this.bookList);
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a book when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        // A recycled row already carries its holder in the tag, so the lookups by id run only once
        // per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the root layout parameters of the item layout are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.ressourcesmanage_listview_item,
                    null);
            holder.titleView = (TextView) convertView.findViewById(R.id.res_item_title);
            holder.jhCodeView = (TextView) convertView.findViewById(R.id.res_item_jhcode);
            holder.stateView = (TextView) convertView.findViewById(R.id.res_item_state);
            holder.leftButtonView = (TextView) convertView.findViewById(R.id.res_item_lbtn);
            holder.rightButtonView = (TextView) convertView.findViewById(R.id.res_item_rbtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Stays null when the record has no sdPath, and bindItem then hides the delete button.
        String bookPath = null;
        String sdPath = bookList.get(position).getSdPath();
        if (sdPath != null && !TextUtils.isEmpty(sdPath)) {
            bookPath = AppUtils.getFilePath(context, sdPath, 0);
            new SdCardPathHelper();
            SdCardPathHelper.initPath(bookPath, null);
            // The path is rebuilt from a fixed prefix plus the result of
            // SdCardPathHelper.getPath(), after initPath was given the resolved file path; e.g. a
            // getPath result of "a/b.zip" gives "/PEP/BiaoRi/a/b.zip".
            bookPath = "/PEP/BiaoRi/" + SdCardPathHelper.getPath();
        }
        bindItem(position, bookPath);
        setItemListeners(position, bookPath);
        return convertView;
    }

    private void bindItem(int position, String sdPath) {
        holder.titleView.setText(bookList.get(position).getBookName());
        String jhCode = bookList.get(position).getJhCode();
        if (jhCode != null && !TextUtils.isEmpty(jhCode)) {
            holder.jhCodeView.setVisibility(View.VISIBLE);
            holder.jhCodeView.setText(context.getResources().getString(R.string.res_jh_code_text)
                    + jhCode);
        } else {
            // INVISIBLE rather than GONE keeps the row height the same whether or not a code is
            // shown.
            holder.jhCodeView.setVisibility(View.INVISIBLE);
        }
        String state = null;
        // When isUser is false, the fixed label is shown whatever the state code is.
        if (!bookList.get(position).isUser()) {
            holder.stateView.setTextColor(Color.parseColor("#9a9a9a"));
            state = "暂不可用";
        } else {
            switch (bookList.get(position).getState()) {
                case 0:
                    holder.stateView.setTextColor(Color.parseColor("#ffa200"));
                    state = "重新激活";
                    break;
                case 1:
                    holder.stateView.setTextColor(Color.parseColor("#ffa200"));
                    state = "未激活";
                    break;
                case 2:
                    holder.stateView.setTextColor(Color.parseColor("#9a9a9a"));
                    state = "已经激活";
                    break;
                // Any other state code leaves state null, which clears the label, and keeps the
                // text colour left over from the recycled row.
                default:
                    break;
            }
        }
        holder.stateView.setText(state);
        holder.leftButtonView.setText("下载");
        holder.rightButtonView.setText("删除资源");
        // The delete button is hidden when there is no path or the file size is zero or negative.
        if (sdPath != null && !TextUtils.isEmpty(sdPath)) {
            long size = FileUtils.getFileSize(sdPath);
            if (size <= 0) {
                holder.rightButtonView.setVisibility(View.INVISIBLE);
            } else {
                holder.rightButtonView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rightButtonView.setVisibility(View.INVISIBLE);
        }

    }

    private void setItemListeners(int position, String sdPath) {
        // New listeners are built on every bind, so a recycled view drops the listeners of the row
        // it showed before.
        holder.stateView.setOnClickListener(new BookClickListener(this, position));
        holder.leftButtonView.setOnClickListener(new DownloadClickListener(this));
        // The delete listener receives the rebuilt path, which can be null even though the button
        // is hidden in that case.
        holder.rightButtonView.setOnClickListener(new DeleteClickListener(this, position, sdPath));
    }

    void showInputCodeDialog(final int position) {
        // The cast requires the adapter to have been built with an Activity as its context.
        View layout = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_unbind_device_inputcode, null);
        TextView gotoSaleView = (TextView) layout.findViewById(R.id.goto_sale);
        Button okButton = (Button) layout.findViewById(R.id.device_dialog_code_input_ok);
        Button cancelButton = (Button) layout.findViewById(R.id.device_dialog_code_input_cancel);
        final EditText inputCodeEditText = (EditText) layout
                .findViewById(R.id.device_dialog_code_input);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, layout, R.style.mDialog);
        // The dialog can then be closed only through its buttons or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String saleTip = "如需获得激活码，推荐前往<a href='"
                + "http://store.example/item.htm" + "'>“示例旗舰店”</a>购买正版图书。";
        gotoSaleView.setText(Html.fromHtml(saleTip));
        gotoSaleView.setVisibility(View.VISIBLE);
        // Without LinkMovementMethod, the link that Html.fromHtml turned into a span would be
        // shown but would not respond to taps.
        gotoSaleView.setMovementMethod(LinkMovementMethod.getInstance());
        // The confirm listener reads the typed code from the EditText and gets the row position
        // and the dialog so it can close it.
        okButton.setOnClickListener(new ActivationCodeConfirmListener(this, inputCodeEditText,
                position, dialog));
        cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));
    }

    final void showUnbindPromptDialog(final int position) {
        View layout = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_unbind_device_prompt, null);
        Button okButton = (Button) layout.findViewById(R.id.device_dialog_code_prompt_ok);
        Button cancelButton = (Button) layout.findViewById(R.id.device_dialog_code_prompt_cancel);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, layout, R.style.mDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        okButton.setOnClickListener(new PromptConfirmListener(this, dialog, position));

        cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));
    }

    void showSelectBookDialog(final int position) {
        View layout = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_unbind_device_select_book, null);
        Button okButton = (Button) layout.findViewById(R.id.device_dialog_code_prompt_ok);
        Button cancelButton = (Button) layout.findViewById(R.id.device_dialog_code_prompt_cancel);
        ListView listView = (ListView) layout.findViewById(R.id.res_jh_listview);
        // The selection adapter is given this adapter's current list object, so it sees the same
        // records.
        BookSelectAdapter adapter = new BookSelectAdapter(context,
                bookList);
        listView.setAdapter(adapter);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, layout, R.style.mDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        okButton.setOnClickListener(new BookSelectConfirmListener(this, adapter, position,
                dialog));

        cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));
    }

    public void setCallback(ItemActionListener callback) {
        this.callback = callback;
    }

    /**
     * The caller's list is kept by reference, and notifyDataSetChanged makes the ListView call
     * getView again for the visible rows.
     */
    public void updateBookList(List<BookResourcesInfo> bookList) {
        this.bookList = bookList;
        notifyDataSetChanged();
    }

    @Override
    public void onBooksLoaded(Object result) {
        // A null result is ignored, so no refresh and no dialog.
        if (result != null) {
            List list = AppSession.getInstance().getBookList();
            // The loaded list must be non-empty and at least as long as the current one; e.g. with
            // 3 current books, a loaded list of 2 does nothing, while 3 identical books skips the
            // refresh but still opens the dialog.
            if (list.size() > 0 && list.size() >= bookList.size()) {
                if (!AppUtils.isSameBookList(bookList, list)) {
                    bookList = list;
                    notifyDataSetChanged();
                }
                Logger.log("bookResList qryBookAsyncCallBack===>" + bookList);
                // The dialog held in the field is closed before the selection dialog opens for
                // selectedPosition.
                dialog.dismiss();
                showSelectBookDialog(selectedPosition);
            }
        }
    }

    /**
     * Caches the five row views so that getView does not search the view tree again for a recycled
     * row.
     */
    class ViewHolder {
        TextView titleView;
        TextView jhCodeView;
        TextView stateView;
        TextView leftButtonView;
        TextView rightButtonView;
    }
}
