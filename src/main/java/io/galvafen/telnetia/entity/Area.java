package io.galvafen.telnetia.entity;

import java.util.List;

/**
 * A province, city or district of the area list, with its area id and its sub-areas.
 */
public class Area {

    private String name;
    private String code;
    private List<Area> children;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<Area> getChildren() {
        return children;
    }
}
