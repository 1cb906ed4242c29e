/*
 * Timeline bucketed by hour: each row key joins the measure name with its local date and hour as
 * yyyyMMdd_HH. It accepts loads only for ranges shorter than a day, and its priority makes it the
 * first tried.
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
 * Hours base timeline
 */
class HoursTimelineStrategy extends TimelineStrategy {

  private static final String KEY_FORMAT = "%s_%s";
  /**
   * 24 × 3600 × 1000 = 86,400,000 ms, which fits in an int before widening to long.
   */
  private static final long H24 = 24 * 3600 * 1000; // miliseconds

  public HoursTimelineStrategy(Cluster cluster) {
    super(cluster);
  }

  @Override
  protected String getColumnFamilyName() {
    return ColumnFamily.MEASURES_TIMELINE_HOURS;
  }

  @Override
  protected String buildTimelineKey(String name, Date timestamp) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(TimelineTimeFormat.HOURS);
    return String.format(KEY_FORMAT, name, dateFormat.format(timestamp));
  }

  @Override
  protected boolean isForLoad(Date start, Date end) {
    long diff = end.getTime() - start.getTime();
    // A 23-hour range is accepted, but a range of exactly 24 hours is not.
    return diff < H24;
  }

  @Override
  protected List<String> buildLoadKeys(String name, Date start, Date end) {
    List<String> keyList = new ArrayList<String>();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(start);
    // Start drops to the top of its hour. Example: 10:30 to 12:15 yields keys for hours 10, 11 and
    // 12.
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    while (calendar.getTimeInMillis() < end.getTime()) {
      keyList.add(buildTimelineKey(name, calendar.getTime()));
      calendar.add(Calendar.HOUR_OF_DAY, 1);
    }
    return keyList;
  }

  @Override
  int priority() {
    // The lowest number, so load tries it first.
    return 0;
  }
}
