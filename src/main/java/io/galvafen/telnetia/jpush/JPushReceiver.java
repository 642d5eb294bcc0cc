/*
 * Receives JPush broadcasts, logs every extra, then dispatches by action. Custom messages go to
 * handleCustomMessage, which is empty. Received and opened notifications go to
 * NotificationHandler. Any other action is only logged as a warning.
 */
package io.galvafen.telnetia.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 极光推送接收广播
 */
public class JPushReceiver extends BroadcastReceiver {

	private Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		printMessage(intent);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			logger.d("接收到推送下来的自定义消息 EXTRA_EXTRA: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));
			logger.d("接收到推送下来的自定义消息 EXTRA_MESSAGE: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			// 处理自定义消息
			handleCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			logger.d("接收到了通知 EXTRA_NOTIFICATION_TITLE: "
					+ bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			
			// Hands the whole extras bundle to NotificationHandler.onReceived, which currently
			// does nothing.
			NotificationHandler.onReceived(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			logger.d("用户点击打开了通知");
			// Opening a notification is where navigation happens, through
			// NotificationHandler.onOpened.
			NotificationHandler.onOpened(context, bundle);
		} else {
			logger.w("Unhandled intent - " + intent.getAction());
		}
	}

	
	// 自定义消息处理
	private void handleCustomMessage(Context context, Bundle bundle) {

	}
	
	// 打印所有extras
	private void printMessage(Intent intent) {
		 Bundle bundle = intent.getExtras();
		 StringBuffer sb = new StringBuffer();  
        sb.append("onReceive - " + intent.getAction() + ", extras: ");  
        sb.append("Bundle{");  
        if (bundle != null) {
        	 for (String key : bundle.keySet()) {  
                 // Each extra is appended as " key => value;", giving for example "Bundle{ a => 1;
                 // }".
                 sb.append(" " + key + " => " + bundle.get(key) + ";");  
             }  
             sb.append(" }");
             // Closing the brace and logging happen only when extras exist, so an intent without
             // extras logs nothing here.
             logger.v(sb);
		}
	}
}
