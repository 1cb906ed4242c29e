/*
 * Stores measures through a single-row strategy plus any enabled timeline strategies, and loads
 * them through exactly one timeline. Insert writes the measure row first and passes its key to
 * each timeline. Load walks the timelines in ascending priority and uses the first that accepts
 * the range, or else the last one. Enabling a timeline builds it with the current keyspace, and
 * setKeyspace updates every existing strategy, so all of them stay on the same keyspace.
 */
package it.evratia.ienergy.dao.cassandra;

import it.evratia.ienergy.dao.SurveryDAO;
import it.evratia.ienergy.domain.Survey;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import me.prettyprint.hector.api.Cluster;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraDaoImpl implements SurveryDAO {

	private final Logger log = LoggerFactory.getLogger(CassandraDaoImpl.class);
	
	private SingleRowStrategy singleRowStrategy = null;
	private Cluster cluster = null;
	
	/**
	 * Keyed by priority, so iteration runs from the lowest number: with both timelines enabled,
	 * hours (0) comes before daily (1). A second strategy with the same priority replaces the
	 * first.
	 */
	final SortedMap<Integer, TimelineStrategy> timelineStrategyMap = new TreeMap<Integer, TimelineStrategy>();
	
	public CassandraDaoImpl(Cluster cluster) {
		this.singleRowStrategy = new SingleRowStrategy(cluster);
		this.cluster = cluster;
	}
	
	@Override
	public void insert(Survey obj){
		log.debug("Try to insert {}", obj);
		String key = singleRowStrategy.insert(obj);
		for (Map.Entry<Integer, TimelineStrategy> entry : timelineStrategyMap.entrySet()) {
			entry.getValue().insert(obj, key);
		}
	}

	
	@Override
	public List<Survey> load(String name, Date start, Date end, int limit, int offset, boolean reversed) {
		List<Survey> list = new ArrayList<Survey>();
		List<TimelineStrategy> strategies = new ArrayList<TimelineStrategy>(timelineStrategyMap.values());
		for(int index = 0; index < strategies.size(); index ++){
			TimelineStrategy strategy = strategies.get(index);
			// With hours and daily enabled, a 6-hour range picks hours. A 3-day range fails the
			// under-24-hour test of hours and falls to daily, the last. With no timeline enabled
			// the list stays empty.
			if(strategy.isForLoad(start, end) 
					|| index == strategies.size() - 1) { /* the last strategy is the default one */
				list = strategy.load(name, start, end, limit, offset, reversed);
				break;
			} else {
				log.warn("The the timeline {} is not suitable for range start {} end {} (skip it)"
						, new Object[] {strategy.getClass().getSimpleName(), start.getTime(), end.getTime()});
			}
		}
		// Always ascending by timestamp, so reversed only decides which end of the range the limit
		// keeps, not the order returned.
		Collections.sort(list, new TimelineSurveyComparator());
		return list;
	}
		
	public void setEnableHoursTimeline(boolean enable) {
		this.addRemoveTimeline(HoursTimelineStrategy.class, enable);
	}

	public void setEnableDailyTimeline(boolean enable) {
		this.addRemoveTimeline(DailyTimelineStrategy.class, enable);
	}

	private void addRemoveTimeline(Class<? extends TimelineStrategy> strategyClazz, boolean add) {
		if (add) {
			try {
				// Each strategy needs a public constructor taking a Cluster. Any reflection
				// failure is logged and the timeline is not added.
				Constructor<? extends TimelineStrategy> constructor = strategyClazz.getConstructor(Cluster.class);
				TimelineStrategy strategy = constructor.newInstance(cluster);
				strategy.setKeyspace(this.singleRowStrategy.getKeyspace().getKeyspaceName());
				this.timelineStrategyMap.put(strategy.priority(), strategy);
			} catch (Exception e) {
				log.error("", e);
			}
		} else {
			Iterator<Map.Entry<Integer, TimelineStrategy>> iterator = this.timelineStrategyMap.entrySet().iterator();
			while (iterator.hasNext()) {
				// Matches the exact class only, not subclasses.
				if (iterator.next().getValue().getClass().equals(strategyClazz)) {
					iterator.remove();
				}
			}
		}
	}

	public void setKeyspace(String keyspaceName) {
		this.singleRowStrategy.setKeyspace(keyspaceName);
		for (Map.Entry<Integer, TimelineStrategy> entry : this.timelineStrategyMap.entrySet()) {
			entry.getValue().setKeyspace(keyspaceName);
		}
	}
	
	public int countKey(){
		return singleRowStrategy.countKeys();
	}

	
	private static class TimelineSurveyComparator implements Comparator<Survey> {
		@Override
		public int compare(Survey o1, Survey o2) {
			return o1.getTimestamp().compareTo(o2.getTimestamp());
		}
	}
}
