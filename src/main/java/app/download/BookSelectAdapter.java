/*
 * Lists books as reusable rows showing the name, a state mark for activated books and a mark on
 * the one selected row. A tap stores the row's position and redraws every row, so the mark moves
 * to it; getSelectedPosition gives -1 until a row is tapped.
 */
package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;

import java.util.List;

/**
 * The books to choose one from: a tap on a row selects it (-1 while none is).
 */
public class BookSelectAdapter extends BaseAdapter {

	private final Context context;
	private final List<BookResourcesInfo> books;
	private int selectedPosition = -1;

	public BookSelectAdapter(Context context, List<BookResourcesInfo> books) {
		this.context = context;
		this.books = books;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.com_select_book_listview_item, parent, false);
		}
		BookResourcesInfo book = books.get(position);
		((TextView) convertView.findViewById(R.id.com_book_title)).setText(book.getBookName());
		// The state shows only on an activated book.
		convertView.findViewById(R.id.com_book_state).setVisibility(
				book.getState() == 2 ? View.VISIBLE : View.INVISIBLE);
		// Both visibilities are set on each binding because reused rows keep the previous book's
		// settings; INVISIBLE keeps the space so the rows line up.
		convertView.findViewById(R.id.com_book_select).setVisibility(
				position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
		// A fresh listener on each binding captures this row's position, not the one a reused view
		// was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
