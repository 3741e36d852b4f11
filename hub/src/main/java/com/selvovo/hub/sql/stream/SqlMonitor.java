package com.selvovo.hub.sql.stream;

/**
 * Synchronization monitor to ensure that concurrent access to the ResultSet is logically atomic.
 * 
 */
class SqlMonitor {

}
