/*
 * Runs ResponseData envelopes through ResponseTransformer.transform into a recording HttpObserver,
 * then checks which callbacks fired. Code 200 reaches onSucceed with the data, even when the data
 * is null. Any other code reaches onApiException with that code and message. An HTTP error whose
 * body is an envelope is read the same way instead of going to onFailed.
 */
package cn.solsarex.android.common

import android.content.Context
import cn.solsarex.android.common.http.flowable.HttpObserver
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import com.solsarex.smart_platform.entity.ResponseData
import io.reactivex.rxjava3.core.Flowable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

/**
 * The envelope {"code":..,"msg":..,"data":..} through ResponseTransformer into the base
 * HttpObserver. (The app's utils/HttpObserver sits on it but needs the login screen, not built
 * yet.)
 */
class ResponseTransformerTest {

    /**
     * Records each callback instead of acting on it, so the tests can assert which path a response
     * took and how often.
     */
    private class Recorder<T> : HttpObserver<T>() {
        val succeeded = mutableListOf<T?>()
        var apiCode: Int? = null
        var apiMsg: String? = null
        var failed: Throwable? = null
        /**
         * Counts onFinish calls, to check that it runs exactly once.
         */
        var finished = 0

        override fun onSucceed(t: T?) {
            succeeded.add(t)
        }

        override fun onApiException(context: Context?, code: Int?, msg: String?, data: T?) {
            apiCode = code
            apiMsg = msg
        }

        override fun onFailed(e: Throwable?, msg: String?) {
            failed = e
        }

        override fun onFinish() {
            finished++
        }
    }

    /**
     * Builds the envelope the backend would send.
     */
    private fun <T> envelope(code: Int, msg: String?, data: T?) = ResponseData<T>().apply {
        this.code = code
        this.msg = msg
        this.data = data
    }

    @Test
    fun successPassesTheDataOn() {
        val r = Recorder<List<String>>()
        Flowable.just(envelope(200, "ok", listOf("a", "b")))
            .compose(ResponseTransformer.transform())
            .subscribe(r)
        // succeeded holds one entry per onSucceed, here the data list itself, hence the nested
        // list.
        assertEquals(listOf(listOf("a", "b")), r.succeeded)
        assertNull(r.apiCode)
        assertEquals(1, r.finished)
    }

    @Test
    fun successWithoutDataSucceedsOnceWithNull() {
        val r = Recorder<Any>()
        Flowable.just(envelope<Any>(200, "ok", null))
            .compose(ResponseTransformer.transform<Any>())
            .subscribe(r)
        // Missing data still gives exactly one onSucceed, with null.
        assertEquals(listOf<Any?>(null), r.succeeded)
        assertEquals(1, r.finished)
    }

    @Test
    fun errorCodesAndHttpErrorsReachOnApiException() {
        val r = Recorder<String>()
        Flowable.just(envelope<String>(409, "请先上班", null))
            .compose(ResponseTransformer.transform())
            .subscribe(r)
        // An error code must not reach onSucceed.
        assertTrue(r.succeeded.isEmpty())
        assertEquals(409, r.apiCode)
        assertEquals("请先上班", r.apiMsg)

        // An HTTP 401 whose body is an envelope gives its code and the envelope's message.
        val body = ResponseBody.create(MediaType.parse("application/json"), """{"code":401,"msg":"token expired"}""")
        val r401 = Recorder<String>()
        // Simulates Retrofit failing the stream with a 401 response that carries an envelope body.
        Flowable.error<ResponseData<String>>(retrofit2.HttpException(Response.error<Any>(401, body)))
            .compose(ResponseTransformer.transform())
            .subscribe(r401)
        assertEquals(401, r401.apiCode)
        assertEquals("token expired", r401.apiMsg)
        // The parsed envelope goes to onApiException only, not to onFailed.
        assertNull(r401.failed)
    }
}
