/*
 * Holds one date for the day picker, with a flag marking it as the current choice, and formats
 * that date as text; a date on today's calendar day reads as "Today".
 */
package com.teltarix.firetv.common.grid;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayOfWeekItem {

  private Date dateTime;
  private boolean isCurrentDate;

  DayOfWeekItem(Date dateTime) {
    this.dateTime = dateTime;
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime);
    int minutes = calendar.get(Calendar.MINUTE);
    int m = minutes % 59;
    calendar.add(Calendar.MINUTE, m * -1);

    int hours = calendar.get(Calendar.HOUR);
    int h = hours % 23;
    calendar.add(Calendar.HOUR, h * -1);

    int seconds = calendar.get(Calendar.SECOND);
    int s = seconds % 59;
    calendar.add(Calendar.SECOND, s * -1);

    isCurrentDate = false;
  }

  public String getDayOfWeek() {
    Calendar today = Calendar.getInstance();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime);
    String result;
    // A date on the same calendar day as now gives "Today"; any other date gives the full weekday
    // name in the default locale.
    if (isSameDay(today.getTime(), calendar.getTime())) {
      result = "Today";
    } else {
      SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
      result = formatter.format(dateTime);
    }
    return result;
  }

  public String getWeekdayShort() {
    Calendar today = Calendar.getInstance();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime);
    String result;
    if (isSameDay(today.getTime(), calendar.getTime())) {
      result = "Today";
    } else {
      SimpleDateFormat formatter = new SimpleDateFormat("EEE dd", Locale.getDefault());
      // The pattern EEE dd, upper-cased, gives a short weekday and a two-digit day of month, such
      // as MON 05 in an English locale.
      result = formatter.format(dateTime).toUpperCase();
    }
    return result;
  }

  public String getLongDate() {
    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd", Locale.getDefault());
    // Short month and day, upper-cased, such as JAN 05 in an English locale.
    return formatter.format(dateTime).toUpperCase();
  }

  public Date getDateTime() {
    return dateTime;
  }

  public boolean getIsCurrentDate() {
    return isCurrentDate;
  }

  public void setIsCurrentDate(boolean isCurrentDate) {
    this.isCurrentDate = isCurrentDate;
  }

  public static boolean isSameDay(Date date1, Date date2) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date1);

    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(date2);
    // Two dates count as the same day when year and day of year are equal in the default time
    // zone; time of day is ignored.
    return
        (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
            (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
  }

  @Override public String toString() {
    // The text form is the full weekday name or Today.
    return getDayOfWeek();
  }
}
