package cn.solsarex.android.common.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.solsarex.android.common.R;

/**
 * A ListFragment whose pages end with onPageComplete(); getColorSchemeResources() gives the colours
 * of the refresh indicator. Where the layout has a SwipeRefreshLayout swipe_refresh_layout, a pull
 * on it loads the first page again.
 */
public abstract class PullToRefreshFragment<A extends BaseQuickAdapter<T, ?>, T> extends ListFragment<A, T> {
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(getColorSchemeResources());
            refreshLayout.setOnRefreshListener(this::refresh);
        }
    }

    /** Ends the loading state of a page, whether it succeeded or failed. */
    public void onPageComplete() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    protected int[] getColorSchemeResources() {
        return new int[]{android.R.color.holo_blue_light};
    }
}
