/*
 * Sorts a moment into today, yesterday or earlier, by comparing it with local midnights, and
 * formats it for a conversation list to match.
 */
package io.galvafen.telnetia.util;

import android.content.Context;

import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static enum DayType{
        OTHER,TODAY,YESTERDAY;
    }

    public static Logger logger = new Logger(DateUtils.class.getName());
	
	/**
	 * Any moment from today's midnight onward, future times included, counts as TODAY; a moment
	 * before yesterday's midnight counts as OTHER.
	 */
	public static DayType judgeDate(Date date){
		Calendar calendarToday = Calendar.getInstance();
		calendarToday.set(Calendar.HOUR_OF_DAY, 0);    
		calendarToday.set(Calendar.MINUTE, 0);    
		calendarToday.set(Calendar.SECOND,0);    
		calendarToday.set(Calendar.MILLISECOND,0);
		
		Calendar calendarYesterday = Calendar.getInstance();
		calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
		calendarYesterday.set(Calendar.HOUR_OF_DAY, 0);    
		calendarYesterday.set(Calendar.MINUTE, 0);    
		calendarYesterday.set(Calendar.SECOND,0);    
		calendarYesterday.set(Calendar.MILLISECOND,0);
		
		
		Calendar calendarTarget = Calendar.getInstance();
		calendarTarget.setTime(date);
		
		if(calendarTarget.before(calendarYesterday)){//在昨天0点之前，则为"其他"
			return DayType.OTHER;
		}else if(calendarTarget.before(calendarToday)){//在今天0点之前，则为"昨天"
			return DayType.YESTERDAY;
		}else{
			return DayType.TODAY;
		}
	}
	  /**
     * 获得格式化日期
     * @param time 单位:秒
     */
    public static String getConversationListFormatDate(Context c,String time) {
    	// Returns null when the string is empty or does not parse as an int; values beyond the int
    	// range also fail to parse.
    	String s = null;
    	if (!StringUtils.isEmpty(time)) {
    		try {
    			long t = Integer.parseInt(time);
        		// Seconds are converted to milliseconds here; the multiplication runs in long, so
        		// it does not overflow.
        		s = getConversationListFormatDate(c,t * 1000);
			} catch (NumberFormatException e) {
				logger.e("NumberFormatException-->" + e.getMessage());
			}
    	}
        
        return s;
    }
    
    /**
	 * 获得格式化日期
	 * 
	 * @param time
	 *            当前时间戳(单位:毫秒)
	 */
	public static String getConversationListFormatDate(Context c,
			long time) {
		return getConversationListFormatDate(c,new Date(time));
	}

	/**
	 * 获得格式化日期
	 * 
	 * @param date
	 *            ,当前时间的日期
	 */
	public static String getConversationListFormatDate(Context c,
			Date date) {
		// A null date gives an empty string, while the String overload returns null on bad input.
		if (date == null) {
			return "";
		}
		String s = null;
		DayType type = judgeDate(date);
		
		switch (type) {
		case TODAY:
			s = formatDate(date, "HH:mm");

			break;

		case YESTERDAY:
			// Yesterday's times get the "昨天" prefix before the hour and minute; older dates show
			// only year, month and day.
			String formatString = "昨天 %1$s";
			s = String.format(formatString, formatDate(date, "HH:mm"));
			break;

		case OTHER:
			s = formatDate(date, "yyyy/MM/dd");
			break;
		}

		return s;
	}

	
	
	/**
	 * @Description:格式化时间
	 * @param date
	 *            日期
	 * @param fromat
	 *            格式
	 * @return  格式化后的时间字符串
	 */
	public static String formatDate(Date date,String fromat) {
	 	// A new SimpleDateFormat is built on every call in the default locale and time zone, so no
	 	// formatter is shared between threads.
	 	SimpleDateFormat sdf = new SimpleDateFormat(fromat);
	 	
		return sdf.format(date);
	}


}
