/*
 * Fixed set of section identifiers, one per app area.
 */
package com.velvenex.tribuna

enum class AppSection {
    SPLASH,
    NEWS,
    NEW,
    BLOGS,
    BLOG,
    POST,
    YOUR_NEWS,
    TWITTER,
    FACEBOOK
}
