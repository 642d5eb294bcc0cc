/*
 * Setup callbacks for element views; ETextView calls initView and initListener from its
 * constructor.
 */
package io.galvafen.telnetia.ui.widget.element;

public interface InitResources {

    /**
     * 初始化资源
     */
    public void initView();


    /**
     * 初始化资源事件
     */
    public void initListener();


    /**
     * 初始化数据
     */
    public void initData();
}
