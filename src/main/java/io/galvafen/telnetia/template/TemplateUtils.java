package io.galvafen.telnetia.template;

import android.util.Log;

import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.entity.Content;
import io.galvafen.telnetia.entity.InPage;
import io.galvafen.telnetia.entity.MouthType;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.module.CalendarModule;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.BaseDate;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.library.util.date.DateUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateUtils {

    private static final Logger LOG = LoggerFactory.getLogger(TemplateUtils.class);

    /**
     * 根据默认的背景框解析
     */
    public static TemplateBg getDefaultTemplateBg(String goodsId, String templateId) {
        // Only the first InPage is read. Its content is a JSON array, and the first element whose
        // elementType is "background" supplies the URLs. With no in-pages, no such element or a
        // JSON error (caught and logged), the returned TemplateBg keeps whatever was set so far,
        // possibly nothing.
        TemplateDao templateDao = new TemplateDao();
        Template template = templateDao.getItemByGoodsIdAndTemplateId(goodsId, templateId);
        Content content = template.getContent();
        List<InPage> inPages = content.getInpage();
        TemplateBg tbg = new TemplateBg();
        if (CollectionUtils.isNotEmpty(inPages)) {
            try {
                InPage defaultInPage = inPages.get(0);
                JSONArray jsonArary = new JSONArray(defaultInPage.getInpageContent());
                for (int index = 0, count = jsonArary.length(); index < count; index++) {
                    JSONObject jsonObject = (JSONObject) jsonArary.get(index);
                    String elementType = jsonObject.getString("elementType");
                    if (StringUtils.equals(elementType, "background")) {
                        String bgUrl = jsonObject.getString("url");
                        String airUrl = jsonObject.getString("printUrl");
                        // The small and the regular URL both take "url"; only the air URL comes
                        // from "printUrl".
                        tbg.setBgTemplateSmallUrl(bgUrl);
                        tbg.setBgTemplateUrl(bgUrl);
                        tbg.setBgTemplateAirUrl(airUrl);
                        break;
                    }
                }
            } catch (Exception e) {
                LOG.e("getDefaultTemplateBg error.");
            }
        }
        return tbg;
    }

    /**
     * Replaces each {n} with args[n], choosing by the number in the braces, so one argument can
     * fill several placeholders. An index out of range or a null argument leaves the placeholder
     * in the text. An empty format returns the first argument instead.
     */
    public static String textFormat(String format, String... args) {
        if (args != null) {
            if (StringUtils.isEmpty(format)) {
                format = args[0];
            } else {
                StringBuffer sb = new StringBuffer(format);
                //正则表达式，用于匹配字符串中的{...}
                String reg = "\\{[0-9]+\\}";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(format);
                // The matcher scans the unchanged format, so l holds how far the buffer has shrunk
                // (negative if it grew) and shifts each match into buffer positions. Example:
                // "{0}-{1}" with "ab","c": {0} at 0..3 becomes "ab", l = 3 - 2 = 1; {1} at 4..7 is
                // then at 3..6, giving "ab-c".
                int l = 0;
                while (m.find()) {
                    String find = m.group();
                    String f1 = find.substring(1, find.length() - 1);
                    int i = Integer.parseInt(f1);
                    if (i < args.length) {
                        if (args[i] != null) {
                            sb.replace(m.start() - l, m.end() - l, args[i]);
                            l += find.length() - args[i].length();
                        }
                    }
                }
                format = sb.toString();
            }
        }
        return format;
    }

    /**
     * Arguments are consumed in order: the first matched placeholder uses args[0], the next
     * args[1], and once they run out the remaining placeholders stay. The braces' text picks the
     * rendering: "week", "month" and "holiday" in any case are keywords, anything else is a
     * pattern for toFormat. An empty format returns args[0].toDate().
     */
    public static String dateFormat(String format, BaseDate... args) {
        LOG.d("format: " + format + " args:" + args);
        if (args != null) {
            if (StringUtils.isEmpty(format)) {
                format = args[0].toDate();
            } else {
                StringBuffer sb = new StringBuffer(format);
                //正则表达式，用于匹配字符串中的{...}
                String reg = "\\{[\\w-\\.年月日]*\\}";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(format);
                int i = 0;
                int l = 0;
                // A null argument leaves its placeholder and does not advance i, so the next
                // placeholder is tried with the same argument.
                while (m.find() && i < args.length) {
                    String find = m.group();
                    String f = find.substring(1, find.length() - 1);
                    LOG.d("i:" + i + " " + f + " " + args[i]);
                    if (args[i] != null) {
                        String s = "";
                        // A holiday from the lunar conversion wins; otherwise DAY_OF_WEEK, 1 for
                        // Sunday to 7, is shifted by one to index WEEK_DAY_NAMES, e.g. Tuesday
                        // gives 3 and index 2.
                        if (StringUtils.equals(f.toLowerCase(), "week")) {
                            CalendarInfo calendarInfo = CalendarModule.solarToLunar(args[i]);
                            if (calendarInfo.hasHoliday()) {
                                s = calendarInfo.getHoliday();
                            } else {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(args[i]);
                                s = "星期" + DateUtils.WEEK_DAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
                            }
                        } else if (StringUtils.equals(f.toLowerCase(), "month")) {
                            s = args[i].toFormat("MM");
                            s = MouthType.getEnMonth(s);
                        } else if (StringUtils.equals(f.toLowerCase(), "holiday")) {
                            CalendarInfo calendarInfo = CalendarModule.solarToLunar(args[i]);
                            if (calendarInfo.hasHoliday()) {
                                s = calendarInfo.getHoliday();
                            }
                        } else {
                            // If toFormat throws, s stays empty and the placeholder is removed.
                            try {
                                s = args[i].toFormat(f);
                            } catch (Exception e) {
                                LOG.e("format error!", e);
                            }
                        }
                        sb.replace(m.start() - l, m.end() - l, s);
                        l += find.length() - s.length();
                        i++;
                    }
                }
                format = sb.toString();
            }
        }
        return format;
    }

    public static boolean isImageIdByUri(String uri) {
        return StringUtils.isNotEmpty(uri) ? uri.startsWith("imageid://") : false;
    }

    /**
     * Other URIs get a new, unsaved UserPhoto that carries only a new DateTime.
     */
    public static UserPhoto getImageInfoByUri(String uri) {
        UserPhoto userPhoto;
        if (isImageIdByUri(uri)) {
            PhotoDao photoDao = PhotoDao.me();
            userPhoto = photoDao.getPhotoById(uriToId(uri));
        } else {
            userPhoto = new UserPhoto();
            userPhoto.setDate(new DateTime());
        }
        return userPhoto;
    }

    public static String getImagePathByUri(String uri) {
        UserPhoto userPhoto = getImageInfoByUri(uri);
        if (userPhoto != null && StringUtils.isNotEmpty(userPhoto.getPath()) && FileUtils.checkFilePathExists(userPhoto.getThumbPath())) {
            return "file://" + userPhoto.getThumbPath();
        }
        return uri;
    }

    public static String uriToId(String uri) {
        return isImageIdByUri(uri) ? uri.substring("imageid://".length()) : uri;
    }

    /**
     * 检测作品照片是否遗失
     */
    public static boolean checkUserPhotoExists(String uri) {
        boolean flag = false;
        if (!StringUtils.isEmpty(uri)) {
            String path = uri.replaceAll("file://", "");
            flag = FileUtils.checkFileExists(path);
        }
        return flag;
    }

    /**
     * 获取作品遗失照片数量
     */
    public static int getWorkLostPhotoCount(String localId) {
        // A photo counts as lost when its thumbnail file is missing, whatever the state of the
        // original; checkWorkComplete relies on this count.
        int lostPhotoCount = 0;
        PhotoDao photoDao = PhotoDao.me();
        List<UserPhoto> photoList = photoDao.getAllByWorkLocalId(localId);
        for (UserPhoto userPhoto : photoList) {
            if (FileUtils.checkFilePathExists(userPhoto.getThumbPath()) == false) {
                //缩略图不存在,图片丢失
                LOG.e("lost photo:" + userPhoto);
                lostPhotoCount++;
            }
        }
        return lostPhotoCount;
    }

    /**
     * 判断作品照片是否已压缩完成
     */
    public static boolean isWorkPhotoCompressFinished(String localId) {
        // Photos whose original file is missing are skipped, not counted. Of the rest, only photos
        // with a non-empty extra_1 are inspected, and any with compress status 0 makes the result
        // false.
        int lostPhotoCount = 0;
        PhotoDao photoDao = PhotoDao.me();
        List<UserPhoto> photos = photoDao.getAllByWorkLocalId(localId);
        for (UserPhoto userPhoto : photos) {
            if (StringUtils.isEmpty(userPhoto.getPath()) || FileUtils.checkFilePathExists(userPhoto.getPath()) == false) {
                //原图片不存在
                LOG.e("lost source photo:" + userPhoto);
                continue;
            }
            if (!StringUtils.isEmpty(userPhoto.getExtra_1())) {
                if (userPhoto.getUserPhotoExtra1().getCompressStatus() == 0) {
                    lostPhotoCount++;
                }
            }
        }
        if (lostPhotoCount == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测作品是否照片已经完成
     */
    public static boolean checkWorkComplete(String localId) {
        int lostPhotoCount = getWorkLostPhotoCount(localId);
        Log.d("TemplateUtils", "Lost_Photo_Count_" + lostPhotoCount);
        return (lostPhotoCount == 0);
    }

    public static boolean checkCoverImage(Work work) {
        if (work != null && work.getCoverImage() != null) {
            String bgUrl = getImagePathByUri(work.getCoverImage().getUrl());
            return checkUserPhotoExists(bgUrl);
        }
        return false;
    }
}
