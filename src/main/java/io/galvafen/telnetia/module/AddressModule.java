/*
 * Sends the logged-in account's shipping address requests: list, save (add or edit), set default
 * and delete. Each method builds a POST whose account_id comes from AppContext's login data, then
 * hands it to the shared HTTP service, which reports back through the caller's listener. Every
 * method returns at once, and nothing is kept here between calls.
 */
package io.galvafen.telnetia.module;

import android.util.Log;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;

public class AddressModule {

    public static void getAddressList(HttpListener httpListener) {
        // With no user logged in, nothing is sent and the listener is never called, so a caller
        // waiting on it gets no response.
        if (AppContext.me().isLogined()) {
            LoginData loginData = AppContext.me().getLoginData();
            HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_address/get_list", HttpMethod.POST);
            httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
            HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
        }

    }

    public static void addAddress(Address address, HttpListener httpListener) {
        if (AppContext.me().isLogined()) {
            LoginData loginData = AppContext.me().getLoginData();
            HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_address/save", HttpMethod.POST);
            httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
            httpRequest.addTextBody("ship_name", address.getShipName());
            httpRequest.addTextBody("ship_area", address.getShipArea());
            httpRequest.addTextBody("ship_addr", address.getShipAddr());
            httpRequest.addTextBody("ship_zip", address.getShipZip());
            httpRequest.addTextBody("ship_tel", address.getShipTel());
            httpRequest.addTextBody("ship_mobile", address.getShipMobile());
            // The default flag is sent as the literal text "true" or "false".
            httpRequest.addTextBody("is_default", address.isDefault()?"true":"false");
            HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
        }
    }

    public static void updateAddress(Address address, HttpListener httpListener) {
        // There is no login check here, unlike in addAddress, so login data with account info must
        // already exist.
        LoginData loginData = AppContext.me().getLoginData();
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_address/save", HttpMethod.POST);
        httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
        // Uses the same endpoint and fields as addAddress, plus ship_id, which names the existing
        // address.
        httpRequest.addTextBody("ship_id", address.getShipId());
        httpRequest.addTextBody("ship_name", address.getShipName());
        httpRequest.addTextBody("ship_area", address.getShipArea());
        httpRequest.addTextBody("ship_addr", address.getShipAddr());
        httpRequest.addTextBody("ship_zip", address.getShipZip());
        httpRequest.addTextBody("ship_tel", address.getShipTel());
        httpRequest.addTextBody("ship_mobile", address.getShipMobile());
        Log.e("updateAddress",address.isDefault()?"true":"false");
        httpRequest.addTextBody("is_default", address.isDefault()?"true":"false");
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void setDefaultAddress(Address address, HttpListener httpListener) {
        LoginData loginData = AppContext.me().getLoginData();
        // Only account_id and ship_id are sent; no other field of the Address is read.
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_address/set_default", HttpMethod.POST);
        httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
        httpRequest.addTextBody("ship_id", address.getShipId());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void deleteAddress(Address address, HttpListener httpListener) {
        LoginData loginData = AppContext.me().getLoginData();
        // Like setDefaultAddress, this identifies the address by ship_id alone and needs login
        // data to be present.
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_address/delete", HttpMethod.POST);
        httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
        httpRequest.addTextBody("ship_id", address.getShipId());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

}
