package cn.solsarex.android.common.http.exception;

/**
 * An answer whose envelope code is not a success: the code, message and data of that envelope.
 */
public class HttpException extends RuntimeException {
    private final Integer code;
    private final Object data;

    public HttpException(Integer code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }

    public Object getData() {
        return data;
    }
}
