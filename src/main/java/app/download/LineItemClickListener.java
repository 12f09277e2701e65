/*
 * Turns a tap on a row into playback of that line's span. For the fragment target it reads the
 * row's start and end strings, parses them with AppUtils.parseTime (an end containing "end" means
 * the player's duration), and, if the span is not empty, unlights the old row, seeks over the span
 * in thousandths and lights the tapped one. Each constructor sets one target and nulls the other;
 * a non-null owner sends taps to onLineClick, which applies the same steps to LineWordView.
 */
package app.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.DORLAVIO.biaori.bean.LineAppsObject;
import com.DORLAVIO.biaori.bean.LineWordObject;

/**
 * 句子点击事件: plays the tapped line's span of the page's audio and lights the line, on the use
 * page (LessonAppsFragment) or on a page of timed lines (LineWordView).
 */
class LineItemClickListener implements AdapterView.OnItemClickListener {
     final LessonAppsFragment fragment;
     final LineWordView owner;

     LineItemClickListener(LessonAppsFragment fragment) {
        this.fragment = fragment;
        this.owner = null;
    }

     LineItemClickListener(final LineWordView owner) {
        this.fragment = null;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner != null) {
            onLineClick(position);
            return;
        }
        float start;
        // Without a player there is nothing to seek.
        if (fragment.player == null)
            return;

        LineAppsObject lineObject = this.fragment.lineApps.get(position);
        String startStr = fragment.lineApps.get(position).getStartTime();
        String endStr = fragment.lineApps.get(position).getEndTime();

        float end = 0;
        if (startStr == null || TextUtils.isEmpty(startStr) || endStr == null || TextUtils.isEmpty(endStr))
            return;

        if (startStr == null || TextUtils.isEmpty(startStr)) start = 0;
        else start = AppUtils.parseTime(startStr);

        if (endStr != null && !TextUtils.isEmpty(endStr)) {
            if (endStr.contains("end")) end = fragment.player.getDuration();
            else end = AppUtils.parseTime(endStr);
        }
        // An empty or reversed span is ignored, e.g. start 6 and end 6.
        if (end <= start)
            return;

        Logger.log("setOnItemClickListener starttimeInt:" + start);
        Logger.log("setOnItemClickListener endtimeInt:" + end);
        // The lock keeps highlightedIndex and the highlight in step when clicks race each other.
        synchronized(fragment.lock) {
            // Tapping the row already lit does nothing while a play mode is set; with no play mode
            // the same row plays again.
            if(fragment.highlightedIndex != position || fragment.getPlayMode() == null) {
                // When highlightedIndex is -1 this call is skipped by applyHighlight's visible-row
                // check.
                LessonAppsFragment.highlightLine(fragment, fragment.highlightedIndex, LessonAppsFragment.HighlightMode.NOMAL);
                // Times are multiplied by 1000 and truncated: a start of 2.5 becomes 2500.
                fragment.seekTo(position, (int) (start * 1000), (int) (end * 1000));
                fragment.highlightedIndex = position;
                LessonAppsFragment.highlightLine(fragment, fragment.highlightedIndex, LessonAppsFragment.HighlightMode.LIGHT);
            }
        }
    }

	/**
	 * Plays the clicked line's time span. Ignored when there is no player, during dictation, or when
	 * either time string is empty.
	 */
	private void onLineClick(final int position) {
		if(owner.player == null) {
			return;
		}
		
		if(owner.isListening()) {
			return;
		}
		
		String starttimeStr = ((LineWordObject)owner.lines.get(position)).getStarttime();
		String endtimeStr = ((LineWordObject)owner.lines.get(position)).getEndtime();
		if(starttimeStr == null || TextUtils.isEmpty(starttimeStr) || endtimeStr == null
				|| TextUtils.isEmpty(endtimeStr)) {
			return;
		}
		
		// owner.lock keeps the unlight, seek and relight of currentIndex together, as
		// fragment.lock does above.
		synchronized (owner.lock) {

			float starttimeInt = 0.0f, endtimeInt = 0.0f;
			Logger.debug("setOnItemClickListener starttimeStr:" + starttimeStr);
			Logger.debug("setOnItemClickListener endtimeStr:" + endtimeStr);
			if(!TextUtils.isEmpty(starttimeStr)) {
				starttimeInt = AppUtils.parseTime(starttimeStr);
			}
			if(!TextUtils.isEmpty(endtimeStr)) {
				if(endtimeStr.contains("end")) {
					endtimeInt = owner.player.getDuration();
				} else {
					endtimeInt = AppUtils.parseTime(endtimeStr);
				}
			}
			Logger.debug("setOnItemClickListener starttimeInt:" +starttimeInt);
			Logger.debug("setOnItemClickListener endtimeInt:" +endtimeInt);
			
			if(endtimeInt <= starttimeInt) {
				return;
			}
			
			// Same rule as the fragment path, keyed on owner.currentIndex.
			if(owner.currentIndex!=position || owner.getPlayMode() == null)
			{
				owner.setLineState(owner.currentIndex, LessonAppsFragment.HighlightMode.NOMAL);
				owner.seekTo(position, (int)(starttimeInt * 1000), (int)(endtimeInt * 1000));//设置播放范围
				owner.currentIndex = position;
				owner.setLineState(position,LessonAppsFragment.HighlightMode.LIGHT);	//点亮新的句子
			}
		}
	}
}
