/*
 * Empty concrete subclass taking every behaviour from BaseWXPayEntryActivity.
 */
package io.telnetia.jianyin.wxapi;

import io.telnetia.jianyin.wxapi.base.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {}
