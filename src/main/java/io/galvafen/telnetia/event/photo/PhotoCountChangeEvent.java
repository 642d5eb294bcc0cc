/*
 * Describes a photo being added to or removed from a selection and links a UserPhoto to its
 * SysImageInfo. If no SysImageInfo is passed, the constructor finds one in the app-wide cached
 * list by matching path and sets that entry's selected flag to isAdd. Building the event therefore
 * changes shared state that other readers of that list will see.
 */
package io.galvafen.telnetia.event.photo;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.library.util.StringUtils;

import java.util.List;

public class PhotoCountChangeEvent {

    private UserPhoto userPhoto;

    private SysImageInfo sysImageInfo;

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean add) {
        isAdd = add;
    }

    private boolean isAdd;

    public PhotoCountChangeEvent(boolean isAdd, SysImageInfo sysImageInfo, UserPhoto userPhoto) {
        this.sysImageInfo = sysImageInfo;
        this.isAdd = isAdd;
        this.userPhoto = userPhoto;
        List<SysImageInfo> cacheList = AppContext.me().getSysImageInfoList();
        // When a sysImageInfo is supplied, it is kept as given and its selected flag is left
        // untouched.
        if (sysImageInfo == null) {
            // look up the cached system image with the same path and mark its selection
            for (SysImageInfo info : cacheList) {
                // The first entry whose path equals the photo's path is used. If no entry matches,
                // sysImageInfo stays null and no cached entry changes.
                if (StringUtils.equals(info.getPath(), userPhoto.getPath())) {
                    info.setIsSelected(isAdd);
                    this.sysImageInfo = info;
                    break;
                }
            }
        }
    }

    public void setUserPhoto(UserPhoto userPhoto) {
        this.userPhoto = userPhoto;
    }

    public UserPhoto getUserPhoto() {
        return userPhoto;
    }

    public SysImageInfo getSysImageInfo() {
        return sysImageInfo;
    }

    public void setSysImageInfo(SysImageInfo userPhoto) {
        this.sysImageInfo = userPhoto;
    }
}
