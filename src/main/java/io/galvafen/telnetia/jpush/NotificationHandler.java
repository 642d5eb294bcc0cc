/*
 * Turns an opened JPush notification into an activity launch. onOpened parses the EXTRA_EXTRA JSON
 * into JPushExtras and picks a screen by its page code. onReceived takes no action.
 */
package io.galvafen.telnetia.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import io.galvafen.telnetia.entity.JPushExtras;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.order.OrderDetailActivity;
import io.galvafen.telnetia.ui.fragment.CouponMainActivity;
import io.galvafen.telnetia.ui.fragment.OrderPageActivity;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class NotificationHandler {
    private static final Logger LOG = LoggerFactory.getLogger(NotificationHandler.class);

    public static void onReceived(Context context, Bundle bundle) {

    }

    public static void onOpened(Context context, Bundle bundle) {
        LOG.d("onOpened");
        // A null bundle, empty extras or unparsable JSON launches nothing, not even the main page.
        if (bundle != null) {
            // get extras
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (!StringUtils.isEmpty(extras)) {
                JPushExtras jPushExtras;
                try {
                    jPushExtras = GsonUtils.fromJson(extras, JPushExtras.class);
                } catch (Exception e) {
                    LOG.w("parse json", e);
                    return;
                }
                LOG.d("onOpened " + jPushExtras);
                if (jPushExtras == null) {
                    return;
                }
                Intent intent = new Intent();
                // A null page code is mapped to "" because a switch on a null String throws
                // NullPointerException. The "" value then falls to the default branch.
                switch (jPushExtras.getPageCode() == null ? "" : jPushExtras.getPageCode()) {
                    case "1.1": // 订单详情
                        intent.setClass(context, OrderDetailActivity.class);
                        // Order detail reads its target from the "param_order_id" extra, taken
                        // from the push payload.
                        intent.putExtra("param_order_id", jPushExtras.getOrderId());
                        // NEW_TASK is required because the context comes from a broadcast
                        // receiver, not an Activity. Starting an activity from such a context
                        // without it throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case "1.2":
                        intent.setClass(context, MainActivity.class);
                        // The extra value is a Class, stored as a Serializable, that tells
                        // MainActivity which page to show. Codes "1.2" and "2.1" both select the
                        // order page.
                        intent.putExtra("param_home_page", OrderPageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case "2.1":
                        intent.setClass(context, MainActivity.class);
                        intent.putExtra("param_home_page", OrderPageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case "3.3":
                        intent.setClass(context, MainActivity.class);
                        // Code "3.3" opens the main activity on the coupon page.
                        intent.putExtra("param_home_page", CouponMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    default: // 主页
                        // Unknown codes, including the "" from a null code, open MainActivity with
                        // no home-page extra.
                        intent.setClass(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                }
            }

        }
    }
}
