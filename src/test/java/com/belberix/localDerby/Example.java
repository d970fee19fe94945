package com.belberix.localDerby;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jdesktop.application.Application;

/**
 * Shows how an application keeps notes in a database in its local storage:
 * the first argument is the JDBC URL, each further one is stored as a note,
 * and all stored notes are printed.
 */
public class Example extends Application {

    /** The JDBC URL followed by the notes to store. */
    private String[] args;

    /**
     * Starts the example application.
     * 
     * @param args
     *            The JDBC URL followed by the notes to store.
     */
    public static void main(String[] args) {
        Application.launch(Example.class, args);
    }

    @Override
    protected void initialize(String[] args) {
        // Launch passes the arguments here before startup runs.
        this.args = args;
    }

    @Override
    protected void startup() {
        try {
            // The instance is not kept; the next line only finds it through DriverManager.
            new Driver();
            // At least the URL argument is required. Without it, args[0] throws an exception that
            // the catch does not handle.
            Connection connection = DriverManager.getConnection(args[0]);
            Statement statement = connection.createStatement();
            // Derby stores unquoted names in upper case. Creating the table only when missing
            // keeps notes from earlier runs.
            if (!connection.getMetaData().getTables(null, null, "NOTES", null).next()) {
                statement.executeUpdate("CREATE TABLE NOTES (TEXT VARCHAR(200))");
            }
            PreparedStatement insert = connection.prepareStatement("INSERT INTO NOTES VALUES (?)");
            // Starts at 1 to skip the URL.
            for (int i = 1; i < args.length; i++) {
                insert.setString(1, args[i]);
                insert.executeUpdate();
            }
            ResultSet notes = statement.executeQuery("SELECT TEXT FROM NOTES");
            while (notes.next()) {
                System.out.println(notes.getString(1));
            }
            connection.close();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        // Runs on success and after an error alike, so the application always ends here.
        exit();
    }
}
