// Stand-in for Twitter Kit's tweet UI (not served): a user's timeline fetched page by page from
// /1.1/statuses/user_timeline.json on the `twitter.url` setting, listed one row per tweet.
package com.twitter.sdk.android.tweetui

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.models.Tweet
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

internal interface StatusesService {
    @GET("/1.1/statuses/user_timeline.json")
    fun userTimeline(
        @Query("screen_name") screenName: String?,
        @Query("count") count: Int,
        @Query("max_id") maxId: Long?
    ): Call<List<Tweet>>
}

class UserTimeline private constructor(private val screenName: String?) {

    /**
     * Fetches the page of tweets older than maxId (the newest page when null).
     */
    internal fun next(maxId: Long?, result: (List<Tweet>) -> Unit) {
        TwitterApiClient(TwitterCore.getInstance().sessionManager.activeSession)
                .getService(StatusesService::class.java)
                .userTimeline(screenName, PAGE, maxId)
                .enqueue(object : retrofit2.Callback<List<Tweet>> {
                    override fun onResponse(call: Call<List<Tweet>>, response: Response<List<Tweet>>) {
                        result(response.body() ?: emptyList())
                    }

                    override fun onFailure(call: Call<List<Tweet>>, t: Throwable) {
                        Log.w("UserTimeline", t)
                        result(emptyList())
                    }
                })
    }

    /**
     * Only the screen name can be set in this stub, while Twitter Kit's builder also takes a user
     * id and a page size (maxItemsPerRequest).
     */
    class Builder {
        private var screenName: String? = null

        fun screenName(screenName: String?) = apply { this.screenName = screenName }

        fun build() = UserTimeline(screenName)
    }

    companion object {
        internal const val PAGE = 20
    }
}

/**
 * Loads the first page when built, and the next one when the last row is shown.
 */
class TweetTimelineListAdapter private constructor(private val timeline: UserTimeline?) : BaseAdapter() {

    private val tweets = mutableListOf<Tweet>()
    private var loading = false
    private var more = true

    init {
        load()
    }

    private fun load() {
        if (loading || !more || timeline == null) return
        loading = true
        timeline.next(tweets.lastOrNull()?.let { it.id - 1 }) { page ->
            loading = false
            more = page.size >= UserTimeline.PAGE
            tweets.addAll(page)
            notifyDataSetChanged()
        }
    }

    override fun getCount() = tweets.size

    override fun getItem(position: Int) = tweets[position]

    override fun getItemId(position: Int) = tweets[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (position == tweets.size - 1) load()
        // Each row here is a plain TextView with the author's name, screen name and text, where
        // Twitter Kit's adapter shows its own tweet views with avatar and media.
        val row = convertView as? TextView ?: TextView(parent.context).apply { setPadding(32, 24, 32, 24) }
        val tweet = tweets[position]
        row.text = "${tweet.user?.name} @${tweet.user?.screenName}\n${tweet.text}"
        return row
    }

    class Builder(context: Context?) {
        private var timeline: UserTimeline? = null

        fun setTimeline(timeline: UserTimeline) = apply { this.timeline = timeline }

        fun build() = TweetTimelineListAdapter(timeline)
    }
}
