/*
 * Builds list rows for lesson lines. Line type "1" is a text row, "2" an empty spacer and "3" a
 * divider. Text rows with word type "1" or "2" show aside blocks, and other text rows show a
 * speaker, a sentence and a translation. Display mode, text size and focus index are kept in
 * fields and read by getView on each call. Only setDisplayMode triggers a redraw. The fields from
 * currentLine to content are scratch state overwritten for each row.
 */
package app.download;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineAppsObject;
import com.DORLAVIO.biaori.bean.LineItemTagObject;

import java.util.ArrayList;

public class LessonAppsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<LineAppsObject> lines;
	private LineAppsObject currentLine;
	private ArrayList<LineItemTagObject> lineItems;
	private LineItemTagObject currentItem;
	private String lineType;
	private String wordType;
	private String translation;
	private int displayMode=1; //1:只显示原文 2:只显示译文 3:全部显示
	private BaseFragment listener; 

	/**
	 * -1 keeps the layout's sizes. Otherwise the aside views are drawn 2 units smaller: with
	 * textSize 16, the asides use 14 and the rest use 16.
	 */
	private int textSize=-1;

	private String tagName;
	private String header;
	private String content;

	/**
	 * -1 matches no position, so no row is highlighted.
	 */
	private int focusIndex=-1;

	public LessonAppsAdapter(Context context, ArrayList<LineAppsObject> lines) {	
		this.context=context;
		this.lines = lines;
		inflater = LayoutInflater.from(this.context);			
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		currentLine = lines.get(position);
		lineType=currentLine.getLinetype();
		wordType=currentLine.getWordType();
		lineItems=currentLine.getLineItemList();
		// toString() is called on the translation object, so a null translation throws here.
		translation=currentLine.getTrans().toString();

		// A new row is inflated on every call and convertView is not reused. Because of this, no
		// visibility, color or appended text carries over from an earlier row.
		convertView = inflater.inflate(R.layout.lesson_listview_apps_dialogue, null);
		TextView aside_header = (TextView) convertView.findViewById(R.id.txt_apps_aside_header);
		TextView aside = (TextView) convertView.findViewById(R.id.txt_apps_aside);
		TextView person = (TextView) convertView.findViewById(R.id.txt_apps_person);
		TextView sentence = (TextView) convertView.findViewById(R.id.txt_apps_content);
		TextView trans = (TextView) convertView.findViewById(R.id.txt_apps_trans);

		if(textSize!=-1){
			aside_header.setTextSize(textSize-2);
			aside.setTextSize(textSize-2);
			person.setTextSize(textSize);
			sentence.setTextSize(textSize);	
			trans.setTextSize(textSize);	
		}

		boolean hasImage=false;
		if(lineType.equals("1")){	
			if(wordType.equals("1")||wordType.equals("2")){
				aside_header.setVisibility(View.VISIBLE);
				aside.setVisibility(View.VISIBLE);
				person.setVisibility(View.GONE);
				sentence.setVisibility(View.GONE);
				trans.setVisibility(View.GONE);
				for(int i=0;i<lineItems.size();i++){
					currentItem=lineItems.get(i);
					tagName = currentItem.getName();
					header = currentItem.getHeader();
					content = currentItem.getContent();
					String img=currentItem.getImg();
					if(img!=null&&!TextUtils.isEmpty(img))
						hasImage=true;

					// Every item's content is appended to the single aside TextView, so all items
					// of the line show as one run of text.
					SpannableString ss=new SpannableString(content);  
					// For a header item, the first character is scaled 1.7x and the rest 1.3x, all
					// in black. For "Hello", "H" is 1.7x and "ello" is 1.3x.
					if(header!=null&&header.equals("true")){
						ss.setSpan(new RelativeSizeSpan(1.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						ss.setSpan(new RelativeSizeSpan(1.3f), 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   									
					}
					aside.append(ss);            

				}

			}else{
				aside_header.setVisibility(View.GONE);
				aside.setVisibility(View.GONE);
				person.setVisibility(View.GONE);
				sentence.setVisibility(View.GONE);
				trans.setVisibility(View.GONE);
				// All three views start hidden and are shown only by matching items. If several
				// items share a name, the last one's content wins because setText overwrites.
				for(int i=0;i<lineItems.size();i++){
					LineItemTagObject item=lineItems.get(i);
					String name = item.getName();
					String img=item.getImg();
					if(img!=null&&!TextUtils.isEmpty(img))
						hasImage=true;

					if(name!=null&&name.equals("tr")){
						content = item.getContent();
						person.setText(content);
						person.setVisibility(View.VISIBLE);
					}
					if(name!=null&&name.equals("common")){
						content = item.getContent();
						sentence.setText(content);
						trans.setText(translation);
						sentence.setVisibility(View.VISIBLE);
						trans.setVisibility(View.VISIBLE);
					}
				}

				if(focusIndex==position){
					person.setTextColor(context.getResources().getColor(R.color.tone_onfocus));
					sentence.setTextColor(context.getResources().getColor(R.color.tone_onfocus));
					trans.setTextColor(context.getResources().getColor(R.color.tone_onfocus));
				}
				else{
					person.setTextColor(context.getResources().getColor(R.color.gray));
					sentence.setTextColor(context.getResources().getColor(R.color.gray));
					// In mode 2 the translation is the only visible text, so it gets the primary
					// gray. In modes 1 and 3 it is secondary and gets the weaker gray.
					if(displayMode==2)
						trans.setTextColor(context.getResources().getColor(R.color.gray));
					else
						trans.setTextColor(context.getResources().getColor(R.color.weak_gray));
				}

				// Applied after the item loop, so the mode overrides the visibility the items set.
				// Mode 3 shows the sentence and translation even when no "common" item was found.
				if(displayMode==1){
					trans.setVisibility(View.GONE);
				}else if(displayMode==2) {
					sentence.setVisibility(View.GONE);
				}else if(displayMode==3){
					trans.setVisibility(View.VISIBLE);
					sentence.setVisibility(View.VISIBLE);
				}
			}				
			// The line type is set as a tag only on type "1" rows.
			convertView.setTag(lineType);
			// If any item had an image, the fully built row is discarded and an empty LinearLayout
			// takes its place.
			if(hasImage)
				return new LinearLayout(context);
			else
				return convertView;
		}else if(lineType.equals("2")){
			return inflater.inflate(R.layout.lesson_listview_item_empty, null);
		}else if(lineType.equals("3")){			
			return inflater.inflate(R.layout.lesson_listview_item_divider, null);
		}
		return null;

	}
	/**
	 * Redraws at once, because every row reads displayMode when it is rebuilt.
	 */
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
		this.notifyDataSetChanged();
	}

	/**
	 * Unlike setDisplayMode, this does not call notifyDataSetChanged, so rows change only when the
	 * list next redraws. The same holds for setFocusIndex.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public void setFocusIndex(int focusIndex) {
		this.focusIndex = focusIndex;
	}
}
