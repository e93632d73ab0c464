/*
 * Holds one lazily opened JDBC connection that every call shares. list wraps the ResultSet in a
 * DataRead and has a SerializerRead turn each row into an object, and find keeps the first of
 * those rows. exec and insert run updates; all three bind positional parameters through prepare.
 * Each SQLException, and each IOException in runScript, is rethrown as a BasicException.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection to the database, and the plain JDBC calls the DataLogic classes make through it.
 */
public class Session {

    private final String url;
    private final String user;
    private final String password;
    private Connection connection;

    public Session(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Synchronized, so threads calling at the same time share one connection; a connection found
     * closed is replaced by a new one on the next call.
     */
    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(url, user, password);
        }
        return connection;
    }

    /** Whether the table exists (Derby keeps unquoted names in upper case). */
    public boolean hasTable(String table) throws BasicException {
        // The null catalog and schema arguments match the table in any schema, and a single result
        // row is enough for true.
        try (ResultSet rs = getConnection().getMetaData().getTables(null, null, table.toUpperCase(), null)) {
            return rs.next();
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /** Runs a script whose statements end with ";" at the end of a line; "--" lines are comments. */
    public void runScript(InputStream in) throws BasicException {
        try (Statement st = getConnection().createStatement()) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder sql = new StringBuilder();
            // The untrimmed line is kept so the statement keeps its layout, and lines are gathered
            // until one ends in ";". "CREATE TABLE A (", "ID INT", ");" runs as one statement
            // without the ";". Text after the last ";" is not run.
            for (String line : script.split("\n")) {
                String l = line.trim();
                if (l.isEmpty() || l.startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                if (l.endsWith(";")) {
                    // Only the text before the last ";" is executed, because the ";" is the
                    // script's delimiter and not part of the SQL.
                    st.execute(sql.substring(0, sql.lastIndexOf(";")));
                    sql.setLength(0);
                }
            }
        } catch (SQLException | IOException e) {
            throw new BasicException(e);
        }
    }

    public List<Object> list(String sql, SerializerRead serializer, Object... params) throws BasicException {
        try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, params);
                ResultSet rs = ps.executeQuery()) {
            List<Object> result = new ArrayList<>();
            // The DataRead reads from the same ResultSet, so after each rs.next() the serializer
            // sees the current row; a query with no rows gives an empty list.
            DataRead dr = new ResultSetDataRead(rs);
            while (rs.next()) {
                result.add(serializer.readValues(dr));
            }
            return result;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /** The first row of the query, or null. */
    public Object find(String sql, SerializerRead serializer, Object... params) throws BasicException {
        // Runs the full query and keeps only the first row.
        List<Object> rows = list(sql, serializer, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs an insert, update or delete; returns the number of rows it changed. */
    public int exec(String sql, Object... params) throws BasicException {
        try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /** Runs an insert into a table with a generated id; returns that id. */
    public int insert(String sql, Object... params) throws BasicException {
        try (PreparedStatement ps = prepare(sql, Statement.RETURN_GENERATED_KEYS, params)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // The first column of the first generated-key row is returned, or 0 when the
                // driver returns no key.
                return keys.next() ? keys.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    private PreparedStatement prepare(String sql, int keys, Object... params) throws SQLException {
        PreparedStatement ps = getConnection().prepareStatement(sql, keys);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            // Parameters are bound 1-based. A java.util.Date that is not already a Timestamp is
            // bound as one, so its time of day is kept; other values, null included, go to
            // setObject as they are.
            ps.setObject(i + 1, p instanceof java.util.Date && !(p instanceof Timestamp)
                    ? new Timestamp(((java.util.Date) p).getTime()) : p);
        }
        return ps;
    }

    private static final class ResultSetDataRead implements DataRead {

        private final ResultSet rs;

        private ResultSetDataRead(ResultSet rs) {
            this.rs = rs;
        }

        @Override
        public Integer getInt(int columnIndex) throws BasicException {
            try {
                int value = rs.getInt(columnIndex);
                // rs.getInt returns 0 for SQL NULL, so wasNull is checked to return null instead.
                return rs.wasNull() ? null : value;
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public String getString(int columnIndex) throws BasicException {
            try {
                return rs.getString(columnIndex);
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public Double getDouble(int columnIndex) throws BasicException {
            try {
                double value = rs.getDouble(columnIndex);
                // Same as getInt: without the wasNull check, a NULL column would read as 0.0.
                return rs.wasNull() ? null : value;
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public java.util.Date getTimestamp(int columnIndex) throws BasicException {
            try {
                Timestamp ts = rs.getTimestamp(columnIndex);
                // Returns a plain Date with the same milliseconds; NULL stays null.
                return ts == null ? null : new java.util.Date(ts.getTime());
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }
    }
}
