package app.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.DORLAVIO.biaori.bean.LineWordObject;

/**
 * 句子点击事件
 *
 */
class LineItemClickListener implements AdapterView.OnItemClickListener {
	
	final LineWordView owner;
	
	LineItemClickListener(final LineWordView pView) {
		this.owner = pView;
		
	}
	
	/**
	 * Plays the clicked line's time span. Ignored when there is no player, while browsing, or when
	 * either time string is empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, final int position, long id) {
		if(owner.player == null) {
			return;
		}
		
		if(owner.isBrowsing()) {
			return;
		}
		
		String starttimeStr = ((LineWordObject)owner.lines.get(position)).getStarttime();
		String endtimeStr = ((LineWordObject)owner.lines.get(position)).getEndtime();
		if(starttimeStr == null || TextUtils.isEmpty(starttimeStr) || endtimeStr == null
				|| TextUtils.isEmpty(endtimeStr)) {
			return;
		}
		
		// Range and highlight updates are done under owner.lock so they change together.
		synchronized (owner.lock) {

			float starttimeInt = 0.0f, endtimeInt = 0.0f;
			Logger.debug("setOnItemClickListener starttimeStr:" + starttimeStr);
			Logger.debug("setOnItemClickListener endtimeStr:" + endtimeStr);
			if(!TextUtils.isEmpty(starttimeStr)) {
				starttimeInt = AppUtils.parseTime(starttimeStr);
			}
			if(!TextUtils.isEmpty(endtimeStr)) {
				// An end time containing "end" means play to the end of the media, taken from the
				// player's duration.
				if(endtimeStr.contains("end")) {
					endtimeInt = owner.player.getDuration();
				} else {
					endtimeInt = AppUtils.parseTime(endtimeStr);
				}
			}
			Logger.debug("setOnItemClickListener starttimeInt:" +starttimeInt);
			Logger.debug("setOnItemClickListener endtimeInt:" +endtimeInt);
			
			// Skips zero-length or reversed spans, e.g. start 3.5 and end 3.5.
			if(endtimeInt <= starttimeInt) {
				return;
			}
			
			// Clicking the line already playing with a range set does nothing, so playback is not
			// restarted.
			if(owner.currentIndex!=position || owner.getPlayRange() == null)
			{
				owner.setLineState(owner.currentIndex, LineWordView.LineState.NOMAL);
				// Times are seconds; the range is given in milliseconds, e.g. 1.25 becomes 1250.
				owner.setPlayRange(position, (int)(starttimeInt * 1000), (int)(endtimeInt * 1000));//设置播放范围
				owner.currentIndex = position;
				owner.setLineState(position,LineWordView.LineState.LIGHT);	//点亮新的句子
			}
		}
	}
}
