/*
 * Static helpers that render Views into bitmaps, place template elements relative to their parent
 * canvas, format ages and year-month labels in Chinese, manage per-work image folders and JPEG
 * compression of user photos, and open ShareSDK OnekeyShare dialogs for several social platforms.
 * Most methods stand alone, but three call chains exist: scaleCompressBitmap → scaleBitmap →
 * compressBitmapToFile → handleImageToFile → getWorkImagePath; getPrettyAge and
 * getPrettyAgeChinese → getNeturalAge → getMonthsOfAge and isEndOfMonth; and relateXY →
 * getRelateParent. No mutable state is shared; the fields are a logger and two constant numeral
 * tables.
 */
package io.galvafen.telnetia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import io.galvafen.telnetia.dto.ShareWorkDTO;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.element.Common;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.widget.template.PageView;
import io.galvafen.library.Config;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.Benchmark;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.GLog;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class TelnetiaUtils {

    private static final Logger logger = LoggerFactory.getLogger(TelnetiaUtils.class);
    /**
     * Chinese numerals indexed by value from 0 to 12, so NUMERIC[n] is the word for n;
     * getPrettyAgeChinese indexes it with month counts.
     */
    private static final String[] NUMERIC = {"零", "一", "二", "三", "四", "五",
            "六", "七", "八", "九", "十", "十一", "十二"};
    /**
     * Same as NUMERIC except index 2, which holds the form of two used before measure words.
     */
    private static final String[] NUMERIC_TWO = {"零", "一", "两", "三", "四", "五", "六",
            "七", "八", "九", "十", "十一", "十二"};

    public static String getVersion(Context context) {
        // Builds an ampersand-joined key:value string of device model, Android version, a fixed
        // app name and the app version.
        return "ProductModel:" + AndroidUtils.getDriverModel() + "&AndroidVersion:" + AndroidUtils.getDriverVersionName() + "&AppName:jianyin&AppVersion:" + AndroidUtils.getAppVersionName(context);
    }
    /**
     * Returns {latitude, longitude} read from the file's EXIF data; if the file has no location
     * tags, ExifInterface leaves the array unfilled, so the result is {0, 0} rather than null. It
     * returns null only when the file cannot be opened.
     */
    public float[] getLatLong(String filename) {
        try {
            ExifInterface exif = new ExifInterface(filename);
            float[] latlng = new float[2];
            exif.getLatLong(latlng);
            return latlng;
        } catch (IOException e) {
            logger.e("getLatLong failed:", e);
            return null;
        }
    }

    public static Bitmap convertViewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        // Dropping the old cache first keeps a previous render from being reused.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        int width = -1, height = -1;
        // Layout params hold pixel sizes only when positive; MATCH_PARENT and WRAP_CONTENT are
        // negative, so those views fall through to the unspecified measure below and take their
        // natural size.
        if (view.getLayoutParams() != null) {
            width = view.getLayoutParams().width;
            height = view.getLayoutParams().height;
        }
        GLog.v("convertViewToBitmap", "width:" + width + " height:" + height);

        Benchmark.start("measure");
        if (width > 0 && height > 0) {
            view.measure(width, height);
        } else {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        Benchmark.end("measure");

        Benchmark.start("layout");
        // Lays the view out at the origin so it draws from (0,0) into a bitmap of exactly
        // width×height.
        view.layout(0, 0, width, height);
        Benchmark.end("layout");
        // The target bitmap comes from GGlide.getBitmap rather than Bitmap.createBitmap; the view
        // is then drawn straight onto it.
        Bitmap bitmap = GGlide.getBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 将视图转换成Bitmap
     *
     * @param view 需要转换Bitmap的视图
     * @return bitmap
     */
    public static Bitmap convertViewToBitmapCreatBitmap(View view) {
        if (view == null) {
            return null;
        }
        view.setDrawingCacheEnabled(true);
        int width = -1, height = -1;
        if (view.getLayoutParams() != null) {
            width = view.getLayoutParams().width;
            height = view.getLayoutParams().height;
        }
        GLog.v("convertViewToBitmap", "width:" + width + " height:" + height);
        Benchmark.start("measure");
        if (width > 0 && height > 0) {
            view.measure(width, height);
        } else {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        Benchmark.end("measure");
        Benchmark.start("layout");
        view.layout(0, 0, width, height);
        Benchmark.end("layout");
        // Passing true asks for a high-quality cache, which the result is then built from.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
        return bitmap;
    }

    /**
     * Renders the view as a square whose side is 45% of the screen width; with a 1080-pixel-wide
     * screen it lays out a 486×486 area. The measure pass only gives children their sizes, and the
     * square bounds come from the layout call.
     */
    public static Bitmap curlCreatBitmap(View view) {
        if (view == null) {
            return null;
        }
        //*0.45f是Curl的page的尺寸
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float width =AndroidUtils.getScreenWidth(view.getContext())*0.45f;
        view.layout(0, 0, (int)width, (int)width);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
        return bitmap;
    }


    /**
     * Renders the view at its natural, unconstrained size into a new ARGB_8888 bitmap; unlike the
     * other converters it does not check for a null view and does not read layout params.
     */
    public static Bitmap getBitmapFromView(View v) {
        v.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        v.draw(c);
        return returnedBitmap;
    }

    /**
     * Only element-model Canvas instances can act as parents; the first one whose relateID equals
     * id is returned, or null when none matches.
     */
    public static Common getRelateParent(List<Common> commons, String id) {
        for (Common common : commons) {
            if (common instanceof io.galvafen.telnetia.entity.element.Canvas) {
                if (StringUtils.equals(common.getRelateID(), id)) {
                    return common;
                }
            }
        }
        return null;
    }

    /**
     * Positions each element that names a parent (relateFID) by adding an anchor-based offset to
     * the parent's X/Y, marks it related, links the parent and inherits the parent's imgid when
     * that is non-empty. Passes repeat recursively until every pending parent has itself been
     * placed, so chains of nested canvases settle in as many passes as their depth.
     */
    public static void relateXY(final List<Common> commons) {
        boolean allRelated = true;
        for (Common common : commons) {
            if (StringUtils.isNotEmpty(common.getRelateFID())) {
                Common parent = getRelateParent(commons, common.getRelateFID());
                // A parent not yet placed is skipped for now; another pass is requested unless the
                // parent is its own root (relateFID equals relateID). A root that is never marked
                // related does not trigger a repeat.
                if (parent.isRelated() == false) {
                    if (StringUtils.equals(parent.getRelateFID(), parent.getRelateID()) == false) {
                        allRelated = false;
                    }
                    continue;
                }
                float offsetX = 0, offsetY = 0;
                // Anchor pairs are tried in a fixed order and the first one present wins:
                // top-left, top-right, bottom-left, bottom-right, left-right, top-bottom. With
                // none of them, the offset stays 0 and the element sits on the parent's origin.
                if (StringUtils.isNotEmpty(common.getTop()) && StringUtils.isNotEmpty(common.getLeft())) {// top,left
                    offsetY = Float.parseFloat(common.getTop());
                    offsetX = Float.parseFloat(common.getLeft());
                } else if (StringUtils.isNotEmpty(common.getTop()) && StringUtils.isNotEmpty(common.getRight())) { //top,right
                    //右坐标系移动原始的坐标
                    offsetY = Float.parseFloat(common.getTop());
                    // Converts a right anchor into a left offset: parent width 300, right "20" and
                    // element width 100 give offsetX = 300 - 20 - 100 = 180.
                    offsetX = parent.getWidth() - Float.parseFloat(common.getRight()) - common.getWidth();
                } else if (StringUtils.isNotEmpty(common.getBottom()) && StringUtils.isNotEmpty(common.getLeft())) {//bottom,left
                    //下的坐标系根据height上移
                    offsetY = parent.getHeight()-Float.parseFloat(common.getBottom()) - common.getHeight();
                    offsetX = Float.parseFloat(common.getLeft());
                } else if (StringUtils.isNotEmpty(common.getBottom()) && StringUtils.isNotEmpty(common.getRight())) {//bottom,right
                    //右下坐标系根据宽高移动原始的坐标
                    offsetY = parent.getHeight()-Float.parseFloat(common.getBottom()) - common.getHeight();
                    offsetX = parent.getWidth()- Float.parseFloat(common.getRight()) - common.getWidth();
                } else if (StringUtils.isNotEmpty(common.getLeft()) && StringUtils.isNotEmpty(common.getRight())) {//left，right
                    float left = Float.parseFloat(common.getLeft());
                    float right = Float.parseFloat(common.getRight());
                    // Left and right both 0 mean centre horizontally: parent width 300 and element
                    // width 100 give offsetX = (300 - 100) / 2 = 100; otherwise only left is used.
                    // The top-bottom case below centres vertically the same way.
                    if (left == 0 && right == 0) {
                        offsetX = (parent.getWidth() - common.getWidth()) / 2.0f;
                    } else {
                        offsetX = left;
                    }
                } else if (StringUtils.isNotEmpty(common.getTop()) && StringUtils.isNotEmpty(common.getBottom())) {//top,bottom
                    float top = Float.parseFloat(common.getTop());
                    float bottom = Float.parseFloat(common.getBottom());
                    if (top == 0 && bottom == 0) {
                        offsetY = (parent.getHeight() - common.getHeight()) / 2.0f;
                    } else {
                        offsetY = top;
                    }
                }
                common.setX(parent.getX() + offsetX);
                common.setY(parent.getY() + offsetY);
                common.setIsRelated(true);
                common.setParent(parent);
                if (StringUtils.isNotEmpty(parent.getImgid())) {
                    common.setImgid(parent.getImgid());
                }
            }
        }
        if (allRelated == false) {
            // Recursion ends only once a pass sets no pending flag; elements already related are
            // placed again on each pass from their parent's current position.
            relateXY(commons);
        }
    }

    /**
     * Null passes through. Values starting with file:, http: or https: are returned unchanged, and
     * anything else is treated as a relative path and prefixed with the fixed site base.
     */
    public static String buildUrl(String url) {
        if (url != null) {
            if (!url.startsWith("file:")) {//本地文件
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = "http://www.printshop.example/" + url;
                }
            }
        }
        logger.d(url);
        return url;
    }

    /**
     * 生成随机数从min到max
     *
     * @param min int
     * @param max int
     * @return int
     */
    public static int random(int min, int max) {
        int add = 1;
        int len = Math.abs(max - min) + add;
        return (int) (Math.random() * len) + (min > max ? max : min);
    }

    /**
     * Formats the age between two dates as a string like "2岁3个月". A birth date after now gives
     * "0个月", and a null date gives "". When hasMonth is true only the years are shown for ages
     * with both years and months.
     */
    public static String getPrettyAge(Date birth, Date now,boolean hasMonth) {
        String returnStr = "";

        if (birth != null && now != null) {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);

            Calendar cal = Calendar.getInstance();
            cal.setTime(birth);
            if (birth.getTime() > now.getTime()) {
                returnStr = "0个月";
            } else {
                int[] ageArray = getNeturalAge(cal, nowCal);
                // A remainder of days in an otherwise whole month counts as one extra month, so 1
                // year 0 months 5 days shows as 1 year 1 month.
                if(ageArray[1] == 0&& ageArray[2]>0){
                    ageArray[1]+=1;
                }
                if (ageArray[0] > 0 && ageArray[1] > 0) {
                   if(hasMonth){
                       returnStr = ageArray[0] + "岁";
                   }else {
                       returnStr = ageArray[0] + "岁" + ageArray[1]
                               + "个月";
                   }
                } else if (ageArray[0] > 0 && ageArray[1] <= 0) {
                    returnStr = ageArray[0] + "岁";
                } else {
                    // Ages under a year never show as zero months: 0 months and 0 days still reads
                    // "1个月".
                    if (ageArray[1] <= 0) {
                        ageArray[1] = 1;
                    }
                    returnStr = ageArray[1] + "个月";
                }
            }
        }
        return returnStr;
    }

    /**
     * Numbers up to 12 become Chinese words; larger ones, such as 15 years, fall back to digits.
     */
    private static String toNumeric(int n) {
        return n < NUMERIC.length ? NUMERIC[n] : String.valueOf(n);
    }

    /**
     * Chinese-numeral variant of getPrettyAge without the hasMonth switch. Months from
     * getNeturalAge are 0 to 11, and the +1 bump only applies at 0, so indexing NUMERIC with a
     * month count stays in range.
     */
    public static String getPrettyAgeChinese(Date birth, Date now) {
        String returnStr = "";

        if (birth != null && now != null) {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);

            Calendar cal = Calendar.getInstance();
            cal.setTime(birth);
            if (birth.getTime() > now.getTime()) {
                returnStr = "零个月";
            } else {
                int[] ageArray = getNeturalAge(cal, nowCal);
                if(ageArray[1] == 0&& ageArray[2]>0){
                    ageArray[1]+=1;
                }
                if (ageArray[0] > 0 && ageArray[1] > 0) {
                    returnStr = toNumeric(ageArray[0]) + "岁" + NUMERIC[ageArray[1]]
                            + "个月";
                } else if (ageArray[0] > 0 && ageArray[1] <= 0) {
                    returnStr = toNumeric(ageArray[0]) + "岁";
                } else {
                    if (ageArray[1] <= 0) {
                        ageArray[1] = 1;
                    }
                    returnStr = NUMERIC[ageArray[1]] + "个月";
                }
            }
        }
        return returnStr;
    }

    /**
     * Returns {years, months, days} between the two dates, handling days of the month that don't
     * line up via end-of-month rules. It mutates calendarNow by stepping it back a month in two of
     * the branches, so callers must not reuse that calendar afterwards.
     */
    public static int[] getNeturalAge(Calendar calendarBirth,
                                      Calendar calendarNow) {
        int _Months, _Days;

        int _DayOfBirth = calendarBirth.get(Calendar.DAY_OF_MONTH);
        int _DayOfNow = calendarNow.get(Calendar.DAY_OF_MONTH);

        // 0. 简单的情形
        if (_DayOfBirth <= _DayOfNow) {
            // Birth day on or before today's day: whole months come straight from the year and
            // month difference. Within the same month the day count includes today, so birth and
            // now on the same day give 0 months 1 day.
            _Months = getMonthsOfAge(calendarBirth, calendarNow);
            _Days = _DayOfNow - _DayOfBirth;
            if (_Months == 0) {
                _Days += 1;
            }
        } else {
            // 1. 不测试类似小月的情况，如果Now和Birth都是在月底，视为相等
            if (isEndOfMonth(calendarBirth)) {
                if (isEndOfMonth(calendarNow)) {
                    _Months = getMonthsOfAge(calendarBirth, calendarNow);

                    _Days = 0;
                } else {
                    calendarNow.add(Calendar.MONTH, -1);
                    _Months = getMonthsOfAge(calendarBirth, calendarNow);
                    _Days = _DayOfNow + 1;
                }
            } else {
                if (isEndOfMonth(calendarNow)) {
                    _Months = getMonthsOfAge(calendarBirth, calendarNow);
                    _Days = 0;
                } else {
                    // Otherwise the last month is not complete. For 15 Jan 2020 to 10 Mar 2021 now
                    // becomes 10 Feb 2021, months = 12 + 1 = 13, Feb has 28 days so days = 28 - 15
                    // + 10 = 23, giving {1, 1, 23}.
                    calendarNow.add(Calendar.MONTH, -1);
                    _Months = getMonthsOfAge(calendarBirth, calendarNow);

                    int _MaxDay = calendarNow.getActualMaximum(Calendar.DATE);
                    if (_MaxDay > _DayOfBirth) {
                        _Days = _MaxDay - _DayOfBirth + _DayOfNow;
                    } else {
                        _Days = _DayOfNow;
                    }
                }

            }
        }

        // Folds whole months into years, leaving months in 0..11.
        int _Year = _Months / 12;
        _Months %= 12;
        return new int[]{_Year, _Months, _Days};
    }

    /**
     * Month difference from year and month fields only, ignoring days: 20 Dec 2020 to 1 Jan 2021
     * counts as 1.
     */
    public static int getMonthsOfAge(Calendar cal1, Calendar cal2) {
        int y = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
        int m = cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);

        return y * 12 + m;
    }

    /**
     * True when the calendar's day is the last day of its own month, so 28 Feb in a non-leap year
     * counts.
     */
    public static boolean isEndOfMonth(Calendar cal) {
        int dom = cal.get(Calendar.DAY_OF_MONTH);
        return dom == cal.getActualMaximum(Calendar.DATE);
    }

    /**
     * 根据日期和偏移量计算年月
     *
     * @param position 基于position差
     * @return
     */
    public static String getYearMonth(String date, int position) {
        // Expects at least "yyyy-MM" before any further dash-separated parts. Position 1 gives the
        // same month; for "2021-11" with position 3, month = 11 + 3 - 1 = 13, year = 2021 + 12/12
        // = 2022, and month = 12 % 12 + 1 = 1, giving "2022年1月".
        String[] tempStr = date.split("\\-");
        int year = Integer.valueOf(tempStr[0]);
        int month = Integer.valueOf(tempStr[1]) + position - 1;
        year = year + (month - 1) / 12;
        month = ((month - 1) %12) +1;
        return year + "年" + month + "月";
    }

    public static String randomUUID(){
        return UUID.randomUUID().toString();
    }

    /**
     * Height in pixels of the system bar area below the app: real display height minus usable
     * height. Before API 17, which lacks getRealMetrics, it always returns 0.
     */
    public static int getNavigationBarSize(Activity activity){
        int bottom = 0;
            if (Build.VERSION.SDK_INT >= 17) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int usableHeight = metrics.heightPixels;
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int realHeight = metrics.heightPixels;
                if (realHeight > usableHeight)
                    bottom = realHeight - usableHeight;
                else
                    bottom = 0;
            }
        return bottom;
    }

    /**
     * Turns each newline into a space; null or empty input gives "".
     */
    public static String replaceBlank(String str) {
        String result = "";
        if (StringUtils.isNotEmpty(str)) {
            Pattern p = Pattern.compile("\n");
            result = p.matcher(str).replaceAll(" ");
        }
        return result;
    }

    /**
     * Turns each newline into a full-width comma, for one-line titles; null or empty input gives
     * "".
     */
    public static String replaceComma(String str) {
        String result = "";
        if (StringUtils.isNotEmpty(str)) {
            Pattern p = Pattern.compile("\n");
            result = p.matcher(str).replaceAll("，");
        }
        return result;
    }

    /**
     * Returns the work's image folder path with a trailing separator, so a file name can be
     * appended directly as handleImageToFile does. On first creation it also drops a .nomedia file
     * so Android's media scanner skips these images; a failure there is only logged.
     */
    public static String getWorkImagePath(String workLocalId) {
        String images = Config.getDataPath() + "works" + File.separator + workLocalId + File.separator;
        File fileDir = new File(images);
        //文件夹不存在则创建
        if (!fileDir.exists()) {
            fileDir.mkdirs();
            try {
                new File(images, ".nomedia").createNewFile();
            } catch (IOException e) {
                logger.e("getWorkImagePath failed:", e);
            }
        }
        return  images;
    }

    /**
     * Only builds the File for the raw image folder; unlike getWorkImagePath it neither creates
     * the folder nor checks that it exists.
     */
    public static File getWorkImageRawPathFile(String workLocalId) {
        String images = Config.getDataPath() + Config.IMAGES_PATH + File.separator + workLocalId;
        File fileDir = new File(images);
        return fileDir;
    }

    //递归删除文件夹目录下所有
    public static void deleteFileOrDirectory(File file) {
        //判断文件是否存在
        if (file.exists()) {
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                // listFiles returns null when the directory cannot be read; that case is handled
                // like an empty folder.
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                if (null == files ||files.length == 0) {
                    file.delete();
                } else {
                    // Children are deleted depth-first before the folder itself, because
                    // File.delete fails on a non-empty directory.
                    for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                        deleteFileOrDirectory(files[i]);
                    }
                    file.delete();//删除文件夹
                }
            }
        }
    }

    /**
     * Opens the ShareSDK dialog aimed at WeChat chats with text, link and image. When no image URL
     * is given, the launcher icon copied out of the assets is attached instead.
     */
    public static void weChatShare(Context mContext,final  ShareWorkDTO.ShareResult shareResult,boolean isShowTitle){
        OnekeyShare oks = new OnekeyShare();
        //分享微信朋友，会调用到微信聊天界面，支持 设置标题/图片/文字
        //判断是否需要显示的标题
        if(isShowTitle){
            oks.setTitle(shareResult.getTitle());
        }
        if(StringUtils.isNotEmpty(shareResult.getImage())){
            oks.setImageUrl(shareResult.getImage());
        }else {
            oks.setImagePath(FileUtils.getAssetsToPath(mContext,"ic_launcher.png"));
        }
        oks.setText(shareResult.getContent());
        oks.setUrl(shareResult.getUrl());
        oks.setSilent(false);
        if (Wechat.NAME != null) {
            oks.setPlatform(Wechat.NAME);
        }
        oks.show(mContext);
    }
    public static void momentShare(final Context mContext, final  ShareWorkDTO.ShareResult shareResult){
        OnekeyShare oks = new OnekeyShare();
        //分享朋友圈，分享微信朋友圈，朋友圈里分享会有地址显示，所以不需要在text中显示,支持 设置标题/图片/文字
        String mUrl = shareResult.getUrl() + "\n";
        String content  = shareResult.getContent();
        String mContent = content;
        if (content.contains(mUrl)) {
             mContent = content.replace(mUrl, "");
        }
        String result = TelnetiaUtils.replaceComma(mContent);
        oks.setTitle(result);
        oks.setText(shareResult.getContent());
        if(StringUtils.isNotEmpty(shareResult.getImage())){
            oks.setImageUrl(shareResult.getImage());
        }else {
            oks.setImagePath(FileUtils.getAssetsToPath(mContext,"ic_launcher.png"));
        }
        oks.setUrl(shareResult.getUrl());
        oks.setSilent(false);
        if (WechatMoments.NAME != null) {
            oks.setPlatform(WechatMoments.NAME);
        }
        oks.show(mContext);
    }
    public static void weiBoShare(Context mContext,final ShareWorkDTO.ShareResult shareResult){
        OnekeyShare oks = new OnekeyShare();
        // 新浪微博  标题分享不显示
        String url = shareResult.getUrl();
        String content = shareResult.getContent();
        String mContent = content;
        if (content.contains(url)) {
            mContent = content.replace(url, "");
        }
        mContent = mContent + url;
        oks.setText(mContent);
        if(StringUtils.isNotEmpty(shareResult.getImage())){
            oks.setImageUrl(shareResult.getImage());
        }else {
            oks.setImagePath(FileUtils.getAssetsToPath(mContext,"ic_launcher.png"));
        }
        oks.setSilent(false);
        if (SinaWeibo.NAME != null) {
            oks.setPlatform(SinaWeibo.NAME);
        }
        oks.show(mContext);
    }
    public static void  qqShare(Context mContext,final ShareWorkDTO.ShareResult shareResult,boolean isShowTitle){
        OnekeyShare oks = new OnekeyShare();
        //分享QQ
        //简介超过35个字符时截取
        String content = (shareResult.getContent()).length() > 35 ?
                (shareResult.getContent()).substring(0,34) + "……":(shareResult.getContent());
        //判断是否需要显示的标题
        if(isShowTitle){
            oks.setTitle(shareResult.getTitle());
        }
        oks.setText(content);
        oks.setTitleUrl(shareResult.getUrl());
        oks.setImageUrl(shareResult.getImage());
        oks.setSilent(false);
        if (QQ.NAME != null) {
            oks.setPlatform(QQ.NAME);
        }
        oks.show(mContext);
    }

    /**
     * Full pipeline for one user photo: downsample per the goods' size rules, JPEG-encode at the
     * goods' quality into the work folder, and return that file. Benchmark start and end use the
     * same key and must stay paired.
     */
    public static File scaleCompressBitmap(UserPhoto userPhoto, Goods goods) {
        Benchmark.start("compress");
        Bitmap bitmap = TelnetiaUtils.scaleBitmap(userPhoto, goods);
        logger.d("compressFileSize newOpts.outHeight:" + bitmap.getHeight() + "newOpts.outWidth:" + bitmap.getWidth()+", goodsQuality:" + goods.getQuality());
        File file = compressBitmapToFile(bitmap, userPhoto, goods.getQuality());
        logger.d("compressFileSize file:" + FileUtils.getFileSize(file.length()) + "file.getPath():" + file.getPath());
        Benchmark.end("compress");
        return file;
    }


    /**
     * 按比例缩小图片
     *
     * @return
     */
    public static Bitmap scaleBitmap(UserPhoto userPhoto, Goods good) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // First decode reads only the dimensions; the flag is cleared afterwards so the real
        // decode below returns pixels.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(userPhoto.getPath(),
                newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = Float.valueOf(good.getMinHeight());
        float ww = Float.valueOf(good.getMinWidth());
        Log.d("scaleBitmap", "w:" + w + " h:" + h + " ww:" + ww + " hh:" + hh);

        Log.d("scaleBitmap", "goods.getMaxHeight():" + good.getMaxHeight() + " goods.getMaxWidth():" + good.getMaxWidth() + "goods.getMinHeight():" + good.getMinHeight() + "goods.getMinWidth():" + good.getMinWidth());
        int be = 1;

        // Downsampling is skipped whenever PhotoUtil.isPicPiOk accepts the photo. Otherwise the
        // longer side is divided by the matching minimum: a 4000×3000 photo with a minimum width
        // of 1000 gives be = 4. Ratios under 1 are raised to 1.
        if (!PhotoUtil.isPicPiOk(userPhoto, good)) {
            if (w >= h && w > ww) {/*如果宽度大的话根据宽度固定大小缩放*/
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {/*如果高度高的话根据高度固定大小缩放*/
                be = (int) (newOpts.outHeight / hh);
            }
            if (be <= 0) {
                be = 1;
            }
        }
        // 内存不足时逐步增大采样率重试
        while (true) {
            try {
                newOpts.inSampleSize = be;
                return BitmapFactory.decodeFile(userPhoto.getPath(), newOpts);
            } catch (OutOfMemoryError e) {
                logger.e("java.lang.OutOfMemoryError,current be:" + be);
                be++;
            }
        }
    }

    /**
     * 质量压缩方法
     *
     * @param image
     * @param userPhoto
     * @param goodQuality
     * @return
     */
    private static File compressBitmapToFile(Bitmap image, UserPhoto userPhoto, final String goodQuality) {
        // Quality arrives as text such as "80%"; the percent sign is stripped before parsing, and
        // handleImageToFile clamps the number.
        int quality = Integer.valueOf(goodQuality.replace("%", ""));
        return handleImageToFile(image, userPhoto.getWorkLocalId(), userPhoto.getId(), quality);
    }

    public static File handleImageToFile(Bitmap image, final String workLocalId, final String fileName, int option) {
        // Clamps quality to 0..95: 120 becomes 95 and -5 becomes 0.
        int quality = Math.min(Math.max(0, option), 95);
        Bitmap bitmap = image;
        // .jpg and .png are stripped from the name, and the file is always written as JPEG into
        // the work folder from getWorkImagePath.
        File tempFile = new File(TelnetiaUtils.getWorkImagePath(workLocalId) + fileName.replaceAll(".jpg", "").replaceAll(".png", ""));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            //png是无损的不起作用
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);//压缩成jpg图片
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            logger.e("handleImageToFile failed:", e);
        } catch (IOException e) {
            logger.e("handleImageToFile failed:", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    logger.e("handleImageToFile failed:", e);
                }
            }
        }
        // Runs whether or not writing succeeded, so the bitmap always goes to GGlide.putBitmap;
        // the File is returned even if nothing was written.
        GGlide.putBitmap(bitmap);
        return tempFile;
    }

    public static void resetPageViewMargin(TemplateHelper mTemplateHelper,int position){
        PageView pageView = mTemplateHelper.getPageViewByPosition(position);
        // Assumes the template view sits in a RelativeLayout. Its margins are cleared and the page
        // view is then given fixed layout params equal to its page width and height.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) pageView.getTemplateView().getLayoutParams();
        p.setMargins(0, 0, 0, 0);
        pageView.getTemplateView().setLayoutParams(p);
        pageView.setLayoutParams(new RelativeLayout.LayoutParams(pageView.getPageWidth(), pageView.getPageHeight()));
        pageView.requestLayout();
    }

    /**
     * Integer.MIN_VALUE stands for no colour, so the padding area is left undrawn.
     */
    public static Bitmap addPaddindToBitmap(Bitmap src, int paddingLeft, int paddingTop) {
        return addPaddindToBitmap(src, paddingLeft, paddingTop, Integer.MIN_VALUE);
    }

    public static Bitmap addPaddindToBitmap(Bitmap src, int paddingLeft, int paddingTop, int paddingColor) {
        // Padding is added only on the left and top: a 100×50 source with padding 10 and 20 gives
        // a 110×70 output with the source drawn at (10, 20).
        Bitmap outputimage = GGlide.getBitmap(src.getWidth() + paddingLeft, src.getHeight() + paddingTop, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(outputimage);
        if (paddingColor != Integer.MIN_VALUE) {
            can.drawColor(paddingColor);
        }
        can.drawBitmap(src, paddingLeft, paddingTop, null);

        return outputimage;
    }

    /**
     * 验证文本长度,是否合法
     *
     * @param str
     * @param len
     */
    public static boolean checkTextLengthIsOk(String str, int len) {
        // True when the weighted length from getLength is at most len.
        if (getLength(str) > len) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取文本的长度,一个半角字符1个长度,其他字符2个长度
     *
     * @param str
     */
    public static int getLength(String str) {
        int valueLength = 0;
        //遍历每一个字符
        for (int i = 0; i < str.length(); i++) {
            char temp = str.charAt(i);
            if (isDbcCase(temp)) {
                valueLength++;
            } else {
                valueLength += 2;
            }
        }
        return valueLength;
    }

    /**
     * 判断字符串的首字符是否为非半角字符
     *
     * @param str
     */
    public static boolean hasChineseChar(String str) {
        // Only the first character is checked; an empty string gives false.
        boolean flag = false;
        if (0 < str.length()) {
            char temp = str.charAt(0);
            if (!isDbcCase(temp)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 判断当前字符是否是半角字符
     * 范围为:0020..007F,以及半角片假名等FF61..FF9F
     *
     * @param c
     */
    public static boolean isDbcCase(char c) {
        return c >= 0x0020 && c <= 0x007f || c >= 0xff61 && c <= 0xff9f;
    }

    /**
     * Returns {width, height} of the photo as displayed, swapping the stored values when the EXIF
     * orientation rotates the image.
     */
    public static Float[] getPhotoRealWidthAndHeight(UserPhoto userPhoto) {
        Float[] params = {userPhoto.getWidth(), userPhoto.getHeight()};
        checkOrientation(params, userPhoto);
        return params;
    }

    private static void checkOrientation(Float[] params,UserPhoto userPhoto) {
        if(StringUtils.isNotEmpty(userPhoto.getExifInfo().getTAG_ORIENTATION())){
            // EXIF orientations 6 and 8 are the 90° and 270° rotations, the only values that swap
            // width and height; the tag is parsed as an integer.
            if(Integer.valueOf(userPhoto.getExifInfo().getTAG_ORIENTATION()) == 6 || Integer.valueOf(userPhoto.getExifInfo().getTAG_ORIENTATION()) == 8){
                float tempFloat = params[0];
                params[0] = params[1];
                params[1] = tempFloat;
            }
        }
    }

}
