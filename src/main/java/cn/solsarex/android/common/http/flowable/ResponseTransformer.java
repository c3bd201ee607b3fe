package cn.solsarex.android.common.http.flowable;

import cn.solsarex.android.common.http.entity.IResponse;
import cn.solsarex.android.common.http.exception.HttpException;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;

/**
 * Unwraps the envelope: a success code passes the data on (or completes without a value when
 * there is no data, as RxJava carries no null); any other code becomes an HttpException with the
 * envelope's code, message and data.
 */
public class ResponseTransformer {
    private ResponseTransformer() {
    }

    public static <T> FlowableTransformer<IResponse<T>, T> transform() {
        return upstream -> upstream.flatMap(response -> {
            Integer code = response.getCode();
            if (code != null && code == IResponse.SUCCESS) {
                T data = response.getData();
                return data == null ? Flowable.<T>empty() : Flowable.just(data);
            }
            return Flowable.<T>error(new HttpException(code, response.getMsg(), response.getData()));
        });
    }
}
