/*
 * Retrofit callback that turns the add-user response into a listener call: addUserOK with the
 * parsed body, or addUserKO with the server's error text, the exception message, or "-" when there
 * is no text. A canceled call still reports addUserKO from onResponse, but onFailure stays silent
 * for it.
 */
package com.velvenex.tribuna.helpers.rest

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvenex.tribuna.helpers.interfaces.TribunaAddUserListener
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetUserCallback(private val listener: TribunaAddUserListener) : Callback<ResponseComment> {

    override fun onResponse(call: Call<ResponseComment>, response: Response<ResponseComment>) {

        if (!call.isCanceled) {
            val rc = response.body()
            if (rc != null ) {
                FirebaseCrashlytics.getInstance().log("setUser OK: ${rc.token}")
                listener.addUserOK(rc)
            } else {
                // string() reads the error stream, which can be consumed only once.
                response.errorBody()?.let {
                    listener.addUserKO(it.string())
                } ?: run {
                    listener.addUserKO("-")
                }
            }
        } else {
            listener.addUserKO("-")
        }
    }

    override fun onFailure(call: Call<ResponseComment>, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("setUser KO: ${t.localizedMessage}")
        if (!call.isCanceled)
            listener.addUserKO(t.localizedMessage)
    }
}
