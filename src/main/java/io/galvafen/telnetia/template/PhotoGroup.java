/*
 * Collects user photos in ascending date order and splits them into groups, either grouped by each
 * photo's info string or cut into a requested number of consecutive runs. Photos come either from
 * a supplied list or from the cover, fly and inner pages of a PageContext, where photo and frame
 * elements are resolved through TemplateUtils. mPhotos holds the sorted photos, and mPhotoGroups
 * is cleared and rebuilt each time groupByLocation or splitGroups runs. replacePhoto swaps a photo
 * by id in both lists, so groups built earlier stay in step.
 */
package io.galvafen.telnetia.template;

import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.Date;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按时间组分照片
 */
public class PhotoGroup {
    private Logger logger = LoggerFactory.getLogger(PhotoGroup.class);

    /**
     * Kept in ascending date order by both constructors; the start and end time getters depend on
     * that order.
     */
    private List<UserPhoto> mPhotos = new ArrayList<UserPhoto>();

    // 照片分组
    private List<List<UserPhoto>> mPhotoGroups = new ArrayList<List<UserPhoto>>();

    /**
     * A JSONException thrown during loading is only logged, so the instance can keep the photos
     * added before the failure, still unsorted, because sorting is the last step of loading.
     */
    public PhotoGroup(PageContext pageContext) {
        try {
            loadPhotosByContent(pageContext);
        } catch (JSONException e) {
            logger.e("failed to loadPhotosByContent", e);
        }
    }

    /**
     * Only the references are copied into this object's own list, so sorting here does not reorder
     * the caller's list.
     */
    public PhotoGroup(List<UserPhoto> photos) {
        mPhotos.addAll(photos);
        sortPhotoByDate(mPhotos);
    }

    /**
     * Each of the three page sources is an array of pages, and each page is an array of element
     * objects; a missing source is skipped, but a missing elementType or url key throws and ends
     * the whole load.
     */
    private void loadPhotosByContent(PageContext mPageContext) throws JSONException {
        JSONArray pages = mPageContext.getCoverPages();
        if(pages != null){
            for(int i = 0; i < pages.length(); i++){
                JSONArray pageObj = pages.getJSONArray(i);
                for(int index = 0 ; index < pageObj.length(); index ++){
                    JSONObject itemObj = pageObj.getJSONObject(index);
                    if(StringUtils.equals(itemObj.getString("elementType"), "photo") || StringUtils.equals(itemObj.getString("elementType"), "frame")){
                        String url = itemObj.getString("url");
                        logger.d(url);
                        UserPhoto imageInfo = TemplateUtils.getImageInfoByUri(url);
                        // Unresolvable urls (null) are dropped, and a photo already collected from
                        // an earlier element or page is not added again, so the same image used in
                        // several places appears once.
                        if(imageInfo != null && !mPhotos.contains(imageInfo)){
                            mPhotos.add(imageInfo);
                        }
                    }
                }
            }
        }
        pages = mPageContext.getFlyPages();
        if(pages != null){
            for(int i = 0; i < pages.length(); i++){
                JSONArray pageObj = pages.getJSONArray(i);
                for(int index = 0 ; index < pageObj.length(); index ++){
                    JSONObject itemObj = pageObj.getJSONObject(index);
                    if(StringUtils.equals(itemObj.getString("elementType"), "photo") || StringUtils.equals(itemObj.getString("elementType"), "frame")){
                        String url = itemObj.getString("url");
                        logger.d(url);
                        UserPhoto imageInfo = TemplateUtils.getImageInfoByUri(url);
                        if(imageInfo != null && !mPhotos.contains(imageInfo)){
                            mPhotos.add(imageInfo);
                        }
                    }
                }
            }
        }
        pages = mPageContext.getInPages();
        if(pages != null){
            for(int i = 0; i < pages.length(); i++){
                JSONArray pageObj = pages.getJSONArray(i);
                for(int index = 0 ; index < pageObj.length(); index ++){
                    JSONObject itemObj = pageObj.getJSONObject(index);
                    if(StringUtils.equals(itemObj.getString("elementType"), "photo") || StringUtils.equals(itemObj.getString("elementType"), "frame")){
                        String url = itemObj.getString("url");
                        logger.d(url);
                        UserPhoto imageInfo = TemplateUtils.getImageInfoByUri(url);
                        if(imageInfo != null && !mPhotos.contains(imageInfo)){
                            mPhotos.add(imageInfo);
                        }
                    }
                }
            }
        }
        logger.d("Photos: " + mPhotos.size());
        // Sorting runs after all three sources are merged, so the final order depends only on
        // dates and not on which page a photo came from.
        sortPhotoByDate(mPhotos);
    }

    /**
     * Sorts the list in place in ascending order by getDate; Collections.sort is stable, so photos
     * with equal dates keep their relative order.
     */
    private void sortPhotoByDate(List<UserPhoto> userPhotos) {
        // sort
        Collections.sort(userPhotos, new Comparator<UserPhoto>() {
            @Override
            public int compare(UserPhoto lhs, UserPhoto rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
    }

    public void groupByLocation(int groups){
        mPhotoGroups.clear();
        // Grouping by info is used only when every photo has a non-empty info; a single empty one
        // sends all photos to splitGroups. An empty photo list keeps this true and yields no
        // groups.
        boolean hasLocation = true;
        for(UserPhoto userPhoto : mPhotos){
            if(StringUtils.isEmpty(userPhoto.getInfo())){
                hasLocation = false;
            }
        }
        if(hasLocation){
            Map<String, List<UserPhoto>> locations = new HashMap<String, List<UserPhoto>>();
            for(UserPhoto userPhoto : mPhotos){
                String location = userPhoto.getInfo();
                if(locations.containsKey(location)){
                    locations.get(location).add(userPhoto);
                }else{
                    List<UserPhoto> list = new LinkedList<UserPhoto>();
                    list.add(userPhoto);
                    locations.put(location, list);
                }
            }
            // Groups are added in HashMap iteration order, so their order is not by location name
            // or by date; only the photos inside each group are date-sorted.
            for(String key : locations.keySet()){//各个地点都排列照片的先后顺序
                List<UserPhoto> list = locations.get(key);
                sortPhotoByDate(list);
                mPhotoGroups.add(list);
            }
            logger.d("locations:" + locations.keySet());
        }else{
            splitGroups(groups);
        }
    }

    /**
     * Cuts the date-sorted photos into consecutive runs of equal size and appends the remainder to
     * the last run. For example, 10 photos and 3 groups give count 3 and runs of 3, 3 and 4.
     */
    public void splitGroups(int groups){
        mPhotoGroups.clear();
        // Zero or negative requests become one group holding all photos, which also avoids
        // dividing by zero below.
        if(groups <= 0){
            groups = 1;
        }
        // Integer division; with fewer photos than groups, count is 0, every run is empty, and all
        // photos end up in the last group (2 photos, 3 groups gives sizes 0, 0, 2).
        int count = mPhotos.size() / groups;
        for(int i = 0; i < groups; i++){
            List<UserPhoto> gl = new ArrayList<UserPhoto>();
            gl.addAll(mPhotos.subList(i * count, (i + 1) * count));
            mPhotoGroups.add(gl);
        }
        // Starts after the last photo placed by the loop above and moves every leftover photo into
        // the final group.
        for(int i = count * groups, size = mPhotos.size(); i < size; i++){
            mPhotoGroups.get(mPhotoGroups.size() - 1).add(mPhotos.get(i));
        }
        logger.d("groupsByTimeCount: " + mPhotoGroups.size() + " count:" + count);
    }

    private void calculatePhotoGroups() {
        DateTime date = getPhotoStartTime();
        Calendar inYear = Calendar.getInstance();
        inYear.setTime(date);
        if (getPhotoStartTime().toFormat("yyyy").equals(getPhotoEndTime().toFormat("yyyy"))) {
            //同一年内按月分组
            inYear.add(Calendar.MONTH, 1);
            inYear.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            //跨年时按年分组
            inYear.add(Calendar.YEAR, 1);
            inYear.add(Calendar.DAY_OF_MONTH, 1);
        }
        List<UserPhoto> imageInfos = new LinkedList<UserPhoto>();
        for (UserPhoto imageInfo : mPhotos) {
            if (imageInfo.getDate().getTime() >= date.getTime() && imageInfo.getDate().getTime() <= inYear.getTimeInMillis()) {
                imageInfos.add(imageInfo);
            } else {
                logger.d("图片组时间 " + date.toDate() + "~" + new Date(inYear.getTime()).toDate());
                mPhotoGroups.add(imageInfos);
                imageInfos = new LinkedList<UserPhoto>();
                imageInfos.add(imageInfo);
                date = imageInfo.getDate();
                inYear.setTime(date);
                if (getPhotoStartTime().toFormat("yyyy").equals(getPhotoEndTime().toFormat("yyyy"))) {
                    //同一年内按月分组
                    inYear.add(Calendar.MONTH, 1);
                    inYear.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    //跨年时按年分组
                    inYear.add(Calendar.YEAR, 1);
                    inYear.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        if (!imageInfos.isEmpty()) {
            mPhotoGroups.add(imageInfos);
            logger.d("图片组时间 " + date.toDate() + "~" + new Date(inYear.getTime()).toDate());
        }
        logger.d("图片组 photoInYear " + mPhotoGroups.size());
    }

    /**
     * 所有的都替换，因为同一张图可能出现在不同的地方
     *
     * @param oldPhoto
     * @param newPhoto
     */
    public void replacePhoto(UserPhoto oldPhoto, UserPhoto newPhoto) {
        // Photos are matched by id through StringUtils.equals, not by object identity.
        if (oldPhoto == null || newPhoto == null) {
            return;
        }
        // Only the first matching entry in mPhotos is replaced, at the same index, and the list is
        // not re-sorted even if the new photo's date differs.
        for (int i = 0; i < mPhotos.size(); i++) {
            UserPhoto userPhoto = mPhotos.get(i);
            if (StringUtils.equals(userPhoto.getId(), oldPhoto.getId())) {
                mPhotos.remove(i);
                mPhotos.add(i, newPhoto);
                break;
            }
        }
        // Each group is searched on its own, and the first match in each group is replaced.
        for (List<UserPhoto> userPhotos : mPhotoGroups) {
            for (int i = 0; i < userPhotos.size(); i++) {
                UserPhoto userPhoto = userPhotos.get(i);
                if (StringUtils.equals(userPhoto.getId(), oldPhoto.getId())) {
                    userPhotos.remove(i);
                    userPhotos.add(i, newPhoto);
                    break;
                }
            }
        }
    }


    /**
     * Returns the internal list itself, so changes made by a caller alter this object's state.
     */
    public List<UserPhoto> getPhotos() {
        return mPhotos;
    }

    public List<List<UserPhoto>> getGroupPhotos() {
        return mPhotoGroups;
    }

    /**
     * 获取时间开头
     *
     * @return
     */
    public DateTime getPhotoStartTime() {
        // Needs at least one photo and throws on an empty list; the first photo has the earliest
        // date because the list is kept sorted.
        return mPhotos.get(0).getDate();

    }

    /**
     * 获得照片结束时间
     *
     * @return
     */
    public DateTime getPhotoEndTime() {
        return mPhotos.get(mPhotos.size() - 1).getDate();
    }

}
