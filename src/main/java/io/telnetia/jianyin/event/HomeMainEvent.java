/*
 * Event carrying one tab name, set once in the constructor and read back through getFragment.
 */
package io.telnetia.jianyin.event;

/**
 * 切换首页的tab：fragment 是 MainActivity.getFragment 认识的名字
 */
public class HomeMainEvent {

    private String fragment;

    public HomeMainEvent(String fragment) {
        this.fragment = fragment;
    }

    public String getFragment() {
        return fragment;
    }
}
