package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.passman.PasswordManager;

/**
 * Jdbc Connection Pool configuration. This object contains all of the info
 * required to create the database connection
 * 
 */
public interface IJDBCConnPoolConfig extends IDataPortable {

	/**
	 * Constants used in IDataPortable representation of object.
	 */

	public static final String ALIAS = "db.alias";
	/**
	 * These strings are the keys used by getAsData and setFromData. Renaming one means data
	 * written under the old key is no longer read.
	 */
	public static final String DBURL = "db.url";
	public static final String USERID = "db.username";
	public static final String PSWD = "db.password";
	public static final String DBTYPE = "db.type";
	public static final String FUNCALIAS = "db.funcAlias";
	public static final String ENCODED = "db.encoded";

	/**
	 * A minimum of 0 means no connections are preallocated.
	 */
	public static final int JDBCPOOL_MIN_CONNS_DEFAULT = 0;
	public static final int JDBCPOOL_MAX_CONNS_DEFAULT = 10;
	/**
	 * In milliseconds, as getIdleTimeout documents, so the default is 60 seconds.
	 */
	public static final int JDBCPOOL_IDLE_TIMOUT_DEFAULT = 60000;
	public static final int JDBCPOOL_POOLTHRESHOLD_DEFAULT = 0;
	public static final int JDBCPOOL_WAITINGTHREAD_DEFAULT = 0;
	/**
	 * These are names of server properties, not the spy or snoop parameters themselves. Interface
	 * fields are implicitly public, static and final even without the modifiers.
	 */
	public static String WATT_PARM_SPY_DEFAULT = "watt.server.jdbc.datadirect.spy.default";
	public static String WATT_PARM_SNOOP_DEFAULT = "watt.server.jdbc.datadirect.snoop.default";

	/**
	 * DB2 is upper case and the other type names are lower case. Any case-sensitive comparison
	 * must use these exact spellings.
	 */
	public static final String ORACLE = "oracle";
	public static final String DB2 = "DB2";
	public static final String SQLSERVER = "sqlserver";
	public static final String MYSQLCE = "mysqlce";
	public static final String MYSQLEE = "mysqlee";

	/**
	 * Fully qualified driver class names, one per vendor code in IJDBCConnPool. MySQL has separate
	 * CE and EE classes.
	 */
	public static final String ORACLE_DRIVER = "com.wm.dd.jdbc.oracle.OracleDriver";
	public static final String SQLSVR_DRIVER = "com.wm.dd.jdbc.sqlserver.SQLServerDriver";
	public static final String SYBASE_DRIVER = "com.wm.dd.jdbc.sybase.SybaseDriver";
	public static final String DB2_DRIVER = "com.wm.dd.jdbc.db2.DB2Driver";
	public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
	public static final String MYSQL_CE_DRIVER = "com.mysql.jdbc.Driver";
	public static final String MYSQL_EE_DRIVER = "com.wm.dd.jdbc.mysql.MySQLDriver";
	/**
	 * This differs from MYSQL_CE_DRIVER_ALIAS below, so the two strings are not interchangeable.
	 */
	public static final String MYSQL_CE_DRIVER_NAME = "MySQL Connector Java";

	/**
	 * Alias strings of the kind getDriverAlias returns. Each one pairs with the driver class of
	 * the same vendor above.
	 */
	public static final String ORACLE_DRIVER_ALIAS = "DataDirect Connect JDBC Oracle Driver";
	public static final String SQLSVR_DRIVER_ALIAS = "DataDirect Connect JDBC SQL Server Driver";
	public static final String SYBASE_DRIVER_ALIAS = "DataDirect Connect JDBC Sybase Driver";
	public static final String DB2_DRIVER_ALIAS = "DataDirect Connect JDBC DB2 Driver";
	public static final String MYSQL_EE_DRIVER_ALIAS = "DataDirect Connect JDBC MySQL Driver";
	public static final String DERBY_DRIVER_ALIAS = "Embedded Database Driver";
	public static final String MYSQL_CE_DRIVER_ALIAS = "MySQL Database Java Connector Driver";

	/**
	 * Functional alias names, the values stored under the FUNCALIAS key.
	 */
	public static final String ADAPTERS_FUNCALIAS = "Adapters";
	public static final String CENTRALUSERS_FUNCALIAS = "CentralUsers";
	public static final String DOCUMENTHISTORY_FUNCALIAS = "DocumentHistory";
	public static final String ISCOREAUDIT_FUNCALIAS = "ISCoreAudit";
	public static final String ISINTERNAL_FUNCALIAS = "ISInternal";
	public static final String MOBILESUPPORT_FUNCALIAS = "MobileSupport";
	public static final String PROCESSAUDIT_FUNCALIAS = "ProcessAudit";
	public static final String PROCESSENGINE_FUNCALIAS = "ProcessEngine";
	public static final String TN_FUNCALIAS = "TN";
	public static final String XREF_FUNCALIAS = "Xref";

	/**
	 * Reads the keys declared above, the counterpart of getAsData.
	 */
	@Override
	public void setFromData(IData src);

	/**
	 * Retrieves data in IDataPortable format
	 * 
	 * @return IData representation of the object.
	 */
	@Override
	public com.wm.data.IData getAsData();

	/**
	 * Gets the name of this connection pool instance
	 * 
	 * @return String The pool name.
	 */
	public String getName();

	/**
	 * Sets the name of this connection pool instance
	 * 
	 * @param value
	 *            The name.
	 */
	public void setName(String value);

	/**
	 * Retrieves the URL used to connect to this database.
	 * 
	 * @return The URL.
	 */
	public String getURL();

	/**
	 * Retrieves the URL used to connect to this database.
	 * 
	 * @return The URL with connection parameters.
	 */
	public String getURLWithParms();

	/**
	 * Sets the URL used to connect to this database.
	 * 
	 * @param url
	 *            The URL.
	 */
	public void setURL(String url);

	/**
	 * Returns the userid used to connect to this database.
	 * 
	 * @return The userid.
	 */
	public String getUserid();

	/**
	 * Sets the userid used to connect to this database.
	 * 
	 * @param value
	 *            The userid.
	 */
	public void setUserid(String value);

	/**
	 * Returns the password used to connect to this database.
	 * 
	 * @return The password.
	 */
	public String getPassword();

	/**
	 * Returns the password Handle
	 * 
	 * @return String - password Handle
	 */
	public String getPasswordHandle();

	/**
	 * Sets the password used to connect to this database.
	 * 
	 * @param value
	 *            The password.
	 */
	public void setPassword(String value);

	/*
	 * Sets the password Handle which can be used to retrieve clear password
	 * using passwordManager
	 */
	public void setPasswordHandle(String handle);

	/**
	 * Gets the min number of simultaneous connections available.
	 * 
	 * @return value min # of connections
	 */
	public int getMinConn();

	/**
	 * Sets the min number of simultaneous connections available.
	 * 
	 * @param value
	 *            min # of connections
	 */
	public void setMinConn(int value);

	/**
	 * Gets the max number of simultaneous connections available.
	 * 
	 * @return value max # of connections
	 */
	public int getMaxConn();

	/**
	 * Sets the max number of simultaneous connections available.
	 * 
	 * @param value
	 *            max # of connections
	 */
	public void setMaxConn(int value);

	/**
	 * Gets the idle timeout for this database connection pool
	 * 
	 * @return idle timeout value in ms
	 */
	public int getIdleTimeout();

	/**
	 * Sets the idle timeout for this database connection pool
	 * 
	 * @param value
	 *            idle timeout value in ms
	 */
	public void setIdleTimeout(int value);

	/**
	 * Gets the driver alias for this database
	 * 
	 * @return value driver name
	 */
	public String getDriverAlias();

	/**
	 * Sets the driver alias for this database
	 * 
	 * @param value
	 *            driver name
	 */
	public void setDriverAlias(String value);

	/**
	 * Gets the description of this database
	 * 
	 * @return value description
	 */
	public String getDescription();

	/**
	 * Sets the description of this database
	 * 
	 * @param value
	 *            description
	 */
	public void setDescription(String value);

	/**
	 * Sets the password manager used for looking up passwords.
	 * 
	 * @param passwordManager
	 *            the password manager that will be used
	 */
	public void setPasswordManager(PasswordManager passwordManager);

	/**
	 * Gets the password manager used for looking up passwords.
	 * 
	 * @return the password manager
	 */
	public PasswordManager getPasswordManager();

	/**
	 * Releases any resources acquired.
	 */
	public void cleanup();

	/**
	 * This method sets the parms for spy
	 */
	public void setSpyParms(String parms);

	/**
	 * This method gets the parms for spy
	 */
	public String getSpyParms();

	/**
	 * This method sets the parms for snoop
	 */
	public void setSnoopParms(String parms);

	/**
	 * This method gets the parms for snoop
	 */
	public String getSnoopParms();

	/**
	 * This method sets spy enabled
	 */
	public void setSpyEnabled(boolean spyEnabled);

	/**
	 * This method gets spy enabled
	 */
	public boolean isSpyEnabled();

	/**
	 * This method sets snoop enabled
	 */
	public void setSnoopEnabled(boolean snoopEnabled);

	/**
	 * This method gets snoop enabled
	 */
	public boolean isSnoopEnabled();

	/**
	 * This method sets PoolThreshold when the pool should enter "Fail-fast"
	 * mode.
	 */
	public void setPoolThreshold(int poolThreshold);

	/**
	 * This method gets PoolThreshold.
	 */
	public int getPoolThreshold();

	/**
	 * This method sets maximum number of waiting thread to retrieve connection
	 * in the pool.
	 */
	public void setWaitingThread(int waitingThread);

	/**
	 * This method gets waitingThread.
	 */
	public int getWaitingThread();

}
