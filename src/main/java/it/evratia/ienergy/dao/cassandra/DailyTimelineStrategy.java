/*
 * Timeline bucketed by day: each row key joins the measure name with its local date as yyyyMMdd.
 * It never accepts a range on its own, so loads reach it only as the fallback strategy.
 */
package it.evratia.ienergy.dao.cassandra;

import it.evratia.ienergy.dao.cassandra.Constants.ColumnFamily;
import it.evratia.ienergy.dao.cassandra.Constants.TimelineTimeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.prettyprint.hector.api.Cluster;

/**
 * Daily base timeline: one row per metric name and day.
 */
class DailyTimelineStrategy extends TimelineStrategy {

  private static final String KEY_FORMAT = "%s_%s";

  public DailyTimelineStrategy(Cluster cluster) {
    super(cluster);
  }

  @Override
  protected String getColumnFamilyName() {
    return ColumnFamily.MEASURES_TIMELINE_DAYS;
  }

  @Override
  protected String buildTimelineKey(String name, Date timestamp) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(TimelineTimeFormat.DAILY);
    return String.format(KEY_FORMAT, name, dateFormat.format(timestamp));
  }

  @Override
  protected boolean isForLoad(Date from, Date to) {
    // Because this is false, load picks this strategy only when it is last in priority order and
    // no earlier one accepted.
    return false;
  }

  @Override
  protected List<String> buildLoadKeys(String name, Date start, Date end) {
    List<String> keyList = new ArrayList<String>();
    Calendar calendar = Calendar.getInstance();
    // Start moves back to midnight so that its own day's row is included. Example: a start on day
    // 3 at 18:00 and an end on day 5 at 06:00 give keys for days 3, 4 and 5. An end exactly at
    // midnight leaves that day out.
    calendar.setTime(start);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    while (calendar.getTimeInMillis() < end.getTime()) {
      keyList.add(buildTimelineKey(name, calendar.getTime()));
      calendar.add(Calendar.DAY_OF_YEAR, 1);
    }
    return keyList;
  }

  @Override
  int priority() {
    // Higher than hours, so it sorts after it and is the last, default timeline when both are
    // enabled.
    return 1;
  }
}
