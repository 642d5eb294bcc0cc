/*
 * Holds one of the user's photo works, tying it to an account, a goods item and a template. It
 * also keeps the work's JSON content, photo count, cover photo, timestamps and sync state. Plain
 * getters and setters expose every field without validation. Identity rests on workId alone:
 * equals and hashCode ignore every other field, so collections treat two Work objects with the
 * same workId as duplicates, whatever their local id or content.
 */
package io.galvafen.telnetia.entity;

import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.WorkLocalStatus;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.library.util.date.DateTime;

import java.io.Serializable;
import java.util.Map;

/**
 * 我的作品实体
 */
public class Work implements Serializable {

    /**
     * 作品加锁状态
     **/
    public static final String STATE_LOCKED = "locked";
    /**
     * 作品开放状态
     **/
    public static final String STATE_OPEN = "open";

    private String localId;// 本地作品Id
    private String workId;// 作品Id
    private String workName;//图册名称
    private Skus workSkus;//商品规格
    private String workState; //状态是否开放 open / locked
    private String workDataState;//作品数据状态
    /**
     * Every new instance starts as SyncStatus.NOT, so a work counts as not synced until
     * setWorkStatus changes it.
     */
    private SyncStatus workStatus = SyncStatus.NOT;//作品信息同步状态
    private int workPhotos;// 添加照片的数量
    private Photo coverImage;// 封面照片
    private String accountId;// 用户Id
    private String goodsId;// 商品Id
    private String templateId;// 模板ID
    private String content;//作品对应的JSON
    private DateTime createAt;// 作品创建时间
    private DateTime updateAt;// 作品更新时间
    private Map<String, String> workInfo;// 作品内容信息
    /**
     * Every new instance starts as WorkLocalStatus.FREE until setWorkLocalStatus replaces it.
     */
    private WorkLocalStatus workLocalStatus = WorkLocalStatus.FREE;//作品本地状态
    private boolean isChecked; //选择作品

    public WorkLocalStatus getWorkLocalStatus() {
        return workLocalStatus;
    }

    public void setWorkLocalStatus(WorkLocalStatus workLocalStatus) {
        this.workLocalStatus = workLocalStatus;
    }

    public String getWorkDataState() {
        return workDataState;
    }

    public void setWorkDataState(String workDataState) {
        this.workDataState = workDataState;
    }

    public String getWorkState() {
        return workState;
    }

    /**
     * Accepts any string; STATE_OPEN and STATE_LOCKED are the values the field's comment names,
     * but nothing here enforces them.
     */
    public void setWorkState(String workState) {
        this.workState = workState;
    }

    public int getWorkPhotos() {
        return workPhotos;
    }

    public void setWorkPhotos(int workPhotos) {
        this.workPhotos = workPhotos;
    }

    public DateTime getCreateAt() {
        return createAt;
    }

    public void setCreateAt(DateTime createAt) {
        this.createAt = createAt;
    }

    public DateTime getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(DateTime updateAt) {
        this.updateAt = updateAt;
    }

    public Map<String, String> getWorkInfo() {
        return workInfo;
    }

    public void setWorkInfo(Map<String, String> workInfo) {
        this.workInfo = workInfo;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public SyncStatus getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(SyncStatus workStatus) {
        this.workStatus = workStatus;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public Skus getWorkSkus() {
        return workSkus;
    }

    public void setWorkSkus(Skus workSkus) {
        this.workSkus = workSkus;
    }

    public Photo getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(Photo coverImage) {
        this.coverImage = coverImage;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }


    /**
     * Two works are equal when their workIds are equal or both null, so two works with no workId
     * are equal even if they share no other data. Comparing getClass instead of using instanceof
     * keeps an instance of a subclass from equalling a plain Work.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Work work = (Work) o;
        return workId != null ? workId.equals(work.workId) : work.workId == null;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only workId, and uses 0 for a null id, so every work without
        // an id gets the same hash.
        return workId != null ? workId.hashCode() : 0;
    }

    /**
     * Includes content, the full work JSON, so the output can be long; coverImage appears in
     * quotes through the Photo's own toString.
     */
    @Override
    public String toString() {
        return "Work{" +
                "localId='" + localId + '\'' +
                ", workId='" + workId + '\'' +
                ", workName='" + workName + '\'' +
                ", workSkus=" + workSkus +
                ", workState='" + workState + '\'' +
                ", workDataState='" + workDataState + '\'' +
                ", workStatus=" + workStatus +
                ", workPhotos=" + workPhotos +
                ", coverImage='" + coverImage + '\'' +
                ", accountId='" + accountId + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", templateId='" + templateId + '\'' +
                ", content='" + content + '\'' +
                ", createAt=" + createAt +
                ", updateAt=" + updateAt +
                ", workInfo=" + workInfo +
                ", workLocalStatus=" + workLocalStatus +
                ", isChecked=" + isChecked +
                '}';
    }
}
