package cn.solsarex.android.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.solsarex.android.common.R;
import cn.solsarex.android.common.entity.BaseListData;
import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.common.ui.ListHelper;

/**
 * A fragment around one list, as ListActivity: the RecyclerView with id recycler_view in the
 * layout of onCreateContentResId() (base_layout_list by default) shows the adapter of
 * onCreateAdapter(), built on the list field; onInit runs once the view is made, then
 * onLoad(false) when isAutoLoad(); onLoadSuccess replaces or appends pages and pages on through
 * the adapter's LoadMoreModule.
 */
public abstract class ListFragment<A extends BaseQuickAdapter<T, ?>, T> extends BaseFragment
        implements IPageView {
    /** The items shown; the adapter is built on this list. */
    protected List<T> list = new ArrayList<>();
    /** The last page loaded. */
    protected BaseListData<T> listData = ListHelper.emptyPage();
    protected RecyclerView recyclerView;
    /** Set once a page has arrived. */
    protected boolean isLoadComplete;
    private A adapter;
    private ListHelper<T> helper;

    protected abstract A onCreateAdapter();

    protected abstract void onInit(View view, Bundle savedInstanceState);

    protected abstract void onLoad(boolean isLoadMore);

    protected int onCreateContentResId() {
        return R.layout.base_layout_list;
    }

    protected boolean isAutoLoad() {
        return true;
    }

    /** The adapter of onCreateAdapter(), made at first use and then kept. */
    public A getAdapter() {
        if (adapter == null) {
            adapter = onCreateAdapter();
            helper = new ListHelper<>(adapter, list);
            adapter.setOnItemClickListener(this::onItemClick);
            adapter.setOnItemChildClickListener(this::onItemChildClick);
            helper.setOnLoadMore(() -> onLoad(true));
        }
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(onCreateContentResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        onInit(view, savedInstanceState);
        recyclerView.setAdapter(getAdapter());
        if (isAutoLoad()) {
            onLoad(false);
        }
    }

    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }

    public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }

    /** Loads again from the first page. */
    public void refresh() {
        onLoad(false);
    }

    /**
     * Shows the page: replaced or appended by its start; paging ends when no page follows.
     * (Generic so that Kotlin, given an argument of inferred type, prefers the List overload.)
     */
    public <D extends BaseListData<T>> void onLoadSuccess(D data) {
        getAdapter();
        if (data != null) {
            listData = data;
        }
        helper.onPage(data);
        isLoadComplete = true;
    }

    /** Shows the whole list at once, without paging. */
    public void onLoadSuccess(List<T> data) {
        getAdapter();
        helper.onWholeList(data);
        isLoadComplete = true;
    }

    /** Shows the empty view while the list has no items. */
    public void showListEmpty() {
        getAdapter();
        helper.showListEmpty(null);
    }

    @Override
    public void onPageLoading() {
    }

    @Override
    public void onPageSuccess() {
    }

    @Override
    public void onPageError(String msg) {
        getAdapter();
        helper.onError(msg);
    }
}
