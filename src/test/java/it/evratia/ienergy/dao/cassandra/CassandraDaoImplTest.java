/*
 * Drives CassandraDaoImpl against the shared embedded server, each test storing measures under its
 * own sensor name and comparing the values a load returns, in order. A new DAO per test starts
 * with both timelines enabled, since tests switch timelines and keyspace.
 */
package it.evratia.ienergy.dao.cassandra;

import static org.junit.Assert.assertEquals;
import it.evratia.ienergy.EmbeddedCassandra;
import it.evratia.ienergy.domain.Survey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.prettyprint.hector.api.Cluster;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CassandraDaoImplTest {

	private static Cluster cluster = null;
	private CassandraDaoImpl dao = null;

	@BeforeClass
	public static void startCassandra() {
		cluster = EmbeddedCassandra.start();
	}

	@Before
	public void createDao() {
		dao = new CassandraDaoImpl(cluster);
		dao.setEnableHoursTimeline(true);
		dao.setEnableDailyTimeline(true);
	}

	@Test
	public void insertIndexesTheMeasureInEveryTimeline() throws Exception {
		// Both the one-hour load and the two-day load find this measure, and the padded text comes
		// back as 7.
		insert("insert", "2026-01-10 10:15", " 7 ");
		assertEquals(Arrays.asList("7"), load("insert", "2026-01-10 10:00", "2026-01-10 11:00", 10, 0, false));
		assertEquals(Arrays.asList("7"), load("insert", "2026-01-09 00:00", "2026-01-11 00:00", 10, 0, false));
	}

	@Test
	public void loadPagesByLimitAndOffsetAndReturnsAscendingTime() throws Exception {
		// Stores values 10 to 14 at minutes 1 to 5, one per minute.
		for (int minute = 1; minute <= 5; minute ++) {
			insert("load", "2026-01-20 10:0" + minute, String.valueOf(9 + minute));
		}
		assertEquals(Arrays.asList("10", "11"), load("load", "2026-01-20 10:00", "2026-01-20 10:10", 2, 0, false));
		// Reversed picks from the latest end but still lists in ascending time: limit 2 takes 14
		// and 13 and returns 13, 14; with offset 2 it skips 14 and 13 and returns 11, 12.
		assertEquals(Arrays.asList("13", "14"), load("load", "2026-01-20 10:00", "2026-01-20 10:10", 2, 0, true));
		assertEquals(Arrays.asList("12", "13"), load("load", "2026-01-20 10:00", "2026-01-20 10:10", 2, 2, false));
		assertEquals(Arrays.asList("11", "12"), load("load", "2026-01-20 10:00", "2026-01-20 10:10", 2, 2, true));
		// An end of 10:05 still returns the 10:05 measure, and an offset of 5 past five measures
		// yields nothing.
		assertEquals(Arrays.asList("10", "11", "12", "13", "14"), load("load", "2026-01-20 10:00", "2026-01-20 10:05", 10, 0, false));
		assertEquals(Arrays.asList(), load("load", "2026-01-20 10:00", "2026-01-20 10:05", 2, 5, false));
	}

	@Test
	public void timelineKeysFollowTheCalendarDayAndYear() throws Exception {
		insert("afternoon", "2026-03-03 16:00", "1");
		insert("afternoon", "2026-03-05 07:00", "2");
		// The range spans three calendar days, from 15:00 on the 3rd to 08:00 on the 5th.
		assertEquals(Arrays.asList("1", "2"), load("afternoon", "2026-03-03 15:00", "2026-03-05 08:00", 10, 0, false));
		insert("year", "2026-12-31 23:30", "1");
		insert("year", "2027-01-01 00:30", "2");
		// Across the year boundary, reversed with limit 1 returns only the newest measure.
		assertEquals(Arrays.asList("2"), load("year", "2026-12-31 22:00", "2027-01-01 01:00", 1, 0, true));
	}

	@Test
	public void timelinesAreAddedAndRemoved() throws Exception {
		dao.setEnableHoursTimeline(false);
		// With the hourly timeline off, this measure goes only into the daily one.
		insert("timelines", "2026-02-01 10:15", "1");
		dao.setEnableHoursTimeline(true);
		insert("timelines", "2026-02-01 10:20", "2");
		// A one-hour range is answered from the hourly timeline, so only the second measure
		// appears.
		assertEquals(Arrays.asList("2"), load("timelines", "2026-02-01 10:00", "2026-02-01 11:00", 10, 0, false));
		assertEquals(Arrays.asList("1", "2"), load("timelines", "2026-01-31 00:00", "2026-02-02 00:00", 10, 0, false));
		dao.setEnableDailyTimeline(false);
		// With daily reads off, the two-day range falls back to hourly data and loses the first
		// measure; with both off nothing is found.
		assertEquals(Arrays.asList("2"), load("timelines", "2026-01-31 00:00", "2026-02-02 00:00", 10, 0, false));
		dao.setEnableHoursTimeline(false);
		assertEquals(Arrays.asList(), load("timelines", "2026-01-31 00:00", "2026-02-02 00:00", 10, 0, false));
	}

	@Test
	public void setKeyspaceMovesTheDaoAndItsTimelines() throws Exception {
		EmbeddedCassandra.createSchema("other_collector");
		dao.setKeyspace("other_collector");
		insert("keyspace", "2026-02-10 10:15", "5");
		assertEquals(Arrays.asList("5"), load("keyspace", "2026-02-10 10:00", "2026-02-10 11:00", 10, 0, false));
		assertEquals(Arrays.asList("5"), load("keyspace", "2026-02-09 00:00", "2026-02-11 00:00", 10, 0, false));
		dao.setKeyspace("test_collector");
		// Back on the first keyspace the measure is absent, so the inserts went only to the new
		// one.
		assertEquals(Arrays.asList(), load("keyspace", "2026-02-09 00:00", "2026-02-11 00:00", 10, 0, false));
	}

	@Test
	public void countKeyCountsEachStoredMeasureOnce() throws Exception {
		EmbeddedCassandra.createSchema("count_collector");
		dao.setKeyspace("count_collector");
		// A fresh keyspace starts at zero, and three measures count as 3 although each sits in two
		// timelines.
		assertEquals(0, dao.countKey());
		for (int minute = 1; minute <= 3; minute ++) {
			insert("count", "2026-02-20 10:0" + minute, "1");
		}
		assertEquals(3, dao.countKey());
	}

	private static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
	}

	private void insert(String name, String time, String value) throws Exception {
		Survey measure = new Survey();
		measure.setName(name);
		measure.setTimestamp(date(time));
		measure.setValue(value);
		dao.insert(measure);
	}

	private List<Object> load(String name, String start, String end, int limit, int offset, boolean reversed) throws Exception {
		List<Object> values = new ArrayList<Object>();
		for (Survey measure : dao.load(name, date(start), date(end), limit, offset, reversed)) {
			values.add(measure.getValue());
		}
		return values;
	}
}
