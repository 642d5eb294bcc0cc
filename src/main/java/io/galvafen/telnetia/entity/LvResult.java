/*
 * Holds a member_lv_id and a name; the field names match the JSON keys as written, so Gson fills
 * them without annotations.
 */
package io.galvafen.telnetia.entity;

import java.io.Serializable;

public class LvResult implements Serializable {

    private String member_lv_id;
    private String name;

    public String getMember_lv_id() {
        return member_lv_id;
    }

    public void setMember_lv_id(String member_lv_id) {
        this.member_lv_id = member_lv_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
