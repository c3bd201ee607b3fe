package cn.solsarex.android.common.ui.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A ListFragment whose pages end with onPageComplete(); getColorSchemeResources() gives the colours
 * of the refresh indicator.
 */
public abstract class PullToRefreshFragment<A extends BaseQuickAdapter<T, ?>, T> extends ListFragment<A, T> {

    /** Ends the loading state of a page, whether it succeeded or failed. */
    public void onPageComplete() {
    }

    protected int[] getColorSchemeResources() {
        return new int[]{android.R.color.holo_blue_light};
    }
}
