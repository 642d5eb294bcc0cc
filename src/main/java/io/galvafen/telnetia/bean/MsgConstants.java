/*
 * Integer codes for message type (order 0, activity 1) and read state (read 1, unread 0).
 */
package io.galvafen.telnetia.bean;

public class MsgConstants {
	//订单消息
	public static final int MSG_TYPE_ORDER = 0;
	//活动消息
	public static final int MSG_TYPE_ACTIVITY  = 1;

	public static final int MSG_IS_READ  = 1;
	public static final int MSG_NOT_READ  = 0;
}
