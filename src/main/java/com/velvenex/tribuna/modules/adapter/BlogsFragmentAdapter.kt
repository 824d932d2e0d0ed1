package com.velvenex.tribuna.modules.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.gms.ads.AdView
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.modules.fragment.blogs.PostFragment
import com.velvenex.tribuna.modules.fragment.noticias.AdMobFragment

/**
 * Both the pages and the count come from the shared ConstantHelper.listaPost. Any change to that
 * list needs notifyDataSetChanged, or positions and count fall out of step.
 */
class BlogsFragmentAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    //Método para obtener el fragmento
    override fun getItem(position: Int): Fragment {
        //Fragmento a devolver, null si el elemento no es ni post ni anuncio
        var fragment: Fragment? = null
        // Entries are either Post or AdView. An entry of any other type gets a null fragment.
        if (ConstantHelper.listaPost[position] is Post) {
            //Detalles de un Blog
            val post = ConstantHelper.listaPost[position] as Post
            fragment = PostFragment.newInstance(post)
        } else if (ConstantHelper.listaPost[position] is AdView) {
            //Fragmento de anuncio
            fragment = AdMobFragment.newInstance(position, true)
        }
        // The pager needs a fragment: an entry that is neither a Post nor an AdView is an error.
        return fragment!!
    }

    //Número de fragmentos
    override fun getCount(): Int {
        return ConstantHelper.listaPost.size
    }
}
