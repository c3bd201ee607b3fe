package cn.solsarex.android.common.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.solsarex.android.common.R;
import cn.solsarex.android.common.entity.BaseListData;

/**
 * The list logic that ListActivity and ListFragment share: pages into the list, paging through
 * the adapter's LoadMoreModule (when it has one), the empty view.
 */
public class ListHelper<T> {
    private final BaseQuickAdapter<T, ?> adapter;
    private final List<T> list;
    private TextView emptyText;

    public ListHelper(BaseQuickAdapter<T, ?> adapter, List<T> list) {
        this.adapter = adapter;
        this.list = list;
    }

    /** A page with no items, starting at 0: the state before the first load. */
    public static <T> BaseListData<T> emptyPage() {
        return new BaseListData<T>() {
            @Override
            public List<T> getList_() {
                return Collections.emptyList();
            }
        };
    }

    private BaseLoadMoreModule loadMore() {
        return adapter instanceof LoadMoreModule ? adapter.getLoadMoreModule() : null;
    }

    public void setOnLoadMore(Runnable onLoadMore) {
        BaseLoadMoreModule lm = loadMore();
        if (lm != null) {
            lm.setOnLoadMoreListener(onLoadMore::run);
        }
    }

    /** A page starting at 0 replaces the list, a later one is appended. */
    public void onPage(BaseListData<T> data) {
        if (data != null) {
            Integer start = data.getPageStart();
            if (start == null || start == 0) {
                list.clear();
            }
            List<T> items = data.getList_();
            if (items != null) {
                list.addAll(items);
            }
        }
        changed();
        showListEmpty(null);
        BaseLoadMoreModule lm = loadMore();
        if (lm != null) {
            lm.setEnableLoadMore(true);
            if (data != null && hasNext(data)) {
                lm.loadMoreComplete();
            } else {
                lm.loadMoreEnd();
            }
        }
    }

    /** Another page follows while the page says so and the total (when known) is not reached. */
    private boolean hasNext(BaseListData<T> data) {
        Boolean next = data.isPageNext();
        if (next == null || !next) {
            return false;
        }
        Integer total = data.getTotalCount();
        return total == null || total < 0 || total > list.size();
    }

    /** The whole list at once: replaces the items and turns paging off. */
    public void onWholeList(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        changed();
        showListEmpty(null);
        BaseLoadMoreModule lm = loadMore();
        if (lm != null) {
            lm.setEnableLoadMore(false);
        }
    }

    private void changed() {
        if (adapter.getData() != list) {
            // An adapter built on another list gets a copy of this one.
            adapter.setList(new ArrayList<>(list));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the empty view (with msg, or the default text) while the list is empty. */
    public void showListEmpty(String msg) {
        RecyclerView rv = adapter.getRecyclerViewOrNull();
        if (rv == null) {
            return;
        }
        if (emptyText == null) {
            View view = LayoutInflater.from(rv.getContext()).inflate(R.layout.base_view_list_empty, rv, false);
            emptyText = view.findViewById(R.id.base_empty_text);
            adapter.setHeaderWithEmptyEnable(true);
            adapter.setFooterWithEmptyEnable(true);
            adapter.setEmptyView(view);
        }
        emptyText.setText(TextUtils.isEmpty(msg) ? rv.getContext().getString(R.string.base_list_empty) : msg);
    }

    /** A failed load: a failed next page can be retried from the list's end; an empty list says why. */
    public void onError(String msg) {
        BaseLoadMoreModule lm = loadMore();
        if (lm != null && lm.isLoading()) {
            lm.loadMoreFail();
        }
        if (list.isEmpty()) {
            showListEmpty(msg);
        }
    }
}
