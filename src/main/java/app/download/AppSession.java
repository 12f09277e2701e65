package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;
import com.DORLAVIO.biaori.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The session: the logged-in user (kept in preferences, so it outlasts the app), this device's id
 * and the user's books.
 */
public class AppSession {

	/**
	 * Created eagerly; every caller shares this one session and its book list.
	 */
	private static final AppSession instance = new AppSession();
	private static final String PREFS = "user_info";

	private List<BookResourcesInfo> bookList;

	public static AppSession getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isLoggedIn(Context context) {
		// Logged in means only that a user id is stored, whatever the name and mail.
		return prefs(context).contains("user_id");
	}

	public void saveUser(Context context, String name, String email, int id) {
		// commit() writes at once, so the loadBooks below already sees the new user.
		prefs(context).edit().putInt("user_id", id).putString("user_name", name)
				.putString("user_email", email).commit();
		loadBooks(context);
	}

	/** The logged-in user, or null. */
	public UserInfo getUserInfo(Context context) {
		if (!isLoggedIn(context)) {
			return null;
		}
		SharedPreferences prefs = prefs(context);
		// The id is stored as an int and handed out as its decimal text; isLoggedIn has just shown
		// it is there, so -1 is not returned here.
		return new UserInfo(String.valueOf(prefs.getInt("user_id", -1)), prefs.getString("user_name", null));
	}

	public void logout(Context context) {
		prefs(context).edit().remove("user_id").remove("user_name").remove("user_email").commit();
		// The next getBookList reloads the plain book arrays, without any user's stored states.
		bookList = null;
	}

	/** Called on the way to the shelf with a held session: reads the user's books. */
	public void enterMain(Context context) {
		loadBooks(context);
	}

	/** An id made once for this installation. */
	public String getDeviceId(Context context) {
		// The id is stored on first use, so every later call returns the same one until the app's
		// data is cleared.
		String id = prefs(context).getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs(context).edit().putString("device_id", id).commit();
		}
		return id;
	}

	public List<BookResourcesInfo> getBookList() {
		// Loaded on first use with the application context when no caller has loaded or set it
		// yet.
		if (bookList == null) {
			loadBooks(MyApplication.getInstance());
		}
		return bookList;
	}

	/** The user's books as the server has just given them (ResourcesLoadTask). */
	public void setBookList(List<BookResourcesInfo> books) {
		bookList = books;
	}

	/**
	 * The books of arrays book_name/book_code/book_res_isuser, not activated, with what the
	 * database holds of the user's books; a user's first books are stored there.
	 */
	private void loadBooks(Context context) {
		Resources res = context.getResources();
		String[] names = res.getStringArray(R.array.book_name);
		String[] codes = res.getStringArray(R.array.book_code);
		// The three arrays are read by the same index and must be at least as long as book_name.
		String[] isUser = res.getStringArray(R.array.book_res_isuser);
		List<BookResourcesInfo> books = new ArrayList<BookResourcesInfo>();
		for (int i = 0; i < names.length; i++) {
			BookResourcesInfo book = new BookResourcesInfo();
			book.setBookName(names[i]);
			book.setBookCode(codes[i]);
			book.setIsUser(Boolean.parseBoolean(isUser[i]));
			// Every book starts in state 1; only a stored row for its code changes that.
			book.setState(1);
			books.add(book);
		}
		UserInfo user = getUserInfo(context);
		if (user != null) {
			BookDbHelper db = new BookDbHelper(context);
			int userId = Integer.parseInt(user.getUserId());
			List<BookResourcesInfo> saved = db.getBooksForUser(userId);
			// A user with no stored books gets these defaults written; saved stays empty, so they
			// keep state 1 this time.
			if (saved.isEmpty()) {
				db.insertBooks(books, userId, user.getUserName());
			}
			for (BookResourcesInfo book : books) {
				for (BookResourcesInfo row : saved) {
					// Books are matched on their code; a stored row with an unknown code is
					// ignored.
					if (book.getBookCode().equals(row.getBookCode())) {
						book.setState(row.getState());
						book.setJhCode(row.getJhCode());
						book.setActivationTime(row.getActivationTime());
						book.setSign(row.getSign());
						book.setSdPath(row.getSdPath());
						book.setDownloadUrl(row.getDownloadUrl());
					}
				}
			}
		}
		bookList = books;
	}
}
