/*
 * Static helpers for device info, rendering views into bitmaps, image URLs, ages, text length and
 * ShareSDK sharing. The age path runs from getPrettyAge or getPrettyAgeChinese into getNeturalAge,
 * which uses getMonthsOfAge and isEndOfMonth and may shift the Calendar it is given for the
 * current time. The four share methods each build an OnekeyShare from a Share, prefer its local
 * image path over text and links, pin one platform and show it. The length helpers all rest on
 * isDbcCase, which counts half-width characters as 1 and all others as 2.
 */
package io.telnetia.jianyin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import io.galvafen.library.Config;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.Benchmark;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.GLog;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.entity.Share;
import io.telnetia.jianyin.image.GGlide;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelnetiaUtils {

    private final static Logger logger = LoggerFactory.getLogger(TelnetiaUtils.class);

    /**
     * Produces ProductModel:<model>&AndroidVersion:<os>&AppName:jianyin&AppVersion:<version>, with
     * the values appended as returned, without encoding.
     */
    public static String getVersion(Context ctx) {
        String device = AndroidUtils.getDriverModel();
        String os = AndroidUtils.getDriverVersionName();
        String appname = "jianyin";
        String appversion = AndroidUtils.getAppVersionName(ctx);
        return new StringBuilder().append("ProductModel:").append(device)
                .append("&AndroidVersion:").append(os)
                .append("&AppName:").append(appname)
                .append("&AppVersion:").append(appversion).toString();
    }

    /**
     * Instance method, unlike the rest. Returns null when the file cannot be read; the array is
     * returned whether or not getLatLong found tags, so a file without GPS data yields {0, 0}.
     */
    public float[] getLatLong(String filename) {
        float[] latLong;
        try {
            ExifInterface exif = new ExifInterface(filename);

            latLong = new float[2];

            exif.getLatLong(latLong);
        } catch (IOException e) {
            logger.e("getLatLong failed:", e);
            latLong = null;
        }

        return latLong;
    }

    /**
     * Renders the view off-screen: measure, lay out at the origin, then draw onto an ARGB_8888
     * bitmap from GGlide.getBitmap. Returns null for a null view.
     */
    public static Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = null;
        if (view == null) {
            return bitmap;
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);

        int width = -1;
        int height = -1;
        // Only positive layout sizes are kept as the target; MATCH_PARENT and WRAP_CONTENT are
        // negative, so they, like missing params, fall to the unspecified measure. Example: params
        // of 300 by 200 give a 300x200 bitmap, while WRAP_CONTENT gives the view's measured size.
        if (view.getLayoutParams() != null) {
            width = view.getLayoutParams().width;
            height = view.getLayoutParams().height;
        }

        GLog.v("convertViewToBitmap", "width:" + width + " height:" + height);

        Benchmark.start("measure");
        if (width > 0 && height > 0) {
            view.measure(width, height);
        } else {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        Benchmark.end("measure");

        Benchmark.start("layout");
        // layout must follow measure so an unattached view and its children get positions and a
        // size before draw.
        view.layout(0, 0, width, height);
        Benchmark.end("layout");

        bitmap = GGlide.getBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        return bitmap;
    }

    /**
     * Same sizing as convertViewToBitmap, but the pixels come from a copy of the view's drawing
     * cache rather than a direct draw, and the cache is not destroyed first.
     */
    public static Bitmap convertViewToBitmapCreatBitmap(View view) {
        Bitmap bitmap = null;
        if (view == null) {
            return bitmap;
        }
        view.setDrawingCacheEnabled(true);

        int width = -1;
        int height = -1;
        if (view.getLayoutParams() != null) {
            width = view.getLayoutParams().width;
            height = view.getLayoutParams().height;
        }

        GLog.v("convertViewToBitmap", "width:" + width + " height:" + height);

        Benchmark.start("measure");
        if (width > 0 && height > 0) {
            view.measure(width, height);
        } else {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        Benchmark.end("measure");

        Benchmark.start("layout");
        view.layout(0, 0, width, height);
        Benchmark.end("layout");

        bitmap = Bitmap.createBitmap(view.getDrawingCache(true));

        return bitmap;
    }

    /**
     * Lays the view out as a square whose side is 45% of the screen width, whatever it measured,
     * then copies its drawing cache. Example: a 1080-pixel-wide screen gives a 486 by 486 bitmap.
     */
    public static Bitmap curlCreatBitmap(View view) {
        Bitmap bitmap = null;
        if (view == null) {
            return bitmap;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float size = AndroidUtils.getScreenWidth(view.getContext()) * 0.45f;
        view.layout(0, 0, (int) (size), (int) (size));
        view.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
        return bitmap;
    }

    /**
     * Sizes the bitmap to the view's unconstrained measured size; view must be non-null, and a
     * view that measures zero in either dimension makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),//支持多种尺寸，自适应
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }


    /**
     * Leaves null, file: and http(s): URLs as they are and prefixes anything else with the fixed
     * image host. Example: a/b.jpg becomes the host followed by a/b.jpg. The prefix test is
     * case-sensitive, so HTTP: would also get the host prepended.
     */
    public static String buildUrl(String url) {
        if (url != null && !url.startsWith("file:")) {
            if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                url = "http://www.imagehost.example/" + url;
            }
        }
        logger.d(url);
        return url;
    }

    /**
     * Returns a value in the inclusive range between the two bounds, given in either order.
     * Example: random(5, 2) gives full 4 and base 2, so Math.random()*4 truncates to 0..3 and the
     * result is 2..5.
     */
    public static int random(int begin, int end) {
        int full = Math.abs(end - begin) + 1;
        int base = begin > end ? end : begin;
        return (int) (Math.random() * full) + base;
    }

    /**
     * Numeral words indexed by value 0 to 12; toNumeric falls back to digits past the end.
     */
    private static final String[] NUMERIC = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
    private static final String[] NUMERIC_TWO = {"零", "一", "两", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    /**
     * Returns an empty string for a null date and a zero-months string when birth is after now.
     * Otherwise leftover days in a zero-month remainder count as one month. With isShowMonth true,
     * an age of a year or more shows only the years; with false, it shows years and months. Under
     * a year the month count is never below one. Example: {2, 0, 5} becomes {2, 1, 5}, shown as
     * two years one month when isShowMonth is false.
     */
    public static String getPrettyAge(Date birthDate, Date nowDate, boolean isShowMonth) {
        String prettyAge;
        if (birthDate == null || nowDate == null) {
            prettyAge = "";
        } else {
            // Fresh Calendars are needed because getNeturalAge may move calendarNow back a month.
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(nowDate);
            Calendar calendarBirth = Calendar.getInstance();
            calendarBirth.setTime(birthDate);

            if (birthDate.getTime() > nowDate.getTime()) {
                prettyAge = "0个月";
            } else {
                int[] ageArray = getNeturalAge(calendarBirth, calendarNow);
                if (ageArray[1] == 0 && ageArray[2] > 0) {
                    ageArray[1]++; // 不足1个月算1个月
                }
                if (ageArray[0] > 0 && ageArray[1] > 0) {
                    prettyAge = isShowMonth ? ageArray[0] + "岁" : ageArray[0] + "岁" + ageArray[1] + "个月";
                } else if (ageArray[0] > 0 && ageArray[1] <= 0) {
                    prettyAge = ageArray[0] + "岁";
                } else {
                    if (ageArray[1] <= 0) ageArray[1] = 1;
                    prettyAge = ageArray[1] + "个月";
                }
            }
        }
        return prettyAge;
    }

    private static String toNumeric(int n) {
        return n < NUMERIC.length ? NUMERIC[n] : String.valueOf(n);
    }

    /**
     * Same rules as getPrettyAge with isShowMonth false, but years use toNumeric, so 13 years and
     * up appear as digits, and months index NUMERIC directly; remainder months stay below 12,
     * which keeps that index in range.
     */
    public static String getPrettyAgeChinese(Date birthDate, Date nowDate) {
        String prettyAge;
        if (birthDate == null || nowDate == null) {
            prettyAge = "";
        } else {
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(nowDate);
            Calendar calendarBirth = Calendar.getInstance();
            calendarBirth.setTime(birthDate);
            if (birthDate.getTime() > nowDate.getTime()) {
                prettyAge = "零个月";
            } else {
                int[] ageArray = getNeturalAge(calendarBirth, calendarNow);
                if (ageArray[1] == 0 && ageArray[2] > 0) {
                    ageArray[1]++; // 不足1个月算1个月
                }
                if (ageArray[0] > 0 && ageArray[1] > 0) {
                    prettyAge = toNumeric(ageArray[0]) + "岁" + NUMERIC[ageArray[1]] + "个月";
                } else if (ageArray[0] > 0 && ageArray[1] <= 0) {
                    prettyAge = toNumeric(ageArray[0]) + "岁";
                } else {
                    if (ageArray[1] <= 0) ageArray[1] = 1;
                    prettyAge = NUMERIC[ageArray[1]] + "个月";
                }

            }
        }
        return prettyAge;
    }

    /**
     * Splits the span into {years, months, days}. Whole months are counted by calendar month and
     * then corrected by the day of month: when the birth day has not yet been reached, the count
     * is taken from a month earlier and the days are carried across the month boundary.
     * calendarNow is changed in those branches.
     */
    public static int[] getNeturalAge(Calendar calendarBirth, Calendar calendarNow) {
        int months;
        int days;
        int dayOfBirth = calendarBirth.get(Calendar.DAY_OF_MONTH);
        int dayOfNow = calendarNow.get(Calendar.DAY_OF_MONTH);

        // Birth day already reached this month: months is the plain calendar difference and days
        // the day gap, counted inclusively when under a month. Example: birth on the 10th and now
        // the 15th of the same month gives {0, 0, 6}; two months later it gives {0, 2, 5}.
        if (dayOfBirth <= dayOfNow) {
            months = getMonthsOfAge(calendarBirth, calendarNow);
            days = dayOfNow - dayOfBirth;
            if (months == 0) {
                days++; // 不满1个月时天数加1
            }
        } else {
            // A birth on a month's last day counts a full month whenever now is also a last day,
            // even of a shorter month: born on the 31st, now on the 30th of a 30-day month gives
            // days 0.
            boolean isBirthLastDay = isEndOfMonth(calendarBirth);
            if (isBirthLastDay) {
                boolean isNowLastDay = isEndOfMonth(calendarNow);
                if (isNowLastDay) {
                    months = getMonthsOfAge(calendarBirth, calendarNow);
                    days = 0;
                } else {
                    // Otherwise the month has not completed: step back one month and count days as
                    // dayOfNow + 1.
                    calendarNow.add(Calendar.MONTH, -1);
                    months = getMonthsOfAge(calendarBirth, calendarNow);
                    days = dayOfNow + 1;
                }
            } else {
                boolean isNowLastDay = isEndOfMonth(calendarNow);
                if (isNowLastDay) {
                    months = getMonthsOfAge(calendarBirth, calendarNow);
                    days = 0;
                } else {
                    // Days are what is left of the previous month after the birth day plus this
                    // month's days. Example: born on the 20th, now on the 5th, with a 30-day
                    // previous month, gives months one less than the calendar difference and days
                    // 30 - 20 + 5 = 15. If that month is too short to pass the birth day, only
                    // dayOfNow counts.
                    calendarNow.add(Calendar.MONTH, -1);
                    months = getMonthsOfAge(calendarBirth, calendarNow);
                    int m = calendarNow.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (m > dayOfBirth) {
                        days = m - dayOfBirth + dayOfNow;
                    } else {
                        days = dayOfNow;
                    }
                }

            }
        }
        int years = months / 12;
        int remainMonthes = months % 12;
        int[] result = {years, remainMonthes, days};
        return result;
    }

    /**
     * Counts calendar-month boundaries crossed, ignoring days. Example: birth in November, now in
     * February of the next year gives 1*12 + (1 - 10) = 3, using Calendar's zero-based months.
     */
    public static int getMonthsOfAge(Calendar calendarBirth, Calendar calendarNow) {
        int yearDiff = calendarNow.get(Calendar.YEAR) - calendarBirth.get(Calendar.YEAR);
        int monthDiff = calendarNow.get(Calendar.MONTH) - calendarBirth.get(Calendar.MONTH);
        return yearDiff * 12 + monthDiff;
    }

    /**
     * getActualMaximum follows the calendar's own month and year, so the 29th of a leap February
     * counts as the end.
     */
    public static boolean isEndOfMonth(Calendar calendar) {
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return today == last;
    }

    /**
     * Adds position - 1 months to the year and month at the start of a dash-separated string and
     * returns a year-month label, so position 1 returns the same month. Example: month 11 with
     * position 3 gives month 13, so the year grows by (13 - 1) / 12 = 1 and the month becomes (12
     * % 12) + 1 = 1. value needs at least two numeric dash-separated parts, or the split index or
     * Integer.valueOf throws.
     */
    public static String getYearMonth(String value, int position) {
        String tempStr[] = value.split("\\-");
        int firstMonth = Integer.valueOf(tempStr[1]);
        int month = firstMonth + position - 1;
        int year = Integer.valueOf(tempStr[0]);
        year += (month - 1) / 12;
        month = ((month - 1) % 12) + 1;
        return year + "年" + month + "月";
    }

    /**
     * 获取一个随机的uuid
     *
     * @return 唯一ID
     */
    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获取底部navigationbar的高度，未显示时为0
     */
    public static int getNavigationBarSize(Activity activity) {
        // getRealMetrics exists from API 17, so older devices report 0. The bar height is the real
        // display height minus the usable height, e.g. 1920 - 1794 = 126 pixels; a bar beside the
        // screen rather than below it leaves the height unchanged and reads as 0.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    /**
     * 去除换行符替换成 " "
     */
    public static String replaceBlank(String str) {
        // Only \n is replaced, so the \r of \r\n line ends stays. Null or empty input gives an
        // empty string, not null.
        String result = "";
        if (StringUtils.isNotEmpty(str)) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            result = m.replaceAll(" ");
        }
        return result;
    }

    /**
     * 去除换行符替换成中文逗号
     */
    public static String replaceComma(String str) {
        // Same rules as replaceBlank with a full-width comma as the replacement; momentShare uses
        // it to flatten content into a one-line title.
        String result = "";
        if (StringUtils.isNotEmpty(str)) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            result = m.replaceAll("，");
        }
        return result;
    }


    /**
     * 根据workId获取图片存放文件
     */
    public static File getWorkImageRawPathFile(String workLocalId) {
        // Only builds the path under the data directory; the directory is neither created nor
        // checked.
        String images = Config.getDataPath() + Config.IMAGES_PATH + File.separator + workLocalId;
        File fileDir = new File(images);
        return fileDir;
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     */
    public static void deleteFileOrDirectory(File file) {
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory. Results of delete are ignored, so anything that cannot be removed stays in
        // place without notice. listFiles returns null when the directory cannot be read, and then
        // only the directory itself is tried.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles == null || childFiles.length == 0) {
                    file.delete();
                    return;
                }
                for (int i = 0; i < childFiles.length; i++) {
                    deleteFileOrDirectory(childFiles[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * 微信好友分享
     */
    public static void weChatShare(final Context mContext, Share share, boolean isShowTitle) {
        OnekeyShare oks = new OnekeyShare();
        // A non-null local path makes this an image-only share, and the text, link, title and
        // image fields are skipped.
        if (share.getPath() != null) {
            oks.setImagePath(share.getPath());
        } else {
            oks.setText(share.getContent());
            oks.setUrl(share.getUrl());
            if (isShowTitle) {
                oks.setTitle(share.getTitle());
            }
            //设置图片路径
            if (StringUtils.isNotEmpty(share.getImage())) {
                oks.setImageUrl(share.getImage());
            } else {
                // Without an image URL, the app icon from assets is supplied as a local image
                // path.
                oks.setImagePath(FileUtils.getAssetsToPath(mContext, "ic_launcher.png"));
            }
        }
        // 针对微信分享
        oks.setSilent(false);
        // Pins the share to the WeChat friends platform.
        if (Wechat.NAME != null) {
            oks.setPlatform(Wechat.NAME);
        }
        oks.show(mContext);
    }


    /**
     * 微信朋友圈分享
     */
    public static void momentShare(final Context mContext, Share share) {
        OnekeyShare oks = new OnekeyShare();
        if (share.getPath() != null) {
            oks.setImagePath(share.getPath());
        } else {
            //去除标题前的shareurl
            String mUrl = share.getUrl() + "\n";
            // Drops the link and its trailing newline from the content, then turns remaining
            // newlines into full-width commas to form the title. Example: content U\nHello\nWorld
            // with url U gives the title Hello，World, while the text still carries the full
            // content. content must be non-null.
            String content = share.getContent();
            String mContent;
            if (content.contains(mUrl)) {
                mContent = content.replace(mUrl, "");
            } else {
                mContent = content;
            }
            String result = replaceComma(mContent);
            oks.setTitle(result);
            oks.setText(share.getContent());
            oks.setUrl(share.getUrl());
            //设置图片路径
            if (StringUtils.isNotEmpty(share.getImage())) {
                oks.setImageUrl(share.getImage());
            } else {
                oks.setImagePath(FileUtils.getAssetsToPath(mContext, "ic_launcher.png"));
            }
        }
        // 针对微信分享
        oks.setSilent(false);
        if (WechatMoments.NAME != null) {
            oks.setPlatform(WechatMoments.NAME);
        }
        oks.show(mContext);
    }


    /**
     * 新浪微博分享
     */
    public static void weiBoShare(final Context mContext, Share share) {
        OnekeyShare oks = new OnekeyShare();
        if (share.getPath() != null) {
            oks.setImagePath(share.getPath());
        } else {
            //去除内容中的url，再追加到末尾
            String url = share.getUrl();
            String content = share.getContent();
            String mContent;
            // Every occurrence of the link is removed and one copy is appended at the end, so the
            // text always ends with the link. Example: "Look U now" with url U becomes "Look
            // nowU". The Share image is not used here; the app icon always is.
            if (content.contains(url)) {
                mContent = content.replace(url, "");
            } else {
                mContent = content;
            }
            oks.setText(mContent + url);
            //设置图片路径
            oks.setImagePath(FileUtils.getAssetsToPath(mContext, "ic_launcher.png"));
        }


        oks.setSilent(false);
        if (SinaWeibo.NAME != null) {
            oks.setPlatform(SinaWeibo.NAME);
        }
        oks.show(mContext);
    }

    /**
     * QQ分享
     */
    public static void qqShare(final Context mContext, Share share, boolean isShowTitle) {
        OnekeyShare oks = new OnekeyShare();
        if (share.getPath() != null) {
            oks.setImagePath(share.getPath());
        } else {
            //内容过长时截取
            String content = share.getContent();
            // Content longer than 35 characters is cut to its first 34 plus an ellipsis, and
            // exactly 35 is kept. Example: a 40-character text becomes 34 characters followed by
            // the ellipsis.
            if (content.length() > 35) {
                content = content.substring(0, 34) + "……";
            }
            oks.setText(content);
            oks.setTitleUrl(share.getUrl());
            if (isShowTitle) {
                oks.setTitle(share.getTitle());
            }
            //设置图片路径
            oks.setImageUrl(share.getImage());
        }

        oks.setSilent(false);
        if (QQ.NAME != null) {
            oks.setPlatform(QQ.NAME);
        }
        oks.show(mContext);
    }

    /**
     * 给bitmap左侧和顶部添加内边距
     */
    public static Bitmap addPaddindToBitmap(Bitmap src, int left, int top) {
        // Integer.MIN_VALUE marks no background fill, so a fill color with that exact value cannot
        // be requested, and the padding keeps whatever GGlide.getBitmap returned.
        return addPaddindToBitmap(src, left, top, Integer.MIN_VALUE);
    }

    public static Bitmap addPaddindToBitmap(Bitmap src, int left, int top, int color) {
        // The output grows by left and top only, and src is drawn offset by them. Example: a
        // 100x50 source with left 10 and top 5 gives 110x55, with the image in the bottom-right
        // corner.
        Bitmap outputimage = GGlide.getBitmap(src.getWidth() + left, src.getHeight() + top, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(outputimage);
        if (color != Integer.MIN_VALUE)
            can.drawColor(color);
        can.drawBitmap(src, left, top, null);
        return outputimage;
    }

    /**
     * Compares the weighted length from getLength, so expect counts half-width units: a limit of
     * 10 fits 10 ASCII letters or 5 Chinese characters.
     */
    public static boolean checkTextLengthIsOk(String str, int expect) {
        return getLength(str) <= expect;
    }

    /**
     * Example: "ab中" weighs 1 + 1 + 2 = 4. Each UTF-16 char is weighed alone, so a character
     * outside the BMP counts as two chars and weighs 4. s must be non-null.
     */
    public static int getLength(String s) {
        int valueLength = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isDbcCase(c)) {// 半角则加1
                valueLength += 1;
            } else {// 全角则加2
                valueLength += 2;
            }
        }
        return valueLength;
    }


    /**
     * Returns true at the first character outside the half-width ranges, so full-width
     * punctuation, emoji and even a newline or tab also return true; empty input returns false.
     */
    public static boolean hasChineseChar(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!isDbcCase(c)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断是否半角：0x0020-0x007f 的ASCII字符，或 0xff61-0xff9f 的日文半角字符
     */
    public static boolean isDbcCase(char c) {
        // Control characters below 0x20, such as tab and newline, fall outside both ranges and
        // weigh 2 in getLength.
        return (c >= 0x0020 && c <= 0x007f) || (c >= 0xff61 && c <= 0xff9f);
    }
}
