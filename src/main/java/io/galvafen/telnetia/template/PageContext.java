/*
 * Holds the working state for laying out one work: the work, its goods and template, an edit-mode
 * flag, a soup list, and three JSON arrays for cover, fly and inner pages. parseContent loads the
 * arrays from the work's content JSON under the keys cover, flypage and inpage, and the add
 * methods append pages. buildContent writes the same three keys back into the work, so content
 * keeps the same shape going out as coming in. parsePhotos must run before replacePhoto, which
 * calls through the PhotoGroup that parsePhotos creates.
 */
package io.galvafen.telnetia.template;

import android.content.Context;
import android.text.TextUtils;

import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Soup;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.library.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageContext {
    private Context context;
    private Work work;
    private Goods goods;
    private Template template;

    /**
     * Each array holds one entry per page, and the getters return these live arrays, so anything
     * appended to a returned array changes this context.
     */
    private JSONArray coverPages = new JSONArray();
    private JSONArray flyPages = new JSONArray();
    private JSONArray inPages = new JSONArray();

    private PhotoGroup photoGroup;
    private List<Soup> soupList;
    private boolean isEditMode;

    public PageContext(Context context, Work work, Goods goods, Template template, boolean editMode) {
        this.context = context;
        this.work = work;
        this.goods = goods;
        this.template = template;
        this.isEditMode = editMode;
    }

    /**
     * New empty arrays replace the old ones rather than clearing them, so arrays obtained earlier
     * from the getters keep their old pages.
     */
    public void reset() {
        coverPages = new JSONArray();
        flyPages = new JSONArray();
        inPages = new JSONArray();
    }

    public void parsePhotos() {
        if (work != null) {
            // The group is built only when a work exists; otherwise photoGroup stays null and
            // replacePhoto would fail on it.
            photoGroup = new PhotoGroup(this);
        }
    }

    public void parseContent() throws JSONException {
        if (work != null && !TextUtils.isEmpty(work.getContent())) {
            // A missing key throws JSONException partway through, so any array assigned before
            // that key has already been replaced.
            JSONObject json = new JSONObject(work.getContent());

            coverPages = json.getJSONArray("cover");
            flyPages = json.getJSONArray("flypage");
            inPages = json.getJSONArray("inpage");
        }
    }

    public String buildContent() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cover", coverPages);
        json.put("flypage", flyPages);
        json.put("inpage", inPages);

        // Requires a non-null work; the serialized string becomes the work's content and is also
        // returned.
        work.setContent(json.toString());

        return work.getContent();
    }

    public void replacePhoto(UserPhoto oldPhoto, UserPhoto newPhoto) {
        if (oldPhoto != null && newPhoto != null) {
            getPhotoGroup().replacePhoto(oldPhoto, newPhoto);

            String uri = work.getCoverImage().getUrl();
            if (StringUtils.equals(oldPhoto.getId(), uri.replaceAll("imageid://", ""))) {
                work.setCoverImage(new Photo("imageid://" + newPhoto.getId()));
            }
        }
    }

    public JSONArray getCoverPages() {
        return coverPages;
    }

    public JSONArray getFlyPages() {
        return flyPages;
    }

    public JSONArray getInPages() {
        return inPages;
    }

    public void addCoverPage(JSONArray page) {
        // Appends the whole page array as one nested entry, not its separate elements.
        this.coverPages.put(page);
    }

    public void addFlyPage(JSONArray page) {
        this.flyPages.put(page);
    }

    public void addInPage(JSONArray page) {
        this.inPages.put(page);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public PhotoGroup getPhotoGroup() {
        return photoGroup;
    }

    public void setPhotoGroup(PhotoGroup photoGroup) {
        this.photoGroup = photoGroup;
    }

    public List<Soup> getSoupList() {
        return soupList;
    }

    public void setSoupList(List<Soup> soupList) {
        this.soupList = soupList;
    }

    public Work getWork() {
        return work;
    }

    public void setWork(Work work) {
        this.work = work;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }
}
