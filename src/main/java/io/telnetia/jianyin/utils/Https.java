/*
 * Registers an interceptor that reads each non-empty response body passed to it as a JSON object
 * and turns a server-reported error into an HttpError carrying the code, the msg text and the raw
 * body. It also offers small factories for URLBuilder and HttpRequest. init must run before
 * requests are sent for the decoding to apply. Both interceptor callbacks use the same decoding
 * rules.
 */
package io.telnetia.jianyin.utils;

import android.util.Log;

import io.galvafen.library.core.http.interceptor.HttpInterceptor;
import io.galvafen.library.core.http.interceptor.HttpInterceptorManager;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.core.http.util.URLBuilder;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.GLog;

import org.json.JSONObject;

public class Https {


    public static URLBuilder urlBuilder(String urlString) {
        URLBuilder urlBuilder = new URLBuilder(urlString);
        return urlBuilder;
    }

    /**
     * Builds the URL string from the builder and delegates to the String overload.
     */
    public static HttpRequest httpRequest(URLBuilder urlBuilder, HttpMethod httpMethod) {
        return httpRequest(urlBuilder.build(), httpMethod);
    }

    public static HttpRequest httpRequest(String url, HttpMethod httpMethod) {
        return new HttpRequest(url, httpMethod);
    }

    public static void init() {
        // Each call builds a new interceptor and passes it to the shared manager, so calling init
        // twice passes a second, separate interceptor to addInterceptor.
        HttpInterceptorManager.getInstance().addInterceptor(new HttpInterceptor() {
            @Override
            public HttpResponse response(HttpResponse response) throws HttpError {
                // Empty bodies skip decoding and the response is returned untouched. Example:
                // {"error":401,"msg":"expired"} yields an HttpError with code 401 and message
                // expired, which is logged and thrown; {"error":0} lets the response through; a
                // JSON object with neither key throws an HttpError with a fixed message and no
                // code set.
                if (StringUtils.isNotEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        HttpError serverError = null;
                        if (jsonObject.has("error")) {
                            // Whichever of error or msg is seen first creates the HttpError, and
                            // the second only fills its field. A body with msg but no error keeps
                            // HttpError's initial code, so whether it is thrown depends on that
                            // default.
                            serverError = (serverError != null) ? serverError : new HttpError();
                            serverError.setCode(jsonObject.getInt("error"));
                        }
                        if (jsonObject.has("msg")) {
                            serverError = (serverError != null) ? serverError : new HttpError();
                            serverError.setMessage(jsonObject.getString("msg"));
                        }

                        // A zero code counts as success: the empty branch falls through and the
                        // original response is returned.
                        if (serverError != null && serverError.getCode() != 0) {
                            serverError.setResponse(response.getResponse());
                            GLog.w("DefaultErrorDecode", serverError);
                            throw serverError;
                        } else if (serverError != null && serverError.getCode() == 0) {

                        } else {
                            serverError = new HttpError();
                            serverError.setMessage("接口数据错误");
                            throw serverError;
                        }
                    } catch (HttpError httpError) {
                        // Rethrowing here keeps the decoded HttpError propagating to the caller
                        // instead of reaching the generic handler below.
                        throw httpError;
                    } catch (Exception e) {
                        // Bodies that are not a JSON object, or whose error field cannot be read
                        // as an int, end here: only a warning is logged and the response passes
                        // through unchanged.
                        Log.w("DefaultErrorDecode", "handleError", e);
                    }
                }
                return response;
            }

            @Override
            public HttpError error(HttpError httpError) {
                // Any HttpError thrown inside this try is caught by the catch for Exception and
                // only logged. A decoded nonzero "error" is returned; otherwise this method returns
                // the httpError it was given.
                if (StringUtils.isNotEmpty(httpError.getResponse())) {
                    try {
                        // Decodes the error body with the same rules as response, but hands a
                        // decoded error back as the result rather than throwing it, so the caller
                        // receives it in place of the original httpError.
                        JSONObject jsonObject = new JSONObject(httpError.getResponse());
                        HttpError serverError = null;
                        if (jsonObject.has("error")) {
                            serverError = (serverError != null) ? serverError : new HttpError();
                            serverError.setCode(jsonObject.getInt("error"));
                        }
                        if (jsonObject.has("msg")) {
                            serverError = (serverError != null) ? serverError : new HttpError();
                            serverError.setMessage(jsonObject.getString("msg"));
                        }

                        if (serverError != null && serverError.getCode() != 0) {
                            serverError.setResponse(httpError.getResponse());
                            GLog.w("DefaultErrorDecode", serverError);
                            return serverError;
                        } else if (serverError != null && serverError.getCode() == 0) {

                        } else {
                            serverError = new HttpError();
                            serverError.setMessage("接口数据错误");
                            throw serverError;
                        }
                    } catch (Exception e) {
                        GLog.w("DefaultErrorDecode", "handleError", e);
                    }
                }
                return httpError;
            }
        });
    }

}
