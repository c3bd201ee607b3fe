package cn.solsarex.android.common.mvp;

/**
 * A page that shows the state of its loading: HttpObserver.showPageView() hands it the hints.
 */
public interface IPageView {
    void onPageLoading();

    void onPageSuccess();

    void onPageError(String msg);
}
