/*
 * Spinner adapter that lists consecutive days from a given time, one DayOfWeekItem per day. The
 * closed spinner shows the short weekday of the chosen item. The drop-down rows show the full
 * weekday and the month and day, with a marker on the item flagged as current. getPositionForDate
 * and selectPosition move that current flag to the matching row.
 */
package com.teltarix.firetv.common.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayOfWeekAdapter extends ArrayAdapter {

  @SuppressWarnings("UnusedDeclaration")
  private static final String TAG = DayOfWeekAdapter.class.getSimpleName();

  public DayOfWeekAdapter(Context context, Date startTime, int days) {
    // days must be at least one, because populateDays flags the first item and fails on an empty
    // list.
    super(context, R.layout.day_of_week, R.id.day_of_week_text, populateDays(startTime, days));
    populateDays(startTime, days);
  }

  /**
   * Starts at startTime and places each item 24 hours after the previous one; for days = 3 from
   * Monday 14:30 it yields items at 0, 24 and 48 hours later.
   */
  private static DayOfWeekItem[] populateDays(Date startTime, int days) {
    List<DayOfWeekItem> items = new ArrayList<DayOfWeekItem>();
    Date newDate = startTime;
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(newDate);
    calendar.add(Calendar.MINUTE, 0);
    newDate = calendar.getTime();
    for (int i = 0; i < days; i++) {
      DayOfWeekItem item = new DayOfWeekItem(newDate);
      items.add(item);
      calendar.setTime(newDate);

      calendar.add(Calendar.HOUR, 24);
      newDate = calendar.getTime();
    }

    items.get(0).setIsCurrentDate(true);

    return items.toArray(new DayOfWeekItem[items.size()]);
  }

  public int getPositionForDate(Date date) {
    // Defaults to 0 when no item falls on the date; because every flag is cleared first, no item
    // stays marked in that case.
    int position = 0;
    for (int i = 0; i < getCount(); i++) {
      DayOfWeekItem item = getItemAtPosition(i);
      item.setIsCurrentDate(false);
      Date itemDate = item.getDateTime();
      Calendar calendarIn = Calendar.getInstance();
      calendarIn.setTime(date);
      Calendar calendarCompare = Calendar.getInstance();
      calendarCompare.setTime(itemDate);
      // Matches on day of year alone, in the default time zone; if several items match, the last
      // one wins.
      if (calendarIn.get(Calendar.DAY_OF_YEAR) == calendarCompare.get(Calendar.DAY_OF_YEAR)) {
        position = i;
        item.setIsCurrentDate(true);
      }
    }
    return position;
  }

  public DayOfWeekItem getItemAtPosition(int position) {
    // Returns null for positions at or beyond the count.
    return position < getCount() ? (DayOfWeekItem) getItem(position) : null;
  }

  public void selectPosition(int position) {
    // Clears every flag and sets only the given position; a position outside the list leaves no
    // item flagged.
    for (int i = 0; i < getCount(); i++) {
      getItemAtPosition(i).setIsCurrentDate(false);
      if (i == position) {
        getItemAtPosition(i).setIsCurrentDate(true);
      }
    }
  }

  @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // The background is set only when a row is first inflated; recycled rows keep the colour they
    // already have.
    if (null == convertView) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_of_week, parent, false);
      convertView.setBackgroundColor(UIUtils.getGridSecondayColor());
    }

    TextView dayOfWeekLeft = (TextView) convertView.findViewById(R.id.day_of_week_text_left);
    TextView dayOfWeekRight = (TextView) convertView.findViewById(R.id.day_of_week_text_right);

    dayOfWeekLeft.setTextColor(UIUtils.getGridTextSecondayColor());
    // Masking with 0x7FFFFFFF clears the top alpha bit, so an opaque 0xFF alpha becomes 0x7F,
    // about half opacity, for the date text.
    dayOfWeekRight.setTextColor(UIUtils.getGridTextSecondayColor() & 0x7FFFFFFF);

    View selected = convertView.findViewById(R.id.day_of_week_text_selected);
    if (getItemAtPosition(position).getIsCurrentDate()) {
      selected.setVisibility(View.VISIBLE);
    } else {
      selected.setVisibility(View.INVISIBLE);
    }

    DayOfWeekItem item = getItemAtPosition(position);
    dayOfWeekLeft.setText(item.getDayOfWeek());
    dayOfWeekRight.setText(item.getLongDate());

    //set separator invisible at last item
    if (position == getCount() - 1) {
      convertView.findViewById(R.id.day_of_week_seperator).setVisibility(View.GONE);
    } else {
      convertView.findViewById(R.id.day_of_week_seperator).setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (null == convertView) {
      convertView =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.day_of_week_selected, parent, false);
    }
    TextView dayOfWeek = (TextView) convertView.findViewById(R.id.day_of_week_text);
    // Closed-spinner view: shows the short weekday and, outside the leanback-like theme, the
    // mobile icon.
    if (AppConsts.getGUITheme() != AppConsts.eGUITheme.eLeanbackLike) {
      convertView.findViewById(R.id.day_of_week_icon_mobile).setVisibility(View.VISIBLE);
    }
    dayOfWeek.setTextColor(UIUtils.getGridTextSecondayColor());

    DayOfWeekItem item = getItemAtPosition(position);
    dayOfWeek.setText(item.getWeekdayShort());

    return convertView;
  }
}
