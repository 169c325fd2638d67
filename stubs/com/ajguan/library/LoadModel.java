/*
 * Stand-in for EasyRefreshLayout's LoadModel (com.github.anzaizai:EasyRefreshLayout; not served by any
 * registry here): how EasyRefreshLayout asks for more data at the end of its list.
 */
package com.ajguan.library;

public enum LoadModel {
    /** onLoadMore() fires when the list scrolls within "advance count" items of its end. */
    ADVANCE_MODEL,
    /** No load-more. */
    NONE
}
