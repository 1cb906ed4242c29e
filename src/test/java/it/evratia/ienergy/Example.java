/*
 * Runs the DAO against the embedded server, turning each argument triple into a Survey inserted
 * with both the hourly and daily timelines enabled. It tracks the earliest and latest times so
 * that a single load of the first sensor covers them all.
 */
package it.evratia.ienergy;

import it.evratia.ienergy.dao.cassandra.CassandraDaoImpl;
import it.evratia.ienergy.domain.Survey;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores the measures given as triples (sensor, time as yyyy-MM-dd'T'HH:mm, value), loads the
 * first sensor's measures over the whole range back, prints them and the count of stored measures.
 */
public class Example {

	public static void main(String[] args) {
		try {
			run(args);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// Cassandra leaves its threads running.
		System.exit(0);
	}

	private static void run(String[] args) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		CassandraDaoImpl dao = new CassandraDaoImpl(EmbeddedCassandra.start());
		dao.setEnableHoursTimeline(true);
		dao.setEnableDailyTimeline(true);
		Date start = null;
		Date end = null;
		// Only full triples are read, so one or two trailing arguments are ignored; seven
		// arguments store two measures.
		for (int index = 0; index + 2 < args.length; index += 3) {
			Survey measure = new Survey();
			measure.setName(args[index]);
			measure.setTimestamp(format.parse(args[index + 1]));
			// The value stays the raw argument string.
			measure.setValue(args[index + 2]);
			dao.insert(measure);
			if (start == null || measure.getTimestamp().before(start)) {
				start = measure.getTimestamp();
			}
			if (end == null || measure.getTimestamp().after(end)) {
				end = measure.getTimestamp();
			}
		}
		// A load reads only the buckets that begin before end, so end lies a minute past the last
		// measure.
		for (Survey measure : dao.load(args[0], start, new Date(end.getTime() + 60000), args.length / 3, 0, false)) {
			System.out.println(measure);
		}
		System.out.println("countKey: " + dao.countKey());
	}
}
