package io.galvafen.telnetia.entity;

/**
 * The logged-in (or temporary) member. A temporary member's id starts with "-".
 */
public class Account {

    private String id;
    private String name;
    /**
     * Set once the JPush alias of this account was registered.
     */
    private boolean aliasSuccess;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setAliasSuccess(boolean aliasSuccess) {
        this.aliasSuccess = aliasSuccess;
    }

    @Override
    public String toString() {
        return "Account{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", aliasSuccess=" + aliasSuccess +
                '}';
    }
}
