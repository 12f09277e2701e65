package app.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.DORLAVIO.biaori.bean.LineAppsObject;

class LineItemClickListener implements AdapterView.OnItemClickListener {
     final LessonAppsFragment fragment;

     LineItemClickListener(LessonAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        float start;
        // Clicks do nothing until a player exists.
        if (fragment.player == null)
            return;

        LineAppsObject lineObject = this.fragment.lineApps.get(position);
        String startStr = fragment.lineApps.get(position).getStartTime();
        String endStr = fragment.lineApps.get(position).getEndTime();

        float end = 0;
        // Rows with a missing start or end time cannot be played, so the null checks below never
        // see missing values.
        if (startStr == null || TextUtils.isEmpty(startStr) || endStr == null || TextUtils.isEmpty(endStr))
            return;

        if (startStr == null || TextUtils.isEmpty(startStr)) start = 0;
        else start = AppUtils.parseTime(startStr);

        if (endStr != null && !TextUtils.isEmpty(endStr)) {
            // "end" means play until the player's full duration.
            if (endStr.contains("end")) end = fragment.player.getDuration();
            else end = AppUtils.parseTime(endStr);
        }
        // Empty or reversed ranges are ignored.
        if (end <= start)
            return;

        Logger.log("setOnItemClickListener starttimeInt:" + start);
        Logger.log("setOnItemClickListener endtimeInt:" + end);
        // The lock keeps currentIndex3 and the highlight in step when clicks race each other.
        synchronized(fragment.lock) {
            // Clicking the row already playing does nothing, unless no play mode is set.
            if(fragment.currentIndex3 != position || fragment.getPlayMode() == null) {
                LessonAppsFragment.highlightLine(fragment, fragment.currentIndex3, LessonAppsFragment.HighlightMode.NOMAL);
                // Times are turned from seconds into milliseconds for seekTo, e.g. 1.5 s becomes
                // 1500.
                fragment.seekTo(position, (int) (start * 1000), (int) (end * 1000));
                fragment.currentIndex3 = position;
                LessonAppsFragment.highlightLine(fragment, fragment.currentIndex3, LessonAppsFragment.HighlightMode.LIGHT);
            }
        }
    }
}
