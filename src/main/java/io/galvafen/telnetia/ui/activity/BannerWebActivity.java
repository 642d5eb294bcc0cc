package io.galvafen.telnetia.ui.activity;

/**
 * 首页广告的网页，和ResourceActivity一样按 "title"、"url" 打开
 */
public class BannerWebActivity extends ResourceActivity {
}
