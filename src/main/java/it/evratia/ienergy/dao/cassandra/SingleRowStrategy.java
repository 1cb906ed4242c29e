/*
 * Writes each measure as its own row in the measures family and counts those rows. The row key
 * joins the measure name and its timestamp in milliseconds. Insert returns that key so the
 * timelines can log it. countKeys pages through all row keys, reading one column per row, and adds
 * up the pages.
 */
package it.evratia.ienergy.dao.cassandra;

import it.evratia.ienergy.dao.cassandra.Constants.ColumnFamily;
import it.evratia.ienergy.dao.cassandra.Constants.MeasuresColumnName;
import it.evratia.ienergy.domain.Survey;

import me.prettyprint.cassandra.serializers.BytesArraySerializer;
import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.hector.api.Cluster;
import me.prettyprint.hector.api.beans.OrderedRows;
import me.prettyprint.hector.api.beans.Row;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;
import me.prettyprint.hector.api.query.QueryResult;
import me.prettyprint.hector.api.query.RangeSlicesQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SingleRowStrategy extends BaseStrategy {

	private final Logger log = LoggerFactory.getLogger(SingleRowStrategy.class);

	private static final String KEY_FORMAT = "%s_%d";


	SingleRowStrategy(Cluster cluster) {
		super(cluster);
	}

	public String insert(Survey obj){
		Mutator<String> mutator = HFactory.createMutator(getKeyspace(), StringSerializer.get());
		String key = buildMeasureKey(obj);
		// A single column, value, holds the trimmed string form of the value. Inserting the same
		// name and timestamp again overwrites it.
		mutator.addInsertion(key, ColumnFamily.MEASURES, HFactory.createStringColumn(
				MeasuresColumnName.VALUE, obj.getValue().toString().trim()));
		mutator.execute();
		log.info("Insert {} with key {}", obj, key);
		return key;
	}
	
	static String buildMeasureKey(Survey obj){
		// Example: name t1 at 1500 ms gives t1_1500.
		return String.format(KEY_FORMAT, obj.getName(), obj.getTimestamp().getTime());
	}
	
	public int countKeys(){
		RangeSlicesQuery<String, String, byte[]> rangeSlicesQuery = HFactory
				.createRangeSlicesQuery(getKeyspace(), StringSerializer.get(), StringSerializer.get(), BytesArraySerializer.get());
        rangeSlicesQuery.setColumnFamily(ColumnFamily.MEASURES);
        // Empty start and end keys cover every row. Asking for a single column keeps each row
        // small, since only the keys are counted.
        rangeSlicesQuery.setKeys("", ""); 
        rangeSlicesQuery.setRange("", "", false, 1); 
        // Example: a first page of 100000 rows, then a page of 40 that starts at the last key adds
        // 39, then a one-row page adds 0, for 100039. A first page of 5 rows gives 5.
        rangeSlicesQuery.setRowCount(100000);
        QueryResult<OrderedRows<String, String, byte[]>> result = rangeSlicesQuery.execute();
        int count = result.get().getCount();
        Row<String, String, byte[]> lastRow = result.get().peekLast();
        result = null;
        // No rows on the first page means an empty family, so there is nothing to page through.
        if(lastRow == null){
        	return 0;
        }
        return countKeysRecursive(rangeSlicesQuery, lastRow) + count;
	}
	
	/**
	 * Each page starts at the last key of the previous page, already counted there, so that key is
	 * not counted again. A page of exactly one row holds only that key, and this ends the recursion.
	 */
	private int countKeysRecursive(RangeSlicesQuery<String, String, byte[]> query, Row<String, String, byte[]> lastRow){
		log.trace("Count form key {}", lastRow.getKey());
    	query.setKeys(lastRow.getKey(), "");
    	lastRow = null;
    	OrderedRows<String, String, byte[]> result = query.execute().get();
        int total = result.getCount();
        int current = 0;
        log.trace("total {}", total);
        if(total != 1){
        	Row<String, String, byte[]> row = result.peekLast();
            result = null;
            current = countKeysRecursive(query, row);
        }
        return current + total - 1;
    }
}
