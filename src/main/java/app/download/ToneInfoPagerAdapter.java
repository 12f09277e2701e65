/*
 * Supplies one ToneLearnFragment per ToneInfo to a ViewPager, passing each page its ToneInfo, the
 * shared baseIndex and its own position. Pages that leave the pager are removed from the
 * FragmentManager rather than kept for reuse.
 */
package app.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.DORLAVIO.biaori.bean.ToneInfo;

import java.util.List;

public class ToneInfoPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fm;
    private final List<ToneInfo> toneInfos;
    private final int baseIndex;

    public ToneInfoPagerAdapter(FragmentManager fm, List<ToneInfo> toneInfos, int baseIndex) {
        super(fm);
        this.fm = fm;
        this.toneInfos = toneInfos;
        this.baseIndex = baseIndex;
    }


    @Override
    public BaseFragment getItem(int position) {
        //设置position,让fragment知道自己处于ViewPager中的某个位置。
        return ToneLearnFragment.newInstance(toneInfos.get(position), baseIndex, position);
    }

    @Override
    public int getCount() {
        // The page count is the list's current size; the list is stored as given, not copied.
        return toneInfos.size();
    }

    /** Drops the page's fragment, so that the pager of another script makes its own. */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // commitAllowingStateLoss lets the removal run even after the host has saved its state, at
        // the cost of that change not being restored.
        fm.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
    }
}
