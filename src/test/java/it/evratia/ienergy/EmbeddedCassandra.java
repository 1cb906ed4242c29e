/*
 * Starts an in-process Cassandra server once per JVM and loads the schema resource into it. It
 * then hands out one Hector Cluster connected to that server, and later calls return the same
 * client.
 */
package it.evratia.ienergy;

import java.io.File;
import java.util.Scanner;

import me.prettyprint.hector.api.Cluster;
import me.prettyprint.hector.api.factory.HFactory;

import org.apache.cassandra.db.ConsistencyLevel;
import org.apache.cassandra.cql3.QueryProcessor;
import org.apache.cassandra.service.CassandraDaemon;

/**
 * The real Cassandra 3.11 server, started once per JVM on an empty store, with the schema of
 * src/main/resources/schema.cql.
 */
public final class EmbeddedCassandra {

	private static Cluster cluster = null;

	public static synchronized Cluster start() {
		if (cluster == null) {
			// A directory named after the current millisecond gives each start an empty store.
			System.setProperty("cassandra.storagedir", new File("target/cassandra-" + System.currentTimeMillis()).getAbsolutePath());
			System.setProperty("cassandra-foreground", "true");
			new CassandraDaemon(true).activate();
			createSchema("test_collector");
			cluster = HFactory.getOrCreateCluster("Test Cluster", "127.0.0.1:9160");
		}
		return cluster;
	}

	/**
	 * Creates the keyspace of schema.cql under the given name.
	 */
	public static void createSchema(String keyspace) {
		// The \\A delimiter makes the scanner return the whole resource as one token.
		String schema = new Scanner(EmbeddedCassandra.class.getResourceAsStream("/schema.cql"), "UTF-8").useDelimiter("\\A").next();
		for (String statement : schema.split(";")) {
			// Blank pieces, such as the text after the last semicolon, are skipped, and every
			// occurrence of test_collector in a statement is renamed.
			if (statement.trim().length() > 0) {
				QueryProcessor.process(statement.replace("test_collector", keyspace), ConsistencyLevel.ONE);
			}
		}
	}
}
