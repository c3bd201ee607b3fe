package com.solsarex.smart_platform.entity

import cn.solsarex.android.common.http.entity.IResponse

/**
 * The server's envelope around every answer: {"code":200,"msg":"...","data":...}. Code 200 means
 * success; ResponseTransformer unwraps it.
 */
class ResponseData<T> : IResponse<T> {
    @JvmField
    var code: Int? = null
    @JvmField
    var msg: String? = null
    @JvmField
    var data: T? = null

    override fun getCode(): Int? = code

    override fun getMsg(): String? = msg

    override fun getData(): T? = data
}
