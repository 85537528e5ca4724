/*
 * Any value setState doesn't name as empty, error or no-network gets the loading display.
 */
package com.fenbetec.reader.widget;

/**
 * What an XHLoadingView shows: the loading animation (its first state), an empty list, an
 * error, or no network.
 */
public enum LoadingState {
    STATE_LOADING, STATE_EMPTY, STATE_ERROR, STATE_NO_NET
}
