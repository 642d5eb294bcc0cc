/*
 * Generic callback interface that receives either a typed result on success or an error message on
 * failure.
 */
package io.galvafen.telnetia.event;

public interface BaseCallback<T> {
    void onSuccess(T t);
    void onFailed(String error);
}
