/*
 * Base of every page element: each instance keeps typed fields plus a JSONObject that selected
 * setters keep in step through the setProperty overloads, and toJsonString serializes that object.
 * parseElement reads "elementType", picks the subclass, lets Gson fill its fields and then
 * attaches the source object as the element's JSON. Setter calls made later therefore edit that
 * same object. compareTo orders elements by theOrder.
 */
package io.galvafen.telnetia.entity.element;

import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.GLog;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 元素, 准确的说这个是元素的父类, 页签元素
 */
public abstract class Element implements Comparable<Element> {

    private Logger logger = LoggerFactory.getLogger(Element.class);

    /**
     * org.json drops the key when value is null. A JSONException is logged and leaves the object
     * as before. This overload needs json to be non-null.
     */
    public void setProperty(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            logger.e("failed to setProperty", e);
        }
    }

    /**
     * The only overload that skips the write when json is null. Subclass setters taking Float
     * reach this overload, and org.json rejects NaN or infinite values with a JSONException, which
     * is logged.
     */
    public void setProperty(String key, float value) {
        try {
            if (json != null) {
                json.put(key, value);
            }
        } catch (JSONException e) {
            logger.e("failed to setProperty", e);
        }
    }

    public void setProperty(String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            logger.e("failed to setProperty", e);
        }
    }

    public void setProperty(String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            logger.e("failed to setProperty", e);
        }
    }

    /**
     * Element所有属性的Json字符串 (特殊字段)
     */
    private JSONObject json = new JSONObject();

    public JSONObject getJson() {
        return json;
    }

    /**
     * Replaces the object by reference. parseElement passes the caller's JSONObject here, so
     * setters called afterwards modify the caller's object too.
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }

    public Element getParent() {
        return parent;
    }

    public void setParent(Element parent) {
        this.parent = parent;
    }

    private Element parent;

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    private String imgid;

    public int getTheOrder() {
        return theOrder;
    }

    public void setTheOrder(int theOrder) {
        this.theOrder = theOrder;
    }

    private int theOrder;


    /**
     * 元素ID
     */
    private String id;

    public String getId() {
        return id;
    }

    /**
     * Also writes "id" into json; setElementType, by contrast, leaves json untouched.
     */
    public void setId(String id) {
        this.id = id;
        this.setProperty("id", id);
    }

    /**
     * element元素类型（特殊字段）
     */
    private String elementType;

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    /**
     * 解析json对象，获取其对应Element的子类
     */
    public static Element parseElement(JSONObject jsonObject) {
        Element element = null;
        try {
            // A missing key returns null before any parsing. A type matching none of the branches
            // below also leaves element null.
            if (!jsonObject.has("elementType")) return null;
            String type = jsonObject.getString("elementType");
            if (StringUtils.equals(type, "background")) {
                element = GsonUtils.fromJson(jsonObject.toString(), Background.class);
            } else if (StringUtils.equals(type, "text")) {
                element = GsonUtils.fromJson(jsonObject.toString(), Text.class);
            } else if (StringUtils.equals(type, "decoration")) {
                element = GsonUtils.fromJson(jsonObject.toString(), Decoration.class);
            } else if (StringUtils.equals(type, "special")) {
                element = GsonUtils.fromJson(jsonObject.toString(), Special.class);
            } else if (StringUtils.equals(type, Smart.TYPE)) {
                element = GsonUtils.fromJson(jsonObject.toString(), Smart.class);
            } else if (StringUtils.equals(type, Photo.TYPE)) {
                element = GsonUtils.fromJson(jsonObject.toString(), Photo.class);
            } else if (StringUtils.equals(type, Frame.TYPE)) {
                element = GsonUtils.fromJson(jsonObject.toString(), Frame.class);
            } else if (StringUtils.equals(type, Canvas.TYPE)) {
                element = GsonUtils.fromJson(jsonObject.toString(), Canvas.class);
            } else if (StringUtils.equals(type, Calendar.TYPE)) {
                element = GsonUtils.fromJson(jsonObject.toString(), Calendar.class);
            } else if (StringUtils.equals(type, Page.TYPE)) {
                element = GsonUtils.fromJson(jsonObject.toString(), Page.class);
            }

            // Gson fills fields directly, not through the setters, so the mirror would not reflect
            // the input. Attaching the source keeps every original key, including ones no field
            // holds.
            if (element != null) {
                element.setJson(jsonObject);
            }
        } catch (Exception e) {
            GLog.e("parseElement", jsonObject, e);
        }
        return element;
    }

    @Override
    public int compareTo(Element o) {
        // Sorts ascending by theOrder: 3 vs 5 gives -1, 5 vs 3 gives 1, and equal orders give 0.
        // Comparing instead of subtracting keeps extremes right, so Integer.MIN_VALUE vs 1 still
        // gives -1.
        return getTheOrder() == o.getTheOrder() ? 0 : (getTheOrder() > o.getTheOrder() ? 1 : -1);
    }

    /**
     * 得到Json
     */
    public String toJsonString() {
        // Serializes only json, so values whose setters skip setProperty, such as theOrder, are
        // absent unless the source JSON had them.
        return this.json.toString();
    }

    @Override
    public String toString() {
        return "Element{" +
                "id='" + id + '\'' +
                ", elementType='" + elementType + '\'' +
                ", theOrder=" + theOrder +
                '}';
    }

}
