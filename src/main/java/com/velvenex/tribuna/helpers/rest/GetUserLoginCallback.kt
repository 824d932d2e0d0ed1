/*
 * Delivers the outcome of a user-login request to TribunaAddUserListener. loginUserOK receives the
 * whole ResponseComment only when its status is "OK". Every other outcome becomes loginUserKO with
 * error-body text, the throwable's message or "-". The UserLogin is used only for its email in the
 * Crashlytics log.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaAddUserListener
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import com.velvenex.tribuna.helpers.pojos.tribuna.UserLogin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetUserLoginCallback(private val user: UserLogin, private val listener: TribunaAddUserListener) :
    Callback<ResponseComment> {
    override fun onResponse(call: Call<ResponseComment>, response: Response<ResponseComment>) {
        // This line is written before the cancellation check, so it is logged even for cancelled
        // calls, email included.
        FirebaseCrashlytics.getInstance().log("getUserLogin OK: " + user.email)
        if (!call.isCanceled) {
            val commentResponse = response.body()
            if (commentResponse != null) {
                // A parsed body with any other status, null included, reports "-" instead of the
                // server's text.
                if (commentResponse.status == "OK") {
                    FirebaseCrashlytics.getInstance().log("getUserLogin OK: token received")
                    listener.loginUserOK(commentResponse)
                } else listener.loginUserKO("-")
            } else {
                val body = response.errorBody()
                if (body != null) {
                    listener.loginUserKO(body.string())
                } else {
                    listener.loginUserKO("-")
                }
            }
        } else listener.loginUserKO("-")
    }

    override fun onFailure(call: Call<ResponseComment>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("getUserLogin KO: " + t.localizedMessage)
        if (!call.isCanceled) {
            listener.loginUserKO(t.localizedMessage)
        }
    }
}
