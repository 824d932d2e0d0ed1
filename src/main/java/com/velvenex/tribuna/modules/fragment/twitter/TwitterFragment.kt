/*
 * Shows a Twitter timeline and follow controls for the screen name held in ConstantHelper.hastags,
 * keeping the session and API client in the shared ConstantTwitter object so the login callback
 * and the follow button reuse them. onViewCreated reads the active session; with both a session
 * and a screen name it builds MyTwitterApiClient and asks for profile data and follow status,
 * otherwise it shows the login panel. Answers come back through the TwitterUserListener callbacks,
 * which fill the profile header and switch the follow button between its follow and unfollow text
 * and drawable. A tap on that button chooses create or destroy from its current label, so those
 * callbacks must keep the label in step.
 */
package com.velvenex.tribuna.modules.fragment.twitter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.google.gson.JsonObject
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.ConstantTwitter
import com.velvenex.tribuna.helpers.interfaces.TwitterUserListener
import com.velvenex.tribuna.helpers.pojos.twitter.Friendships
import com.velvenex.tribuna.helpers.rest.twitter.MyTwitterApiClient
import com.velvenex.tribuna.modules.fragment.BaseFragment
import com.velvenex.tribuna.utils.VelvenexGeneralHelper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterLoginButton
import com.twitter.sdk.android.core.models.User
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter
import com.twitter.sdk.android.tweetui.UserTimeline

/**
 * A simple [Fragment] subclass.
 * Use the [TwitterFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TwitterFragment : BaseFragment(), TwitterUserListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session is read again from the SDK each time the view is created; null means no one
        // is logged in.
        ConstantTwitter.session = TwitterCore.getInstance().sessionManager.activeSession
        if (ConstantTwitter.session != null) {
            // Both a session and a screen name are needed; if the user is logged in but the name
            // is null, the login panel stays visible.
            if (ConstantHelper.hastags != null) {
                ConstantTwitter.restTwitter = MyTwitterApiClient(ConstantTwitter.session!!)
                // The two requests run independently and answer through twitterUserDataOK/KO and
                // twitterIsFollowOK/KO, in no fixed order.
                ConstantTwitter.restTwitter!!.getUserData(this, ConstantHelper.hastags!!)
                ConstantTwitter.restTwitter!!.getIsFollow(this, ConstantHelper.hastags!!)
                requireView().findViewById<LinearLayout>(R.id.contentTwitterLogin).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.contentTwitterLogin).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.contentTwitterLogin).visibility = View.VISIBLE
        }
        // The callback is attached after the first check, so it only affects later sign-ins made
        // with this button.
        requireView().findViewById<TwitterLoginButton>(R.id.twitterLoginButton).callback = object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                // The sign-in sets the active session before this call; ConstantTwitter's copy is
                // still the one from before it.
                if (TwitterCore.getInstance().sessionManager.activeSession != null) {
                    requireView().findViewById<LinearLayout>(R.id.contentTwitterLogin).visibility = View.GONE
                    ConstantTwitter.session = TwitterCore.getInstance().sessionManager.activeSession
                    ConstantTwitter.restTwitter = MyTwitterApiClient(ConstantTwitter.session!!)
                    // With a null screen name, a successful login still hides the panel but starts
                    // no requests.
                    ConstantHelper.hastags?.let {
                        ConstantTwitter.restTwitter!!.getUserData(this@TwitterFragment, it)
                        ConstantTwitter.restTwitter!!.getIsFollow(this@TwitterFragment, it)
                    }
                }
            }

            // A failed sign-in shows the login panel again so the user can retry.
            override fun failure(exception: TwitterException) {
                requireView().findViewById<LinearLayout>(R.id.contentTwitterLogin).visibility = View.VISIBLE
            }
        }

        // The timeline and adapter are built whether or not anyone is logged in, using the same
        // screen name as the profile requests.
        val userTimeline = UserTimeline.Builder().screenName(ConstantHelper.hastags).build()

        val adapter = TweetTimelineListAdapter.Builder(act)
                .setTimeline(userTimeline)
                .build()
        val listView = requireView().findViewById<ListView>(R.id.listViewTwitter)
        listView.adapter = adapter

        requireView().findViewById<TextView>(R.id.tweetFragmentSendTweet).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The composer text is "@" followed by the screen name, so a name of club gives
                // "@club"; with a null name the text is empty.
                val builder: TweetComposer.Builder = TweetComposer.Builder(act!!)
                        .text(ConstantHelper.hastags?.let { "@" + it } ?: "")
                builder.show()
            }
        })

        requireView().findViewById<TextView>(R.id.imgBtnSeguir).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (act != null && ConstantHelper.hastags != null) {
                    // Only a label equal to R.string.follow takes the create path; any other text,
                    // such as the unfollow label, takes the destroy path.
                    if (requireView().findViewById<TextView>(R.id.imgBtnSeguir).text == act!!.getString(R.string.follow)) {
                        // ConstantTwitter.restTwitter is created by onViewCreated or the login
                        // callback; before any login there is none and the tap does nothing.
                        ConstantTwitter.restTwitter?.setFollowCreate(this@TwitterFragment,ConstantHelper.hastags!!)
                    } else {
                        ConstantTwitter.restTwitter?.setFollowDestroy(this@TwitterFragment,ConstantHelper.hastags!!)
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_twitter, container, false)
    }

    override fun onResume() {
        super.onResume()

        // The section number is only reported when the host is MainActivity; other hosts are left
        // alone.
        if(act is MainActivity) {
            (act as MainActivity).setCurrentSection(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed to the login button so that its callback set in onViewCreated can
        // run.
        requireView().findViewById<TwitterLoginButton>(R.id.twitterLoginButton).onActivityResult(requestCode, resultCode, data)
        // For request code 140 with RESULT_OK, profile and follow status are fetched again; other
        // codes and results only reach the login button.
        if ( requestCode == 140 )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                if (ConstantHelper.hastags!= null) {
                    // This client is built from the active session directly and is not stored in
                    // ConstantTwitter.restTwitter.
                    MyTwitterApiClient(TwitterCore.getInstance().sessionManager.activeSession).run {
                        getUserData(this@TwitterFragment, ConstantHelper.hastags!!)
                        getIsFollow(this@TwitterFragment, ConstantHelper.hastags!!)
                    }
                }
            }
        }
    }

    override fun twitterUserDataOK(user: User){
        // When act is null no view is touched, so a late answer does not update the screen.
        act?.let {
            requireView().findViewById<TextView>(R.id.textHastagTwitter).text = user.name
            requireView().findViewById<TextView>(R.id.textFollowTwitter).text = String.format(getString(R.string.number_of_followers),user.followersCount.toString())
            // Every "normal" in the image URL becomes "bigger", so a URL ending in _normal.jpg
            // loads the _bigger.jpg variant.
            GlideApp.with(it).load(user.profileImageUrlHttps.replace("normal","bigger"))
                    .into(requireView().findViewById<ImageView>(R.id.imgTwitterSeguir))
        }
    }

    override fun twitterUserDataKO(error: String){
        act?.let {
            // Only fixed string resources are shown; the error text passed in is not displayed.
            ConstantHelper.mostrarDialogError(getString(R.string.twitter_error_title),getString(R.string.twitter_error_description),it)
        }
    }

    override fun twitterFollowOK(user: JsonObject){
        act?.let {
            // The button switches to unfollow only when the response has a "following" value of
            // true; a missing or false value leaves the button as it is.
            if (user.get("following") != null) {
                if (user.get("following").asBoolean) {
                    requireView().findViewById<TextView>(R.id.imgBtnSeguir).text = it.getString(R.string.unfollow)
                    requireView().findViewById<TextView>(R.id.imgBtnSeguir).background =
                            VelvenexGeneralHelper.getDrawable(it, R.drawable.btn_dejar_twitter)
                }
            }
        }
    }

    override fun twitterFollowKO(error: String){
        act?.let {
            ConstantHelper.mostrarDialogError(getString(R.string.twitter_error_title), getString(R.string.twitter_follow_error),it)
        }
    }

    override fun twitterUnFollowOK(user: JsonObject){
        act?.let {
            if (user.get("following") != null) {
                // The button goes back to follow only when the response's "following" value is
                // true; if it is false or missing, the button keeps its unfollow label.
                if (user.get("following").asBoolean) {
                    requireView().findViewById<TextView>(R.id.imgBtnSeguir).text = it.getString(R.string.follow)
                    requireView().findViewById<TextView>(R.id.imgBtnSeguir).background =
                            VelvenexGeneralHelper.getDrawable(it, R.drawable.btn_seguir_twitter)
                }
            }
        }
    }

    override fun twitterUnFollowKO(error: String){
        act?.let {
            // Uses the same title and message as a failed follow.
            ConstantHelper.mostrarDialogError(getString(R.string.twitter_error_title), getString(R.string.twitter_follow_error),it)
        }
    }

    override fun twitterIsFollowOK(result: List<Friendships>){
        act?.let {
            // Any entry whose connections contain "following" sets follow to true; an empty list,
            // or entries with null connections, leave it false.
            var follow = false
            for(friend in result){
                if(friend.connections != null){
                    if(friend.connections!!.contains("following")){
                        follow = true
                    }
                }
            }

            // Both branches set the label and the drawable, so the button's state always matches
            // the latest follow check.
            if(follow){
                requireView().findViewById<TextView>(R.id.imgBtnSeguir).text = it.getString(R.string.unfollow)
                requireView().findViewById<TextView>(R.id.imgBtnSeguir).background =
                    VelvenexGeneralHelper.getDrawable(it,R.drawable.btn_dejar_twitter)
            }else{
                requireView().findViewById<TextView>(R.id.imgBtnSeguir).text = it.getString(R.string.follow)
                requireView().findViewById<TextView>(R.id.imgBtnSeguir).background =
                    VelvenexGeneralHelper.getDrawable(it,R.drawable.btn_seguir_twitter)
            }
        }
    }

    override fun twitterIsFollowKO(error: String){
        // Unlike the other error handlers, this one shows a literal title with the raw error text
        // and does not check act first.
        ConstantHelper.mostrarDialogError("Error twitter",error,act)
    }

    companion object {
        /**
         * The arguments Bundle is attached empty; the fragment reads its screen name from
         * ConstantHelper instead.
         */
        fun newInstance() = TwitterFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
}
