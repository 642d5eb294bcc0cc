/*
 * Holds the map of photo folders to their image lists in a single lazily created instance, shared
 * by every caller of init.
 */
package io.galvafen.telnetia.util;

import io.galvafen.telnetia.bean.SysImageInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoFolderUtil {
    private HashMap<String,ArrayList<SysImageInfo>> mPhotoFInfos;
    static PhotoFolderUtil photoFolderUtil;

    public static PhotoFolderUtil init(){
        if(photoFolderUtil==null){
            photoFolderUtil = new PhotoFolderUtil();
        }
        return photoFolderUtil;
    }

    /**
     * Returns null until setmPhotoFInfos is called; callers receive the stored map itself.
     */
    public HashMap<String,ArrayList<SysImageInfo>> getAllFolderMap(){
        return mPhotoFInfos;
    }

    public void setmPhotoFInfos(HashMap<String,ArrayList<SysImageInfo>> ps){
        mPhotoFInfos = ps;
    }
}
