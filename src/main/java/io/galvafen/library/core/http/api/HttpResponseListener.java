package io.galvafen.library.core.http.api;

import io.galvafen.library.BaseContext;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;

/**
 * 响应对象回调
 * Gives the HttpResponse to onSuccess and the error to onFailure.
 */
public abstract class HttpResponseListener extends HttpListener {

    public abstract void onSuccess(HttpResponse response);

    /**
     * Shows the error message in a toast.
     */
    public void onFailure(HttpError error) {
        UIHelper.toastMessage(BaseContext.me(), error.getMessage());
    }

    @Override
    public void handleResponse(HttpResponse response) {
        onSuccess(response);
    }

    @Override
    public void handleError(HttpError error) {
        onFailure(error);
    }
}
