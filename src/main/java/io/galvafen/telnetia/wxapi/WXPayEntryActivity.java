/*
 * WeChat pay entry activity whose behaviour is all inherited.
 */
package io.galvafen.telnetia.wxapi;

import io.galvafen.telnetia.wxapi.base.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
