package cn.solsarex.android.common.http.entity;

/**
 * The server's envelope around every answer: a code (200 means success), a message and the data.
 */
public interface IResponse<T> {
    int SUCCESS = 200;

    Integer getCode();

    String getMsg();

    T getData();
}
