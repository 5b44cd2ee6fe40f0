package com.wm.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC Pool Interface.
 * 
 */
public interface IJDBCConnPool {

	/**
	 * These constants define values used to identify database vendors.
	 * 
	 */
	public final static int VENDOR_DERBY = 0;
	/**
	 * getDBVendor returns one of these codes, which run from 0 to 6. A new vendor needs a value
	 * not already used.
	 */
	public final static int VENDOR_ORACLE = 1;
	public final static int VENDOR_SQLSERVER = 2;
	public final static int VENDOR_DB2 = 3;
	public final static int VENDOR_SYBASE = 4;
	/**
	 * MySQL has two codes, matching the MYSQL_CE_DRIVER and MYSQL_EE_DRIVER classes in
	 * IJDBCConnPoolConfig.
	 */
	public final static int VENDOR_MYSQL_CE = 5;
	public final static int VENDOR_MYSQL_EE = 6;

	/**
	 * Retrieves the database vendor of this pool.
	 * 
	 * @return The database vendor constant (e.g. VENDOR_DERBY, VENDOR_ORACLE)
	 */
	public int getDBVendor();

	/**
	 * Releases a connection back to the pool.
	 * 
	 * @param conn
	 *            the Connection object to release
	 * @exception SQLException
	 *                Throw when connection doesn't belong to the pool
	 */
	public void releaseConnection(java.sql.Connection conn)
			throws java.sql.SQLException;

	/**
	 * Remove the connection and decrement pool count like it didn't exist.
	 * 
	 * @param conn
	 *            the Connection object to release
	 */
	public void removeConnection(java.sql.Connection conn)
			throws java.sql.SQLException;

	/**
	 * Gets an available connection from this pool.
	 * 
	 * @return the connection
	 */
	public java.sql.Connection getConnection() throws java.sql.SQLException;

	/**
	 * Gets an available connection from this pool.
	 * 
	 * @param timeout
	 *            time (in ms) to wait for connection
	 * 
	 * @return the connection
	 */
	public java.sql.Connection getConnection(int timeout)
			throws java.sql.SQLException;

	/**
	 * Gets an available connection from this pool.
	 * 
	 * @param timeout
	 *            time (in ms) to wait for connection
	 * @param isRetry
	 *            whether this connection call is a retry
	 * 
	 * @return the connection
	 */
	public java.sql.Connection getConnection(int timeout, Boolean isRetry)
			throws java.sql.SQLException;

	/**
	 * Add a statement to the connection cache.
	 * 
	 * @param str
	 *            String
	 * @param conn
	 *            Connection
	 * @param cachedObj
	 *            the cached obj
	 * @exception SQLException
	 */
	public void addCacheStatement(String str, java.sql.Connection conn,
			Statement cachedObj) throws java.sql.SQLException;

	/**
	 * Remove the statement from the connection cache.
	 * 
	 * @param str
	 *            String
	 * @param conn
	 *            Connection
	 * @exception SQLException
	 */
	public void removeCacheStatement(String str, java.sql.Connection conn)
			throws java.sql.SQLException;

	/**
	 * Get a statement from the connection cache.
	 * 
	 * @param str
	 *            String
	 * @param conn
	 *            Connection
	 * @return the statement
	 */
	public Statement getCacheStatement(String str, java.sql.Connection conn)
			throws java.sql.SQLException;

	/**
	 * Gets the failFastMode value of this pool.
	 * 
	 * @return value the failFastMode value
	 */
	public boolean isInFailFastMode();

	/**
	 * Call to set the failFastMode value of this pool.
	 */
	public void setInFailFastMode(boolean inFailFastMode);

	/**
	 * Refresh fail fast mode.
	 */
	public void refreshFunctionFailFastMode(boolean inFailFastMode);

	/**
	 * Shut down all connections (even the used ones).
	 */
	public void close() throws java.sql.SQLException;

	/**
	 * Gets the max number of simultaneous connections available.
	 * 
	 * @return the max # of connections
	 */
	public int getMaxConnections();

	/**
	 * Gets the number of prealloc'd connections we start with.
	 * 
	 * @return the initial # of connections
	 */
	public int getMinConnections();

	/**
	 * Gets the total number of connections in the pool.
	 * 
	 * @return the total number of connections (used + unused)
	 */
	public int size();

	/**
	 * Gets the number of available connections in the pool.
	 * 
	 * @return the number of available connections
	 */
	public int avail();

	/**
	 * Start the pool up.
	 */
	public void start();

	/**
	 * Stop the pool.
	 */
	public void stop();

	/**
	 * Set the test statement used by testConnection.
	 */
	public void setTestConnStatement(String str);

	/**
	 * Test the connection, return true when the test succeed and db is alive,
	 * else false.
	 * 
	 * @param conn
	 *            Connection
	 * @return boolean
	 */
	public boolean testConnection(java.sql.Connection conn);

	/**
	 * Return the pool name.
	 * 
	 * @return String
	 */
	public String getPoolName();
}
