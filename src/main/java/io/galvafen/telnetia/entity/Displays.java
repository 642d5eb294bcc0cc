package io.galvafen.telnetia.entity;

/**
 * A display (goods group) of the first goods page. It is saved as a parent-level Goods row, its
 * id becoming the goods id and its name the title.
 */
public class Displays extends Goods {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
