/*
 * Names shared by the strategies: the column families, the value column, the date patterns for
 * timeline row buckets, and the page size for timeline column reads.
 */
package it.evratia.ienergy.dao.cassandra;

final class Constants {

	final class MeasuresColumnName {
		final static String VALUE = "value";
	}

	final class ColumnFamily {
		final static String MEASURES = "measures";
		final static String MEASURES_TIMELINE_HOURS = "measures_timeline_hours";
		final static String MEASURES_TIMELINE_DAYS = "measures_timeline_days";
	}

	final class TimelineTimeFormat {
		final static String HOURS = "yyyyMMdd_HH";
		final static String DAILY = "yyyyMMdd";
	}

	final class Limit {
		final static int BUFFER = 1000;
	}
}
