package io.galvafen.library.core.http.api;

import io.galvafen.library.BaseContext;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;

/**
 * 字符串回调
 * Gives the response body as text to onSuccess and the error to onFailure.
 */
public abstract class StringHttpListener extends HttpListener {

    public abstract void onSuccess(String response);

    /**
     * Shows the error message in a toast.
     */
    public void onFailure(HttpError error) {
        UIHelper.toastMessage(BaseContext.me(), error.getMessage());
    }

    @Override
    public void handleResponse(HttpResponse response) {
        onSuccess(response.getResponse());
    }

    @Override
    public void handleError(HttpError error) {
        onFailure(error);
    }
}
