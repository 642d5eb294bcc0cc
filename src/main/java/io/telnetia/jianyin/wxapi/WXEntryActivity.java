/*
 * Concrete activity in the wxapi package that inherits all callback handling from
 * BaseWXEntryActivity.
 */
package io.telnetia.jianyin.wxapi;

import io.telnetia.jianyin.wxapi.base.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {}
