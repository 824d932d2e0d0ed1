// Plain stand-in for Twitter Kit's tweet composer (a social service): the text goes to the
// system's share sheet.
package com.twitter.sdk.android.tweetcomposer

import android.content.Context
import android.content.Intent

class TweetComposer {
    class Builder(private val context: Context) {
        private var text = ""

        fun text(text: String) = apply { this.text = text }

        fun show() {
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(Intent.createChooser(intent, null))
        }
    }
}
