/*
 * Calendar element carrying a display date, a birthday date, and size and color settings for the
 * week, day, holiday, solar, lunar and label symbols. Only the two date setters also write their
 * value into the inherited JSON object through setProperty, so those changes appear in
 * toJsonString. Every other setter changes just the Java field. parseElement in Element builds an
 * instance when elementType equals TYPE.
 */
package io.galvafen.telnetia.entity.element;

public class Calendar extends Common {

    /**
     * Value of the "elementType" key that parseElement maps to this class.
     */
    public static final String TYPE = "calendar";

    private String cutLineImageUrl;
    private String showDate;
    private String birthdayDate;
    private int weekSymbolSize;
    private String weekSymbolColor;
    private String holidaySymbolColor;
    private int daySymbolSize;
    private String daySymbolColor;
    private int chineseLabelSymbolSize;
    private String solarSymbolColor;
    private String lunarSymbolColor;
    private int type;

    public String getCutLineImageUrl() {
        return cutLineImageUrl;
    }

    public void setCutLineImageUrl(String cutLineImageUrl) {
        this.cutLineImageUrl = cutLineImageUrl;
    }

    public String getShowDate() {
        return showDate;
    }

    /**
     * Mirrors the value into the JSON under "showDate". With org.json, a null value removes the
     * key instead of storing null.
     */
    public void setShowDate(String showDate) {
        this.showDate = showDate;
        this.setProperty("showDate", showDate);
    }

    public String getBirthdayDate() {
        return birthdayDate;
    }

    /**
     * Mirrors into the JSON under "birthdayDate", so a date set here survives into a later
     * toJsonString call.
     */
    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
        this.setProperty("birthdayDate", birthdayDate);
    }

    public int getWeekSymbolSize() {
        return weekSymbolSize;
    }

    public void setWeekSymbolSize(int weekSymbolSize) {
        this.weekSymbolSize = weekSymbolSize;
    }

    public String getWeekSymbolColor() {
        return weekSymbolColor;
    }

    public void setWeekSymbolColor(String weekSymbolColor) {
        this.weekSymbolColor = weekSymbolColor;
    }

    public String getHolidaySymbolColor() {
        return holidaySymbolColor;
    }

    public void setHolidaySymbolColor(String holidaySymbolColor) {
        this.holidaySymbolColor = holidaySymbolColor;
    }

    public int getDaySymbolSize() {
        return daySymbolSize;
    }

    public void setDaySymbolSize(int daySymbolSize) {
        this.daySymbolSize = daySymbolSize;
    }

    public String getDaySymbolColor() {
        return daySymbolColor;
    }

    public void setDaySymbolColor(String daySymbolColor) {
        this.daySymbolColor = daySymbolColor;
    }

    public int getChineseLabelSymbolSize() {
        return chineseLabelSymbolSize;
    }

    public void setChineseLabelSymbolSize(int chineseLabelSymbolSize) {
        this.chineseLabelSymbolSize = chineseLabelSymbolSize;
    }

    public String getSolarSymbolColor() {
        return solarSymbolColor;
    }

    public void setSolarSymbolColor(String solarSymbolColor) {
        this.solarSymbolColor = solarSymbolColor;
    }

    public String getLunarSymbolColor() {
        return lunarSymbolColor;
    }

    public void setLunarSymbolColor(String lunarSymbolColor) {
        this.lunarSymbolColor = lunarSymbolColor;
    }

    public int getType() {
        return type;
    }

    /**
     * Field-only: the new value is not written to the JSON, so toJsonString keeps whatever "type"
     * the parsed or earlier JSON held.
     */
    public void setType(int type) {
        this.type = type;
    }

}
