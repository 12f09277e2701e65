package app.download;

import com.DORLAVIO.biaori.bean.ToneInfo;

import java.util.List;

public class ToneInfoPagerAdapter extends FragmentPageAdapter {
    private final List<ToneInfo> toneInfos;
    private final int baseIndex;

    public ToneInfoPagerAdapter(PageFragmentManager fm, List<ToneInfo> toneInfos, int baseIndex) {
        super(fm);
        this.toneInfos = toneInfos;
        this.baseIndex = baseIndex;
    }


    /**
     * Position indexes straight into toneInfos, so it must stay below getCount(). Every page gets
     * the same baseIndex.
     */
    @Override
    public BaseFragment getItem(int position) {
        //设置position,让fragment知道自己处于ViewPager中的某个位置。
        BaseFragment fragment = ToneLearnFragment.newInstance(toneInfos.get(position), baseIndex, position);
        return fragment;
    }

    @Override
    public int getCount() {
        return toneInfos.size();
    }
}
