/*
 * Base for the storage strategies. It holds the cluster and a keyspace opened on it, which starts
 * as test_collector until setKeyspace opens one for another name.
 */
package it.evratia.ienergy.dao.cassandra;

import me.prettyprint.hector.api.Cluster;
import me.prettyprint.hector.api.Keyspace;
import me.prettyprint.hector.api.factory.HFactory;

abstract class BaseStrategy {

	private Cluster cluster = null;
	private Keyspace keyspace = null;
	
	BaseStrategy(Cluster cluster) {
		this.cluster = cluster;
		this.keyspace = HFactory.createKeyspace("test_collector", cluster);
	}
	
	void setKeyspace(String keyspaceName) {
		this.keyspace = HFactory.createKeyspace(keyspaceName, cluster);
	}
	
	protected Keyspace getKeyspace() {
		return this.keyspace;
	}

}
