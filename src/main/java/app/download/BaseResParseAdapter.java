/*
 * Builds list rows of three kinds from a line-type string on each item, and styles row text from
 * tag objects. getItemViewType fetches the data list from the subclass through
 * getAdapterNotifyData and maps the item's line type to a row kind. newView and bindView both call
 * it, so the lookup runs again on each call. Ordinary rows are horizontal LinearLayouts filled by
 * the subclass's four-argument bindView, while empty and divider rows are inflated from layouts
 * and never bound. setViewSpan and setViewPlayClickSpan append styled text to a TextView, and the
 * play icon follows stateNow, which PlayClickSpan changes when tapped.
 */
package app.download;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.BaseLineObject;
import com.DORLAVIO.biaori.bean.LineItemTagObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 按行类型（普通行/空行/分隔线）创建列表项，并根据标签对象的属性给文本设置样式。
 */
public abstract class BaseResParseAdapter<T> extends BaseAdapter<T> {

	/**
	 * Refreshed from getAdapterNotifyData on every getItemViewType call; nothing else here reads
	 * it.
	 */
	private List<T> mList;
	private Context mContext;
	/**
	 * Shared row content set by the constructor or setLayoutView; when non-null, ordinary rows
	 * receive it instead of being cleared and rebuilt.
	 */
	private View mNewLayout = null;

	/**
	 * Must stay above the highest type value, since the list indexes its recycled rows by type; the
	 * row types are 1 to 3 and this count is 4.
	 */
	private final int TYPE_ITEM_COUNT = 4;
	/**
	 * Row kinds, chosen from the item's linetype string "1", "2" or "3".
	 */
	private final int TYPE_ITEM_NORMAL = 1;
	private final int TYPE_ITEM_NULL = 2;
	private final int TYPE_ITEM_LINE = 3;
	/**
	 * Drawable ids for the play icon; stateNow holds one of them and serves both as the flag
	 * PlayClickSpan tests and as the image setViewPlayClickSpan draws.
	 */
	int STATE_PLAY = R.drawable.learn_headset;
	int STATE_STOP = R.drawable.learn_headset_gray;
	int stateNow = STATE_PLAY;
	/**
	 * Receives onPlay and onStop from PlayClickSpan; if it stays null, a tap in the play state
	 * only switches to the stop state.
	 */
	PlayCallBack mCB;

	public BaseResParseAdapter(Context context) {
		super(context);
		initAdapter(context, null, null);
	}

	public BaseResParseAdapter(Context context, View newLayout) {
		super(context);
		initAdapter(context, null, newLayout);
	}

	private void initAdapter(Context context, List<T> list, View newLayout) {
		mContext = context;
		mNewLayout = newLayout;
	}

	@Override
	public int getItemViewType(int position) {
		// Default kind, kept when the list is null or shorter than position, or the linetype is
		// anything but "1" to "3". Example: linetype "2" gives TYPE_ITEM_NULL, while "7" gives
		// TYPE_ITEM_NORMAL.
		int type = TYPE_ITEM_NORMAL;
		mList = getAdapterNotifyData(position);
		if (mList != null && mList.size() > position) {
			// Every element must be a BaseLineObject, or this cast throws ClassCastException.
			BaseLineObject obj = (BaseLineObject) mList.get(position);
			String linetype = obj.getLinetype();
			if (linetype.equals(String.valueOf(1))) {
				type = TYPE_ITEM_NORMAL;
			} else if (linetype.equals(String.valueOf(2))) {
				type = TYPE_ITEM_NULL;
			} else if (linetype.equals(String.valueOf(3))) {
				type = TYPE_ITEM_LINE;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_ITEM_COUNT;
	}

	@Override
	public abstract T getItem(int position);

	@Override
	public final View newView(LayoutInflater inflater, int position,
							  ViewGroup container) {
		View v = null;
		// Same lookup the list uses, so the view built here matches the kind it is recycled under.
		int type = getItemViewType(position);
		if (type == TYPE_ITEM_NORMAL) {
			v = new LinearLayout(mContext);
			// AbsListView params because the row's parent is the list view, not a LinearLayout.
			AbsListView.LayoutParams listlp = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			((LinearLayout) v).setOrientation(LinearLayout.HORIZONTAL);
			v.setLayoutParams(listlp);
			// A single shared view can have only one parent, so this adds it to the first row
			// only; later rows stay empty.
			if (mNewLayout != null && mNewLayout.getParent() == null) {
				LinearLayout row = (LinearLayout) v;
				row.addView(mNewLayout);
			}
		} else if (type == TYPE_ITEM_NULL) {
			v = inflater.inflate(R.layout.lesson_listview_item_empty, null);
			v.setClickable(false);
			Logger.log("*********TYPE_ITEM_NULL*********");
		} else if (type == TYPE_ITEM_LINE) {
			v = inflater.inflate(R.layout.lesson_listview_item_divider, null);
			v.setClickable(false);
			Logger.log("*********TYPE_ITEM_LINE*********");
		}
		return v;
	}

	public abstract List<T> getAdapterNotifyData(int position);

	@Override
	public final void bindView(T item, int position, View v) {

		// Only ordinary rows are bound; empty and divider rows keep their inflated content.
		int type = getItemViewType(position);
		if (type == TYPE_ITEM_NORMAL) {
			LinearLayout ll = null;
			// With no shared layout, the recycled row is emptied so the subclass adds fresh
			// children on each bind; with a shared layout, ll stays null and the subclass works on
			// mNewLayout instead.
			if (mNewLayout == null) {
				ll = (LinearLayout) v;
				ll.removeAllViews();
			}
			bindView(item, position, ll, mNewLayout);
		}
	}

	/**
	 * Subclass hook for ordinary rows: ll is the cleared row when no shared layout is set;
	 * otherwise ll is null and v is the shared layout.
	 */
	public abstract void bindView(T item, int position, LinearLayout ll,
								  View v);

	public void setLayoutView(View v) {
		mNewLayout = v;
	}

	/**
	 * Makes the next setViewPlayClickSpan call use the STATE_PLAY drawable and the next tap on a
	 * play span call onPlay.
	 */
	public void setPlayState() {
		stateNow = STATE_PLAY;
	}

	/**
	 * Makes the next tap on a play span call onStop rather than onPlay, and the next drawn icon
	 * use the STATE_STOP drawable.
	 */
	public void setStopState() {
		stateNow = STATE_STOP;
	}

	public interface PlayCallBack {
		void onPlay(String url);

		void onStop(String url);
	}
	public void setCallBack(PlayCallBack callBack) {
		this.mCB = callBack;
	}
	public void setViewPlayClickSpan(TextView viewSpan, String contentInfo) {
		Logger.log("setViewPlayClickSpan===============>");
		String flag = "playImage";
		// The placeholder word is covered entirely by the icon and click spans; the space after it
		// carries no span.
		StringBuffer content = new StringBuffer(flag).append(" ");
		SpannableString spannableString = new SpannableString(content.toString());
		spannableString.setSpan(new ImageSpan(mContext, stateNow, ImageSpan
				.ALIGN_BOTTOM), 0, flag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Clicks reach this span only when the TextView has a link movement method, which
		// setViewSpan sets.
		spannableString.setSpan(new PlayClickSpan(BaseResParseAdapter.this, contentInfo), 0,
				flag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewSpan.append(spannableString);
	}

	public void setViewSpan(final TextView viewSpan, List<LineItemTagObject> objs, String name) {
		for(int i=0; i<objs.size(); i++) {
			int start_extra = 0;//样式起始偏移
			int end_extra = 0;//样式结束位置
			LineItemTagObject obj = objs.get(i);
			String content = obj.getContent();
			// Full-width parentheses are turned into ASCII ones; each is one char, so lengths and
			// offsets are unchanged.
			if (content.contains("（")) {
				content = content.replace("（", "(");
			}
			if (content.contains("）")) {
				content = content.replace("）", ")");
			}
			String contentown = "";
			// The prefix goes only on the first tag object, so a multi-part line reads "name.
			// part1part2" with no separator between parts.
			if (name != null && !TextUtils.isEmpty(name) && i==0) {
				contentown = name+". "+content;
				// Styles start after the "name. " prefix, on the content.
				start_extra = name.length() + 2;
			}else {
				contentown = content;
			}
			// Example: name "3" and content "abc" give "3. abc", start_extra 3 and end_extra 6, so
			// styles cover only "abc".
			end_extra = contentown.length();
			SpannableString spannableString = new SpannableString(contentown);
			// getDeclaredFields lists only this class's own fields, not inherited ones, in no
			// fixed order; each field is matched by name below.
			Field[] fields = obj.getClass().getDeclaredFields();//获取所有属性
			for(int j=0; j<fields.length; j++) {
				String fieldname = fields[j].getName();//获取当前FIELD的名称
				if(fieldname.contains("serialVersionUID") || fieldname == null)
					continue;
				String firstLetter = fieldname.substring(0,1).toUpperCase();//取第一个字母大写
				// Example: field "textsize" gives getter "getTextsize"; a field with no public
				// getter throws NoSuchMethodException, which is caught below so the remaining
				// fields still run.
				String getname = "get" + firstLetter + fieldname.substring(1);//生成get方法名称
				try {
					Method getMethod = obj.getClass().getMethod(getname);//获取get方法
					// A getter returning a non-String value throws ClassCastException here, which
					// is also caught and logged.
					String value = (String) getMethod.invoke(obj);//调用get方法取值
					if (value == null) {
						continue;
					}
					// The widths for "tl", "tr" and "mid" are LinearLayout params, so the TextView
					// is expected to sit in a LinearLayout; "common" leaves the view as it is.
					if (fieldname.equals("name")) {
						if(value.equals("common")) {
						}else if(value.equals("tl")) {
							LayoutParams params = new LayoutParams(AppUtils.dip2px(mContext, 60f), LayoutParams.WRAP_CONTENT);
							viewSpan.setLayoutParams(params);
							viewSpan.setGravity(Gravity.LEFT);
						}else if(value.equals("tr")) {
							LayoutParams params = new LayoutParams(AppUtils.dip2px(mContext, 40f), LayoutParams.WRAP_CONTENT);
							viewSpan.setLayoutParams(params);
							viewSpan.setGravity(Gravity.RIGHT);
						}else if(value.equals("mid")) {
							LayoutParams params = new LayoutParams(AppUtils.dip2px(mContext, 30f), LayoutParams.WRAP_CONTENT);
							viewSpan.setLayoutParams(params);
							viewSpan.setGravity(Gravity.CENTER);
						}else if(value.equals("te")) {
							viewSpan.setGravity(Gravity.RIGHT);
						}
					}else if (fieldname.equals("header")) {
						if (value.equals("true")) {
							// Enlarges only the first character after any prefix to twice its
							// size; empty content makes the range invalid, and setSpan's exception
							// is caught below.
							spannableString.setSpan(new RelativeSizeSpan(2f),0 + start_extra, 1 + start_extra, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else if (value.equals("false")) {
						}
					}else if (fieldname.equals("box")) {
						if (value.equals("true")) {
							// box and subline both add the same underline, from the end of the
							// prefix to the end of the text.
							spannableString.setSpan(new UnderlineSpan(), 0 + start_extra, end_extra, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//添加下划线
						}else if (value.equals("false")) {
						}
					}else if (fieldname.equals("light")) {
						if (value.equals("true")) {

						}else if (value.equals("false")) {
						}
					}else if (fieldname.equals("shadow")) {
						if (value.equals("true")) {
							// Sets the colour of the whole TextView, so it affects text from every
							// tag object, not just this one.
							viewSpan.setTextColor(mContext.getResources().getColor(R.color.light));
						}else if (value.equals("false")) {
						}
					}else if (fieldname.equals("textsize")) {
						// "1" bolds and "2" applies normal style; other values add no span.
						if (value.equals("1")) {//bold
							spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0 + start_extra, end_extra, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
						}
						else if (value.equals("2")) {
							spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0 + start_extra, end_extra, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}else if (fieldname.equals("subline")) {
						if (value.equals("true")) {
							spannableString.setSpan(new UnderlineSpan(), 0 + start_extra, end_extra, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//添加下划线
						}else if (value.equals("false")) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("BaseResParseAdapter","setViewSpan Exception");
				}
			}
			viewSpan.append(spannableString);
		}
		// Makes clickable spans in the text, such as PlayClickSpan, respond to taps.
		viewSpan.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
