/*
 * Reports whether a notice was sent to TribunaAddNoticeListener, judging only by the HTTP status;
 * the ResponseSendNotice body is never read. Cancelled calls get no callback from either method,
 * though both methods write a Crashlytics line first.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaAddNoticeListener
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseSendNotice
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetNoticaCallback(private val listener: TribunaAddNoticeListener) :
    Callback<ResponseSendNotice> {
    override fun onResponse(
        call: Call<ResponseSendNotice>,
        response: Response<ResponseSendNotice>
    ) {
        FirebaseCrashlytics.getInstance().log("setNotica OK: ")
        if (!call.isCanceled) {
            // The reply's body is not read. A 2xx response reaches addNoticeOK with a new empty
            // ResponseComment; any other reports the server's text, else "-".
            if (response.isSuccessful) listener.addNoticeOK(ResponseComment())
            else listener.addNoticeKO(response.errorBody()?.string() ?: "-")
        }
    }

    override fun onFailure(call: Call<ResponseSendNotice>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("setNotica KO: " + t.localizedMessage)
        if (!call.isCanceled) {
            // The throwable's localized message is passed as is, so the listener may receive null
            // when the throwable has no message.
            listener.addNoticeKO(t.localizedMessage)
        }
    }
}
