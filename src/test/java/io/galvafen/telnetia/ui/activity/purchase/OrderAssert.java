/*
 * Reads an order back from the backend, so that purchase tests can check what was actually stored.
 * detail starts OrderModule.getOrderDetail, parses a successful response with Gson into an
 * OrderDetailDTO, and polls through Editing.waitUntil until a result has been set. onServer
 * asserts the total, memo and shipping name against that result.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.telnetia.dto.OrderDetailDTO;
import io.galvafen.telnetia.entity.OrderDetailResult;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.ui.activity.address.AddressBook;
import io.galvafen.telnetia.ui.activity.common.Editing;

/** An order as the backend holds it, read through OrderModule.getOrderDetail. */
public final class OrderAssert {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private OrderAssert() {
    }

    public static OrderDetailResult detail(String orderId) {
        // Carries the parsed result out of the listener to the polling loop below.
        final AtomicReference<OrderDetailResult> result = new AtomicReference<OrderDetailResult>();
        OrderModule.getOrderDetail(orderId, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                result.set(GsonUtils.fromJson(response, OrderDetailDTO.class).getResult());
            }
        });
        // Only a success carrying a non-null result ends this wait.
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    public static void onServer(String orderId, String total, String memo, String shippingName) {
        OrderDetailResult detail = detail(orderId);
        // Amounts are compared as the backend's strings, for example "226.00", not as numbers.
        assertEquals(total, detail.getTotal().getTotalAmount());
        assertEquals(memo, detail.getMemo());
        assertEquals(shippingName, detail.getShipping().getShippingName());
    }
}
