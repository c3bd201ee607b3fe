package cn.solsarex.android.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list: its items (getList_()), where it starts in the whole list (getPageStart())
 * and whether another page may follow (isPageNext()); total is the server's count of all items,
 * when it gives one.
 */
public abstract class BaseListData<T> implements Serializable {
    private Integer total;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /** The total, or -1 when the server gave none. */
    public Integer getTotalCount() {
        return total == null ? -1 : total;
    }

    /** The offset of this page's first item in the whole list. */
    public Integer getPageStart() {
        return 0;
    }

    /** Whether another page may follow this one. */
    public Boolean isPageNext() {
        return false;
    }

    public abstract List<T> getList_();

    /**
     * The offset to load from: 0 for a fresh load, else the offset just after this page.
     */
    public int getPageStart(boolean isLoadMore) {
        if (!isLoadMore) {
            return 0;
        }
        Integer start = getPageStart();
        List<T> items = getList_();
        return (start == null ? 0 : start) + (items == null ? 0 : items.size());
    }
}
