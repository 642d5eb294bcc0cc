package io.galvafen.telnetia.ui.activity.address;

import static io.galvafen.telnetia.ui.activity.common.Editing.waitUntil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.dto.AddressDTO;
import io.galvafen.telnetia.dto.AddressListDTO;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.module.AddressModule;
import io.galvafen.telnetia.ui.fragment.Member;

/**
 * What the address tests share: a fresh logged-in member on the stand-in backend, the area list, and
 * waiting for HTTP replies on the main looper.
 */
public final class AddressBook {

    private AddressBook() {
    }

    /**
     * Logs a new member in through the app's own third-party login call and stores the login as
     * LoginActivity does; loads the area list from the assets as MainActivity does at start.
     */
    public static void logInNewMember() {
        Member.logInNew("tester");
        AppContext.me().setAreaList(FileUtils.assetsToString(RuntimeEnvironment.getApplication(), "area_info_list.json"));
    }

    /** The member's addresses as the server holds them now. */
    public static List<Address> onServer() {
        final AtomicReference<List<Address>> result = new AtomicReference<List<Address>>();
        AddressModule.getAddressList(new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                result.set(GsonUtils.fromJson(response, AddressListDTO.class).getResult());
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    /** Saves an address (in Beijing) through the app's AddressModule; returns it as the server keeps it. */
    public static Address saveOnServer(String name, String mobile, String street) {
        Address address = new Address();
        address.setShipName(name);
        address.setShipMobile(mobile);
        address.setShipAddr(street);
        address.setShipArea("mainland:北京市/北京市/东城区:110101");
        final AtomicReference<Address> result = new AtomicReference<Address>();
        AddressModule.addAddress(address, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                result.set(GsonUtils.fromJson(response, AddressDTO.class).getResult());
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    /** Lets HTTP replies that would arrive come in, for checks that nothing changed. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
