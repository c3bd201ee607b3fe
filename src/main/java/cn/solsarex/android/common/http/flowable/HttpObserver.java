package cn.solsarex.android.common.http.flowable;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.reactivestreams.Subscription;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import cn.solsarex.android.common.http.exception.HttpException;
import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.common.ui.view.LoadingDialog;
import cn.solsarex.android.common.util.ToastUtils;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import okhttp3.ResponseBody;

/**
 * Subscriber of one request. onSucceed gets the value, or null when the source completes without
 * one; an envelope error code (HttpException) and an HTTP error status (retrofit2.HttpException)
 * reach onApiException with their code and message; any other failure reaches onFailed.
 * onBefore runs at subscription, onFinish after the end either way.
 */
public abstract class HttpObserver<T> implements FlowableSubscriber<T> {
    private LoadingDialog loadingDialog;
    private Context dialogContext;
    private IPageView pageView;
    private boolean received;

    public HttpObserver() {
    }

    protected abstract void onSucceed(T t);

    /** Toasts the message when showToast(). */
    public void onApiException(Context context, Integer code, String msg, T data) {
        if (showToast()) {
            ToastUtils.show(msg);
        }
    }

    /** Toasts the message when showToast(). */
    public void onFailed(Throwable e, String msg) {
        if (showToast()) {
            ToastUtils.show(msg);
        }
    }

    public void onBefore() {
    }

    public void onFinish() {
    }

    public boolean showToast() {
        return true;
    }

    /** A context to show a LoadingDialog in while the request runs; null shows none. */
    public Context showProgressDialog() {
        return null;
    }

    /** A page to tell about loading, success and error; null tells none. */
    public IPageView showPageView() {
        return null;
    }

    @Override
    public void onSubscribe(Subscription s) {
        onBefore();
        dialogContext = showProgressDialog();
        if (dialogContext != null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.initDialog(dialogContext);
            loadingDialog.show();
        }
        pageView = showPageView();
        if (pageView != null) {
            pageView.onPageLoading();
        }
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        received = true;
        closeDialog();
        onSucceed(t);
        if (pageView != null) {
            pageView.onPageSuccess();
        }
    }

    @Override
    public void onComplete() {
        if (!received) {
            // Completed without a value: the envelope had no data.
            onNext(null);
        }
        closeDialog();
        onFinish();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onError(Throwable e) {
        closeDialog();
        // The page's context when it showed a dialog, else none.
        Context context = dialogContext;
        String msg;
        if (e instanceof HttpException) {
            HttpException ex = (HttpException) e;
            msg = ex.getMsg();
            onApiException(context, ex.getCode(), msg, (T) ex.getData());
        } else if (e instanceof retrofit2.HttpException) {
            retrofit2.HttpException ex = (retrofit2.HttpException) e;
            msg = envelopeMsg(ex);
            if (TextUtils.isEmpty(msg)) {
                msg = ex.code() + " " + ex.message();
            }
            onApiException(context, ex.code(), msg, null);
        } else {
            msg = failureMsg(e);
            onFailed(e, msg);
        }
        if (pageView != null) {
            pageView.onPageError(msg);
        }
        onFinish();
    }

    private void closeDialog() {
        if (loadingDialog != null) {
            loadingDialog.close();
            loadingDialog = null;
        }
    }

    /** The msg of an error body that is an envelope, else null. Retrofit buffers error bodies. */
    private static String envelopeMsg(retrofit2.HttpException e) {
        try {
            if (e.response() == null) {
                return null;
            }
            ResponseBody body = e.response().errorBody();
            if (body == null) {
                return null;
            }
            JsonElement json = JsonParser.parseString(body.string());
            if (json.isJsonObject()) {
                JsonObject o = json.getAsJsonObject();
                if (o.has("msg") && o.get("msg").isJsonPrimitive()) {
                    return o.get("msg").getAsString();
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // not an envelope
        }
        return null;
    }

    private static String failureMsg(Throwable e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时";
        }
        if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
