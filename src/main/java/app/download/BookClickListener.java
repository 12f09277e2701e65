/*
 * Handles a tap on one resource row's button. Resources that are not the user's are ignored.
 * Otherwise state 0 opens the unbind prompt, state 1 opens the book selection dialog, and any
 * other state does nothing.
 */
package app.download;

import android.view.View;

import com.DORLAVIO.biaori.bean.BookResourcesInfo;

/**
 * 资源列表条目按钮点击监听，按资源状态弹出对应的对话框。
 */
class BookClickListener implements View.OnClickListener {

    final ResourcesListAdapter adapter;
    final int position;

    BookClickListener(ResourcesListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // 非用户资源，无法进行点击操作
        if (!((BookResourcesInfo) adapter.bookList.get(position)).isUser()) return;

        switch (((BookResourcesInfo) adapter.bookList.get(position)).getState()) {
            case 0:
                adapter.showUnbindPromptDialog(position);
                break;
            case 1:
                adapter.showSelectBookDialog(position);
                break;
        }
    }
}
