/*
 * Supplies pager pages for the shared ConstantHelper.listaNews, whose size is the page count. Each
 * position's item is checked by runtime type: a News becomes a NewsFragment carrying the
 * transition name, an AdView an AdMobFragment for that position, and a Post a PostFragment. News
 * and Post pages also send a comScore view event.
 */
package com.velvenex.tribuna.modules.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.comscore.Analytics
import com.google.android.gms.ads.AdView
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.modules.fragment.blogs.PostFragment
import com.velvenex.tribuna.modules.fragment.noticias.AdMobFragment
import com.velvenex.tribuna.modules.fragment.noticias.NewsFragment

import java.util.HashMap

class NewsFragmentAdapter(fm: FragmentManager, private val transitionName: String) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return ConstantHelper.listaNews.size
    }

    /**
     * The comScore event is sent each time the pager asks for this position's fragment, and only
     * when the slug or shareUrl is non-null.
     */
    override fun getItem(position: Int): Fragment {

        var fragment: Fragment? = null

        // The item's type chooses the page: News, AdView or Post. Any other type is an error.
        if(ConstantHelper.listaNews[position] is News){
            (ConstantHelper.listaNews[position] as News).slug?.let {
                val map = HashMap<String,String>()
                map["ns_category"] = "noticia: $it"
                Analytics.notifyViewEvent(map)
            }
            fragment = NewsFragment.newInstance(ConstantHelper.listaNews[position] as News, transitionName)
        } else if (ConstantHelper.listaNews[position] is AdView) {
            fragment = AdMobFragment.newInstance(position, true)
        } else if (ConstantHelper.listaNews[position] is Post){
            (ConstantHelper.listaNews[position] as Post).shareUrl?.let {
                val map = HashMap<String,String>()
                map["ns_category"] = "post: $it"
                Analytics.notifyViewEvent(map)
            }
            fragment = PostFragment.newInstance(ConstantHelper.listaNews[position] as Post)
        }

        // An item of any other type leaves fragment null, so this throws NullPointerException.
        return fragment!!
    }

}
