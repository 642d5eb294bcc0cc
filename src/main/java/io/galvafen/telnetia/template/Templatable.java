package io.galvafen.telnetia.template;

public interface Templatable {
    /**
     * Page whose clickability and background the caller can set.
     */
    public PageInfo getPageInfo();
    /**
     * 页面是否可响应点击
     * @param clickable
     */
    public void setPageClickable(boolean clickable);

    /**
     * 设置整体背景
     * @param imageUrl 背景的路径
     */
    public void setPageBackground(String imageUrl);
}
