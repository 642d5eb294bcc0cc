/*
 * Builds requests through the shared HTTP library and registers one global interceptor that turns
 * JSON "error" and "msg" fields into HttpError values.
 */
package io.galvafen.telnetia.util;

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
    public static URLBuilder urlBuilder(String url){
        URLBuilder builder = new URLBuilder(url);
        return builder;
    }

    public static HttpRequest httpRequest(URLBuilder builder,HttpMethod method){
        return httpRequest(builder.build(),method);
    }

    public static HttpRequest httpRequest(String url,HttpMethod method){
        HttpRequest httpRequest = new HttpRequest(url,method);
        return httpRequest;
    }
    /**
     * Adds a new interceptor each time it is called, so calling it twice registers two.
     */
    public static void init(){
        HttpInterceptorManager.getInstance().addInterceptor(new HttpInterceptor() {
            @Override
            public HttpResponse response(HttpResponse response) throws HttpError {
                if(StringUtils.isNotEmpty(response.getResponse())) {
                    try{
                        JSONObject jsonObject=new JSONObject(response.getResponse());
                        HttpError serverError=null;
                        // An "error" field sets the code and a "msg" field sets the message, and
                        // the error object is created by whichever of the two appears first.
                        if(jsonObject.has("error")){
                            serverError=new HttpError();
                            serverError.setCode(jsonObject.getInt("error"));
                        }
                        if(jsonObject.has("msg")){
                            if(serverError==null){
                                serverError=new HttpError();
                            }
                            serverError.setMessage(jsonObject.getString("msg"));
                        }
                        // A non-zero error code turns even a normally received response into a
                        // thrown HttpError that carries the raw body.
                        if(serverError!=null && serverError.getCode()!=0){
                            serverError.setResponse(response.getResponse());
                            GLog.w("DefaultErrorDecode",serverError);
                            throw serverError;
                        }else if(serverError==null){
                            serverError=new HttpError();
                            serverError.setMessage("接口数据错误");
                            throw serverError;
                        }
                    }catch (HttpError error){
                        throw error;
                    }catch (Exception e){
                        Log.w("DefaultErrorDecode", "handleError", e);
                    }
                }
                return response;
            }

            @Override
            public HttpError error(HttpError httpError) {
                if(StringUtils.isNotEmpty(httpError.getResponse())) {
                    try{
                        JSONObject jsonObject=new JSONObject(httpError.getResponse());
                        HttpError serverError=null;
                        if(jsonObject.has("error")){
                            serverError=new HttpError();
                            serverError.setCode(jsonObject.getInt("error"));
                        }
                        if(jsonObject.has("msg")){
                            if(serverError==null){
                                serverError=new HttpError();
                            }
                            serverError.setMessage(jsonObject.getString("msg"));
                        }
                        if(serverError!=null && serverError.getCode()!=0){
                            serverError.setResponse(httpError.getResponse());
                            GLog.w("DefaultErrorDecode",serverError);
                            return serverError;
                        }else if(serverError==null){
                            serverError=new HttpError();
                            serverError.setMessage("接口数据错误");
                            throw serverError;
                        }
                    }catch (Exception e){
                        GLog.w("DefaultErrorDecode", "handleError", e);
                    }
                }
                return httpError;
            }
        });
    }
}
