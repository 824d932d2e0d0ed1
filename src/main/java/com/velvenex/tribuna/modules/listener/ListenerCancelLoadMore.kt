package com.velvenex.tribuna.modules.listener

/**
 * A list that stops refreshing and paging before a detail screen opens.
 */
interface ListenerCancelLoadMore {
    fun cancelLoadMore()
}
