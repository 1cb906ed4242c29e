package it.evratia.ienergy.dao.cassandra;

import it.evratia.ienergy.dao.cassandra.Constants.Limit;
import it.evratia.ienergy.domain.Survey;
import it.evratia.ienergy.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.prettyprint.cassandra.serializers.BytesArraySerializer;
import me.prettyprint.cassandra.serializers.LongSerializer;
import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.hector.api.Cluster;
import me.prettyprint.hector.api.beans.ColumnSlice;
import me.prettyprint.hector.api.beans.HColumn;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;
import me.prettyprint.hector.api.query.QueryResult;
import me.prettyprint.hector.api.query.SliceQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timeline rows are keyed by measure name and a time bucket; each column is named by the
 * measure timestamp and holds the measure value, so measures are stored ordered by time.
 */
abstract class TimelineStrategy extends BaseStrategy {

	private final Logger log = LoggerFactory.getLogger(TimelineStrategy.class);

	private boolean enabled = false;

	protected abstract String getColumnFamilyName();
	
	protected abstract String buildTimelineKey(String name, Date timestamp);

	protected abstract boolean isForLoad(Date start, Date end);
	
	protected abstract List<String> buildLoadKeys(String name, Date start, Date end);
	
	abstract int priority();
	
	TimelineStrategy(Cluster cluster) {
		super(cluster);
	}

	boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Adds the measure value to the timeline row, in a column named by the measure timestamp.
	 * @param obj
	 * @param measureKey
	 */
	final void insert(Survey obj, String measureKey){
		Mutator<String> mutator = HFactory.createMutator(getKeyspace(), StringSerializer.get());
		String columnFamily = getColumnFamilyName();
		String timelineKey = buildTimelineKey(obj.getName(), obj.getTimestamp());
		log.debug("Insert key {} with timeline key {} on family {} ", new Object[] {measureKey, timelineKey, columnFamily});
		// The column name is the timestamp as a long, so columns sort by time within a row. A
		// later measure with the same millisecond overwrites the earlier one. Mutator.insert sends
		// the write at once.
		mutator.insert(timelineKey, columnFamily, 
				HFactory.createColumn(
						obj.getTimestamp().getTime(), obj.getValue().toString().trim(), 
						LongSerializer.get(),
						StringSerializer.get()));
	}
	
	/**
	 * Loads up to limit measures in the range. A non zero offset is resolved first by
	 * scanning the timeline to find the time after the first offset measures.
	 * @param name
	 * @param start
	 * @param end
	 * @param limit
	 * @param offset
	 * @param reversed
	 * @return
	 */
	final List<Survey> load(String name, Date start, Date end, int limit, int offset, boolean reversed){
		log.debug("Load data offset {} limit {} start {} end {} and strategy {}"
				, new Object[] {offset, limit, DateUtil.toStringFormatted(start), DateUtil.toStringFormatted(end)
				, this.getClass().getSimpleName()});
		// An offset moves the bound where reading begins past the first offset measures. That
		// bound is end when reading is reversed.
		if(offset != 0){
			if(reversed){
				end = computeStartDateOfOffset(name, start, end, offset, reversed);
			} else {
				start = computeStartDateOfOffset(name, start, end, offset, reversed);
			}
			if(start == null || end == null){
				return new ArrayList<Survey>(); // the range holds no more than offset measures
			}
		}
		return loadData(name, start, end, limit, reversed);
	}
	
	/**
	 * Walks the timeline rows in read order, counting columns in pages of BUFFER, until more than
	 * offset columns are seen. Example: with offset 1500 and full pages, the count is 1000 after
	 * page one and 2000 after page two, so column 1500 - 1000 = 500 of page two is used. If the
	 * range holds offset columns or fewer, null is returned.
	 */
	private Date computeStartDateOfOffset(String name, Date start, Date end, int offset, boolean reversed){
		Calendar cal = Calendar.getInstance();
		List<String> timelineKeys = this.buildLoadKeys(name, start, end);
		if(reversed){
			// Reverse key order visits the newest bucket first.
			Collections.sort(timelineKeys, Collections.reverseOrder());
		}
		log.debug("Perform position query for timeline keys {}", Arrays.toString(timelineKeys.toArray()));
		SliceQuery<String, Long, byte[]> query = HFactory.createSliceQuery(getKeyspace(), StringSerializer.get(), LongSerializer.get(), BytesArraySerializer.get());
		query.setColumnFamily(getColumnFamilyName());
		// Reversed slices run from the later bound to the earlier one, so the bounds are swapped.
		Date queryStart = reversed ? end : start;
		Date queryEnd = reversed ? start : end;
		int totalCount = 0;
		for(String key : timelineKeys){
			log.trace("\tRead on key for positiong {}", key);
			query.setKey(key);
			int columnCount = 0;
			do{
				log.trace("\tPosition range start {} end {}", DateUtil.toStringFormatted(queryStart), DateUtil.toStringFormatted(queryEnd));
				query.setRange(queryStart.getTime(), queryEnd.getTime(), reversed, Limit.BUFFER); 
				QueryResult<ColumnSlice<Long, byte[]>> result = query.execute();
				columnCount = result.get().getColumns().size();
				log.trace("\t\tNumber of elements {} and ex time {}", columnCount, result.getExecutionTimeMicro());
				totalCount += columnCount;
				if(totalCount > offset){
					int index = offset - (totalCount - columnCount);
					cal.setTimeInMillis(result.get().getColumns().get(index).getName());
					log.trace("\t\tOffset time {}", cal.getTime());
					return cal.getTime();
				}
				// The next page starts 1 ms past the last column read. An empty page, or a next
				// page past the bound, ends this row.
				if(columnCount != 0){
					cal.setTimeInMillis(result.get().getColumns().get(columnCount-1).getName());
					cal.add(Calendar.MILLISECOND, reversed ? -1 : 1);
					queryStart = cal.getTime();
				}
			}while(columnCount != 0
					&& (reversed ? !queryStart.before(queryEnd) : !queryStart.after(queryEnd))); // end of columns
		} // end of row keys
		return null;
	}
	
	/**
	 * Reads at most limit measures, row by row in read order, with BUFFER columns per query.
	 */
	private List<Survey> loadData(String name, Date start, Date end, int limit, boolean reversed) {
		Calendar cal = Calendar.getInstance();
		List<Survey> list = new ArrayList<Survey>();
		List<String> timelineKeys = this.buildLoadKeys(name, start, end);
		if(reversed){
			Collections.sort(timelineKeys, Collections.reverseOrder());
		}
		log.debug("Perform query for timeline keys {}", Arrays.toString(timelineKeys.toArray()));
		SliceQuery<String, Long, String> query = HFactory.createSliceQuery(getKeyspace(), StringSerializer.get(), LongSerializer.get(), StringSerializer.get());
		query.setColumnFamily(getColumnFamilyName());
		Date queryStart = reversed ? end : start;
		Date queryEnd = reversed ? start : end;
		int totalCount = 0;
		for(String key : timelineKeys){
			log.trace("\tRead on key {}", key);
			query.setKey(key);
			int columnCount = 0;
			do{
				log.trace("\tSearch Range start {} end {}"
						, DateUtil.toStringFormatted(queryStart), DateUtil.toStringFormatted(queryEnd));
				query.setRange(queryStart.getTime(), queryEnd.getTime(), reversed, Limit.BUFFER); 
				QueryResult<ColumnSlice<Long, String>> result = query.execute();
				columnCount = result.get().getColumns().size();
				log.trace("\t\tNumber of elements {} and ex time {}", columnCount, result.getExecutionTimeMicro());
				if(columnCount != 0){
					for(HColumn<Long, String> col : result.get().getColumns()){
						Date timestamp = new Date(col.getName());
						log.trace("\t\tFound col time {} total {}", DateUtil.toStringFormatted(timestamp), totalCount);
						// totalCount counts the columns seen. Passing limit stops both loops, so
						// at most limit measures are kept.
						if(++totalCount > limit){
							break;
						}
						Survey measure = new Survey();
						measure.setName(name);
						measure.setTimestamp(timestamp);
						measure.setValue(col.getValue());
						list.add(measure);
					}
					// The next page starts 1 ms past this page's last column, in the read
					// direction, unless that is past the bound.
					cal.setTimeInMillis(result.get().getColumns().get(columnCount-1).getName());
					cal.add(Calendar.MILLISECOND, reversed ? -1 : 1);
					queryStart = cal.getTime();
				}
			}while(columnCount != 0 
					&& totalCount <= limit
					&& (reversed ? !queryStart.before(queryEnd) : !queryStart.after(queryEnd))); // end of columns
			if(totalCount > limit){
				break; // abort the search if the buffer is full
			}
		} // end of row keys
		return list;
	}
}
