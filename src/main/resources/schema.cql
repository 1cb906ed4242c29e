CREATE KEYSPACE test_collector WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
CREATE TABLE test_collector.measures (key text, column1 text, value text, PRIMARY KEY (key, column1)) WITH COMPACT STORAGE;
CREATE TABLE test_collector.measures_timeline_hours (key text, column1 bigint, value text, PRIMARY KEY (key, column1)) WITH COMPACT STORAGE;
CREATE TABLE test_collector.measures_timeline_days (key text, column1 bigint, value text, PRIMARY KEY (key, column1)) WITH COMPACT STORAGE;
