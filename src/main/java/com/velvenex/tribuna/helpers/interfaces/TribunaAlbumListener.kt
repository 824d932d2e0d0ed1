/*
 * Reports the URL of the album image tapped in a list.
 */
package com.velvenex.tribuna.helpers.interfaces

interface TribunaAlbumListener {
    fun onClickImgRecycler(url: String)
}
