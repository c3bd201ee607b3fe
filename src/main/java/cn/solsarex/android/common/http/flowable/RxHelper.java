package cn.solsarex.android.common.http.flowable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxHelper {
    private RxHelper() {
    }

    /** Work on the IO scheduler, results on the main thread. */
    public static <T> FlowableTransformer<T, T> ioMainThread() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
