package com.belberix.localDerby;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.jdesktop.application.Application;
import org.jdesktop.application.LocalStorage;

/**
 * Implements a wrapper driver that can be used with a local database that can
 * be handled by a Derby DBMS. The databases are stored within the local
 * storage of this application.
 * 
 */
public class Driver implements java.sql.Driver {

    /** This is the Derby driver to which we forward most requests. */
    private EmbeddedDriver derby = null;
    /** The prefix in all JDBC URLs that this driver shall accept. */
    final String prefix = "jdbc:derby:storage:";

    /**
     * Creates a new instance of this driver. It will also register itself in
     * the <code>DriverManager</code> so it can receive JDBC URL connection
     * strings from a client.
     * 
     * @throws java.sql.SQLException
     *             When it is not possible to register the driver in the
     *             <code>DriverManager</code>.
     */
    public Driver() throws SQLException {
        // The Derby driver is created before registration, so DriverManager never reaches this
        // driver while the delegate is still null.
        derby = new EmbeddedDriver();
        DriverManager.registerDriver(this);
    }

    /**
     * Tries to make a database connection to the given URL. If the given URL
     * does not conform to the requirements of this class, <code>null</code>
     * will be returned. Otherwise a real connection will be returned that can
     * interact with a database located in the local storage of the
     * application.
     * 
     * @param url
     *            The JDBC URL that shall point to a local storage database.
     * @param info
     *            A list of arbitrary string tag/value pairs as connection
     *            arguments.
     * @return A database connection.
     * @throws java.sql.SQLException
     *             When the connection could not be properly established.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // A driver returns null if it is the wrong kind of driver to connect
        // to the given URL.
        if (acceptsURL(url)) {
            // Split the URL into the database name and its parameters.
            int paramsIndex = url.indexOf(';');
            // Without a ';' the whole rest of the URL is taken as the database name.
            if (paramsIndex < 0) {
                paramsIndex = url.length();
            }
            String database = url.substring(prefix.length(), paramsIndex);
            // The parameter part keeps its leading ';', or is empty when there is none. For
            // example, "jdbc:derby:storage:db1;create=true" gives database "db1" and params
            // ";create=true".
            String params = url.substring(paramsIndex);

            // Construct the new URL.
            LocalStorage store = Application.getInstance().getContext().getLocalStorage();
            // Databases live under a "storage" folder of the application's local storage
            // directory. A name containing separators, such as "a/b", nests further folders.
            File path = new File(new File(store.getDirectory(), "storage"), database);
            return derby.connect("jdbc:derby:" + path + ";" + params, info);
        }
        return null;
    }

    /**
     * Checks whether the given URL starts with the <code>prefix</code> of this
     * driver to recognise those parts of the URL where the local storage can be
     * used.
     * 
     * @param url
     *            The URL that is sent to this driver.
     * @return <code>true</code> when the URL matches, otherwise
     *         <code>false</code>.
     * @throws java.sql.SQLException
     *             If a database access error occurs.
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // This regex test acts as a prefix check because the prefix holds no regex metacharacters.
        // Since ".*" stops at line breaks, a URL containing one is refused. A null URL throws
        // here.
        if (url.matches(prefix + ".*")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retrieves the driver's properties. This is done by the corresponding
     * Derby driver.
     * 
     * @param url
     *            The URL of the database to which to connect.
     * @param info
     *            A proposed list of tag/value pairs that will be sent on
     *            connect open.
     * @return An array of <code>DriverPropertyInfo</code> objects describing
     *         possible properties. This array may be an empty array if no
     *         properties are required.
     * @throws java.sql.SQLException
     *             If a database access error occurs.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // The URL is handed over as given, without the local storage rewriting done in connect.
        return derby.getPropertyInfo(url, info);
    }

    /**
     * Gets the driver's major version number. This is done by the corresponding
     * Derby driver.
     * 
     * @return This driver's major version number.
     */
    @Override
    public int getMajorVersion() {
        // The version numbers reported are those of the embedded Derby driver, not of this
        // wrapper.
        return derby.getMajorVersion();
    }

    /**
     * Gets the driver's minor version number. This is done by the corresponding
     * Derby driver.
     * 
     * @return This driver's minor version number.
     */
    @Override
    public int getMinorVersion() {
        return derby.getMinorVersion();
    }

    /**
     * Reports whether this driver is a genuine JDBC Compliant<sup>TM</sup>
     * driver. This is done by the corresponding Derby driver.
     *
     * @return <code>true</code> if this driver is JDBC Compliant<sup>TM</sup>;
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean jdbcCompliant() {
        return derby.jdbcCompliant();
    }

    /**
     * Gets the parent logger of all the loggers used by this driver. This is
     * done by the corresponding Derby driver.
     *
     * @return The parent logger for this driver.
     * @throws java.sql.SQLFeatureNotSupportedException
     *             If the driver does not use <code>java.util.logging</code>.
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return derby.getParentLogger();
    }
}
