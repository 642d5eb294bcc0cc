/*
 * Groups three section lists named cover, flypage and inpage, holding Cover, FlyPage and InPage
 * elements. No field has a @SerializedName, so Gson looks for keys spelled exactly like the
 * fields, all in lowercase. A missing key leaves that list null rather than empty, so callers must
 * check it before iterating.
 */
package io.galvafen.telnetia.entity;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {
    private List<Cover> cover;
    private List<FlyPage> flypage;
    private List<InPage> inpage;

    public List<Cover> getCover() {
        return cover;
    }

    public void setCover(List<Cover> cover) {
        this.cover = cover;
    }

    public List<FlyPage> getFlypage() {
        return flypage;
    }

    public void setFlypage(List<FlyPage> flypage) {
        this.flypage = flypage;
    }

    public List<InPage> getInpage() {
        return inpage;
    }

    public void setInpage(List<InPage> inpage) {
        this.inpage = inpage;
    }

    @Override
    public String toString() {
        return "Content{" +
                "cover=" + cover +
                ", flypage=" + flypage +
                ", inpage=" + inpage +
                '}';
    }
}
