/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package io.galvafen.telnetia.event;

public interface ConfirmBtnClickListener {

    void onConfirmBtnClick();
}
