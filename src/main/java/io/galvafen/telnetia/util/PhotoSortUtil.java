/*
 * Groups photos into a two-level map keyed by day and then by place label, and flattens that map
 * back into one list for a grid with `column` cells per row. initMap calls sortByDate and then
 * runs sortByLocation on each day's list; sortByLocation looks up each located photo's place
 * through getProvinceName and writes the label into the photo. mergeMapAndSort orders the days
 * newest first. Within each day it pads every place group with blank SysImageInfo entries to a
 * multiple of column and marks the first entry of each group. The static map and column value are
 * shared by all callers.
 */
package io.galvafen.telnetia.util;

import io.galvafen.telnetia.bean.LocationInfo;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.dao.LocationInfoDao;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.Date;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 照片分类工具类
 */
public class PhotoSortUtil {
    /**
     * Label and map key for photos that lack latitude or longitude, or whose province cannot be
     * resolved; mergeMapAndAddEmptyObj places this group after the others of the same day.
     */
    public static final String NULL_DISTANCE_PIC = "null_distance_pic";

    private static Logger logger = LoggerFactory.getLogger(PhotoSortUtil.class);
    /**
     * Maps day key to location key to photos. initMap starts a new instance on each call,
     * so only keys from the latest list are kept.
     */
    private static HashMap<String, HashMap<String, List<SysImageInfo>>> tempWholeDataMap = new HashMap<>();

    private static LocationInfoDao mLocationInfoDao;
    private static List<LocationInfo> mDBLocationInfoList;
    /**
     * Cells per grid row; addEmptyObj pads each group to a multiple of this value, so it must be
     * positive, because zero makes the modulo throw ArithmeticException.
     */
    private static int column = 3;

    public static int getColumn() {
        return column;
    }

    public static void setColumn(int column) {
        PhotoSortUtil.column = column;
    }

    /**
     * (初始化map) 先按时间分类,再按地点分类
     *
     * @param imageInfoList
     * @return
     */
    public static HashMap<String, HashMap<String, List<SysImageInfo>>> initMap(List<SysImageInfo> imageInfoList) {
        // Null or empty input makes tempMap null, so initMap returns null and leaves
        // tempWholeDataMap as a fresh empty map.
        HashMap<String, List<SysImageInfo>> tempMap = sortByDate(imageInfoList);
        tempWholeDataMap = new HashMap<>();
        if (tempMap != null && tempMap.keySet() != null) {
            for (String key : tempMap.keySet()) {
                // Each day's list is non-empty, because sortByDate only creates a list when it
                // adds a photo, so sortByLocation does not return null here.
                tempWholeDataMap.put(key, sortByLocation(tempMap.get(key)));
            }
            return tempWholeDataMap;
        } else {
            return null;
        }
    }

    /**
     * 根据时间分类
     *
     * @param imageInfoList
     */
    public static HashMap<String, List<SysImageInfo>> sortByDate(List<SysImageInfo> imageInfoList) {
        if (CollectionUtils.isEmpty(imageInfoList)) {
            return null;
        }
        HashMap<String, List<SysImageInfo>> tempMap = null;
        tempMap = new HashMap<>();
        for (int i = 0; i < imageInfoList.size(); i++) {
            // The key is the day string from toDate(); mergeMapByDate parses it back with
            // Date.parseFor and rebuilds it with toDate, so the two must round-trip for the later
            // lookup to find the group.
            String tempKey = imageInfoList.get(i).getDate().toDate();
            // E.g. photos dated A, B, A give {A:[p1,p3], B:[p2]}, with input order kept inside
            // each list.
            if (tempMap.get(tempKey) == null) {
                tempMap.put(tempKey, new ArrayList<SysImageInfo>());
            }
            tempMap.get(tempKey).add(imageInfoList.get(i));
        }
        return tempMap;
    }

    /**
     * 根据地点分类
     *
     * @param imageInfoList
     */
    public static HashMap<String, List<SysImageInfo>> sortByLocation(List<SysImageInfo> imageInfoList) {
        if (CollectionUtils.isEmpty(imageInfoList)) {
            return null;
        }
        HashMap<String, List<SysImageInfo>> tempDistanceMap = null;
        tempDistanceMap = new HashMap<>();
        for (int i = 0; i < imageInfoList.size(); i++) {
            // Both coordinates must be present; a photo with only one of them goes into the
            // NULL_DISTANCE_PIC group.
            if (imageInfoList.get(i).getLat() != null && imageInfoList.get(i).getLon() != null) {


                // getProvinceName can still return NULL_DISTANCE_PIC, so located photos without a
                // province share the group of unlocated ones.
                String tempCity = getProvinceName(imageInfoList.get(i));
                if (tempDistanceMap.get(tempCity) == null) {
                    tempDistanceMap.put(tempCity, new ArrayList<SysImageInfo>());
                }
                // Side effect: each photo's adInfo is overwritten with the key of its group.
                imageInfoList.get(i).setAdInfo(tempCity);

                tempDistanceMap.get(tempCity).add(imageInfoList.get(i));
            } else {
                if (tempDistanceMap.get(NULL_DISTANCE_PIC) == null) {
                    tempDistanceMap.put(NULL_DISTANCE_PIC, new ArrayList<SysImageInfo>());
                }
                tempDistanceMap.get(NULL_DISTANCE_PIC).add(imageInfoList.get(i));
                imageInfoList.get(i).setAdInfo(NULL_DISTANCE_PIC);
            }
        }

        return tempDistanceMap;
    }

    /**
     * Uses the photo's locationInfoIndex as a position in the full list loaded from
     * LocationInfoDao on each call, and stores the matching LocationInfo on the photo.
     */
    private static String getProvinceName(SysImageInfo sysImageInfo) {
        String name = NULL_DISTANCE_PIC;
        mLocationInfoDao = new LocationInfoDao();
        mDBLocationInfoList = mLocationInfoDao.getAll();
        if (CollectionUtils.isNotEmpty(mDBLocationInfoList) && sysImageInfo.getLocationInfoIndex() != null) {
            // parseInt throws NumberFormatException for a non-numeric index, and get throws
            // IndexOutOfBoundsException when the index is outside the loaded list; neither is
            // caught here.
            int index = Integer.parseInt(sysImageInfo.getLocationInfoIndex());
            LocationInfo temp = mDBLocationInfoList.get(index);
            sysImageInfo.setLocationInfo(temp);
            // An empty province gives NULL_DISTANCE_PIC; a nation equal to the fixed domestic name
            // gives "province city"; any other nation gives "nation province", joined by one
            // space.
            if (StringUtils.isEmpty(temp.getProvince())) {
                name = NULL_DISTANCE_PIC;
            } else if (StringUtils.equals("中国", temp.getNation())) {
                name = temp.getProvince() + " " + temp.getCity();
            } else {
                name = temp.getNation() + " " + temp.getProvince();
            }
        }
        return name;
    }

    /**
     * 根据时间分类,时间顺序显示,没有定位信息的图片放在最后
     *
     * @param hashMap
     */
    public static List<SysImageInfo> mergeMapAndSort(HashMap<String, HashMap<String, List<SysImageInfo>>> hashMap) {
        // Keys are parsed into Date objects so that days compare chronologically rather than as
        // strings.
        List<Date> keySet = new ArrayList<>();
        for (String key : hashMap.keySet()) {
            keySet.add(Date.parseFor(key));
        }
        List<SysImageInfo> mergeList = mergeMapByDate(hashMap, keySet);
        return mergeList;
    }

    /**
     * 将不规范的图片按照日期降序排序(先排序,将同一个日期中多张图放到一个列表中,然后合并)
     *
     * @param hashMap
     * @param keySet
     * @return
     */
    private static List<SysImageInfo> mergeMapByDate(HashMap<String, HashMap<String, List<SysImageInfo>>> hashMap, List<Date> keySet) {
        List<SysImageInfo> mergeList = new ArrayList<>();
        Object[] temp = keySet.toArray();
        for (int i = 0; i < temp.length - 1; i++) {
            for (int j = 0; j < temp.length - i - 1; j++) { // 冒泡排序，降序
                // E.g. [d1, d3, d2] with d1 earliest: the first pass swaps to [d3, d1, d2] and
                // then to [d3, d2, d1]; the second pass makes no swap.
                if (((Date) temp[j]).before((Date) temp[j + 1])) {
                    Object swap = temp[j];
                    temp[j] = temp[j + 1];
                    temp[j + 1] = swap;
                }
            }
        }
        for (int i = 0; i < temp.length; i++) {
            String key1 = ((Date) temp[i]).toDate();
            // If a key does not round-trip, get returns null and mergeMapAndAddEmptyObj
            // contributes an empty list for that day.
            mergeList.addAll(mergeMapAndAddEmptyObj(hashMap.get(key1)));
        }
        return mergeList;
    }


    /**
     * 时间和地点数据合并 (需要在合并时添加空补图)
     *
     * @param hashMap
     */
    private static List<SysImageInfo> mergeMapAndAddEmptyObj(HashMap<String, List<SysImageInfo>> hashMap) {
        // Flattens one day: every named place comes first, in HashMap iteration order, and
        // NULL_DISTANCE_PIC comes last. Padding goes into the map's own lists, so the caller's map
        // is changed.
        List<SysImageInfo> mergeList = new ArrayList<>();
        boolean firstShowDate = true;
        boolean hasLocationInIt = false;
        if (hashMap == null || hashMap.keySet().isEmpty()) {
            return mergeList;
        }
        for (String key : hashMap.keySet()) {
            if (!StringUtils.equals(key, NULL_DISTANCE_PIC)) {
                // Only the first named group gets showDate true, so the date header appears once
                // per day.
                addEmptyObj(hashMap, key, !hasLocationInIt);
                hasLocationInIt = true;
                mergeList.addAll(hashMap.get(key));
            }
        }
        if (hashMap.get(NULL_DISTANCE_PIC) != null) {

            // firstShowDate is never reassigned, so this reduces to !hasLocationInIt: the
            // no-location group shows the date only when the day has no named place.
            addEmptyObj(hashMap, NULL_DISTANCE_PIC, hasLocationInIt ? false : firstShowDate);
            mergeList.addAll(hashMap.get(NULL_DISTANCE_PIC));
        }
        return mergeList;
    }

    /**
     * @param hashMap
     * @param key
     * @param showDate
     * 添加空补图
     */
    private static void addEmptyObj(HashMap<String, List<SysImageInfo>> hashMap, String key, boolean showDate) {
        // E.g. with column 3 and 4 photos, 4 % 3 = 1, so 2 blank entries are appended to make 6
        // cells; 3 or 6 photos get no padding.
        if ((hashMap.get(key).size() % column != 0)) {
            int count = column - (hashMap.get(key).size() % column);
            for (int i = 0; i < count; i++) {
                hashMap.get(key).add(new SysImageInfo());
            }
        }
        // Index 0 is a real photo, because the list is non-empty and padding is only appended at
        // the end.
        hashMap.get(key).get(0).setIsFirst(true);
        hashMap.get(key).get(0).setShowDate(showDate);
        hashMap.get(key).get(0).setAdInfo(key);
    }
}
