package com.belberix.localDerby;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tests the jobs of the local storage driver. */
public class DriverTest {

    /** The folder that stands in for the local storage of the application. */
    @ClassRule
    public static TemporaryFolder storage = new TemporaryFolder();

    /** The driver under test, registered in the <code>DriverManager</code>. */
    private static Driver driver;

    /** Points the local storage at the temporary folder and creates the driver. */
    @BeforeClass
    public static void setUp() throws SQLException {
        // Must happen before any connection so that databases land under the temporary folder,
        // which the class rule deletes after the class.
        Application.getInstance().getContext().getLocalStorage().setDirectory(storage.getRoot());
        driver = new Driver();
    }

    /** A database is created in the local storage only with <code>create=true</code>. */
    @Test
    public void opensDatabaseInLocalStorage() throws SQLException {
        // This goes through DriverManager, so it relies on the driver created in setUp being
        // registered there.
        try (Connection connection = DriverManager.getConnection("jdbc:derby:storage:notes;create=true");
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE NOTES (TEXT VARCHAR(20))");
            statement.executeUpdate("INSERT INTO NOTES VALUES ('milk'), ('bread')");
            // ORDER BY fixes the order, so 'bread' comes before 'milk'.
            ResultSet notes = statement.executeQuery("SELECT TEXT FROM NOTES ORDER BY TEXT");
            assertTrue(notes.next() && notes.getString(1).equals("bread"));
            assertTrue(notes.next() && notes.getString(1).equals("milk"));
        }
        // The URL "storage:notes" maps to the folder storage/notes under the storage root, where
        // Derby writes service.properties for each database.
        assertTrue(new File(storage.getRoot(), "storage/notes/service.properties").isFile());

        // Built with File so that the separators match the path in the message on any platform.
        File missing = new File(new File(storage.getRoot(), "storage"), "missing");
        try {
            // Without create=true, Derby reports XJ004 (database not found) instead of creating
            // the database.
            driver.connect("jdbc:derby:storage:missing", new Properties());
            fail("a missing database was opened");
        } catch (SQLException e) {
            assertEquals("XJ004", e.getSQLState());
            assertTrue(e.getMessage(), e.getMessage().contains(missing.getPath()));
        }
    }

    /** URLs outside the local storage are left to other drivers. */
    @Test
    public void leavesOtherUrls() throws SQLException {
        // Under the java.sql.Driver contract, connect returns null for URLs the driver does not
        // handle.
        for (String url : new String[] { "jdbc:derby:memory:x", "jdbc:local:x" }) {
            assertFalse(url, driver.acceptsURL(url));
            assertNull(url, driver.connect(url, new Properties()));
        }
    }

    /** The driver describes itself as Derby's embedded driver does. */
    @Test
    public void describesItselfAsDerby() {
        // Comparing with EmbeddedDriver keeps the test independent of the Derby version.
        EmbeddedDriver derby = new EmbeddedDriver();
        assertEquals(derby.getMajorVersion(), driver.getMajorVersion());
        assertEquals(derby.getMinorVersion(), driver.getMinorVersion());
        assertEquals(derby.jdbcCompliant(), driver.jdbcCompliant());
    }
}
