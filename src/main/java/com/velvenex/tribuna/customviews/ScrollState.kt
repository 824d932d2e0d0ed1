package com.velvenex.tribuna.customviews

/**
 * Direction of the last scroll of an ObservableScrollView.
 */
enum class ScrollState {
    STOP, UP, DOWN
}
