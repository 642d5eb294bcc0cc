/*
 * Describes one template page: its number and type, design size, scale and the bleed margins
 * around the trim area, together with the Work and element array it is built from. Full dimensions
 * add the bleed on two opposite sides to the trim size. No method here applies scale; it is only
 * stored and returned.
 */
package io.galvafen.telnetia.template;

import io.galvafen.telnetia.entity.Work;

import org.json.JSONArray;

import java.io.Serializable;

/**
 * 页面信息：设计尺寸、缩放比例、出血范围和页面元素。
 * Work and elements are transient: a serialized copy (CloneUtil) gets them set again by hand.
 */
public class PageInfo implements Serializable {
    /** 页码 */
    private int pageNo;
    /** 页面类型 */
    private PageType type;
    /** 设计宽度、高度 */
    private float width, height;
    /** 缩放比例 */
    private float scale;
    /** 上出血，左出血（页面外的宽度） */
    private float offsetY, offsetX;
    /** 顶部布局高度，左侧布局宽度（包含出血） */
    private float topHeight, leftWidth;
    /** 下出血，右出血（页面外的宽度） */
    private float bottomHeight, rightWith;
    private boolean isEdit;
    private transient Work work;
    private transient JSONArray elements;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public PageType getType() {
        return type;
    }

    public void setType(PageType type) {
        this.type = type;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getTopHeight() {
        return topHeight;
    }

    public void setTopHeight(float topHeight) {
        this.topHeight = topHeight;
    }

    public void setLeftWidth(float leftWidth) {
        this.leftWidth = leftWidth;
    }

    public float getBottomHeight() {
        return bottomHeight;
    }

    public void setBottomHeight(float bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setRightWith(float rightWith) {
        this.rightWith = rightWith;
    }

    /**
     * 包含上下出血的高度
     */
    public float getFullHeight() {
        // Example: offsetY 3, height 100 and bottomHeight 3 give 106. topHeight is not part of
        // this sum.
        return offsetY + height + bottomHeight;
    }

    /**
     * 包含左右出血的宽度
     */
    public float getFullWidth() {
        // Uses offsetX on the left and rightWith on the right, so 3 + 200 + 3 gives 206. leftWidth
        // is not part of this sum.
        return offsetX + width + rightWith;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public Work getWork() {
        return work;
    }

    public void setWork(Work work) {
        this.work = work;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes this page's elements.
     */
    public JSONArray getElements() {
        return elements;
    }

    public void setElements(JSONArray elements) {
        this.elements = elements;
    }
}
