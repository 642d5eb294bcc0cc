/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package io.galvafen.telnetia.listener;

public interface OnRefreshHomeListener {
    public void onRefresh();
}
