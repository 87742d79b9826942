/*
 * Holds a single JDBC connection that the DAO classes share. It is opened from db.url, db.user and
 * db.password, with fallback values, and the bundled schema script runs on every open. Queries go
 * through prepare, which binds parameters by position. list reads each row through one
 * JDBCDataRead over the live ResultSet, find takes the first of those rows, and update returns the
 * affected count. Each SQLException leaves as a BasicException carrying its message.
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
import java.util.Properties;

/**
 * Connexion JDBC à la base H2 de la caisse. Crée le schéma (sql/schema.sql) à l'ouverture et
 * offre les requêtes paramétrées dont les DAO ont besoin.
 */
public class Session {

    private final Connection connection;

    /**
     * Missing keys fall back to the values given here. The URL fallback names an H2 file database
     * under the user's home folder.
     */
    public Session(Properties props) throws BasicException {
        this(props.getProperty("db.url", "jdbc:h2:~/procaisse"),
                props.getProperty("db.user", "sa"),
                props.getProperty("db.password", ""));
    }

    public Session(String url, String user, String password) throws BasicException {
        try {
            connection = DriverManager.getConnection(url, user, password);
            // The script runs on every construction, so each of its statements must also succeed
            // against an existing database, or the constructor fails.
            runScript("/sql/schema.sql");
        } catch (SQLException | IOException e) {
            // Connection errors and script errors both become one BasicException naming the URL,
            // with the original exception kept as cause.
            throw new BasicException("Impossible d'ouvrir la base " + url, e);
        }
    }

    private void runScript(String resource) throws IOException, SQLException {
        try (InputStream in = Session.class.getResourceAsStream(resource);
             Statement st = connection.createStatement()) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Statements are split only where a semicolon ends a line, with optional whitespace
            // before the newline. A semicolon followed by more text on the same line does not
            // split.
            for (String sql : script.split(";\\s*\\n")) {
                // A chunk made only of -- comment lines and blanks is skipped. Comments inside a
                // real statement are still sent as they are, because the stripped text is only
                // tested, not executed.
                if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }

    /**
     * Returns the shared connection itself, so closing it ends every later query of this Session.
     */
    public Connection getConnection() {
        return connection;
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            // JDBC indexes start at 1. A plain java.util.Date becomes a Timestamp with the same
            // milliseconds, so the time of day is kept; Timestamps and other values pass
            // unchanged.
            ps.setObject(i + 1, p instanceof java.util.Date && !(p instanceof Timestamp)
                    ? new Timestamp(((java.util.Date) p).getTime()) : p);
        }
        return ps;
    }

    /** Toutes les lignes de la requête, lues par le serializer. */
    public <T> List<T> list(String sql, SerializerRead sr, Object... params) throws BasicException {
        // The statement and the result set are closed when the method leaves, also on error, so
        // every row must be read into the list here.
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            List<T> result = new ArrayList<>();
            // One reader serves every row and reads whatever row rs points at. A serializer must
            // read its columns during its own call and not keep dr.
            DataRead dr = new JDBCDataRead(rs);
            while (rs.next()) {
                @SuppressWarnings("unchecked")
                T value = (T) sr.readValues(dr);
                result.add(value);
            }
            return result;
        } catch (SQLException e) {
            // A BasicException thrown by the serializer is not caught here and passes through
            // unwrapped.
            throw new BasicException(e.getMessage(), e);
        }
    }

    /** La première ligne de la requête, ou null quand il n'y en a pas. */
    public <T> T find(String sql, SerializerRead sr, Object... params) throws BasicException {
        // All rows are read before the first one is taken, since no limit is added to the SQL.
        List<T> l = list(sql, sr, params);
        return l.isEmpty() ? null : l.get(0);
    }

    /** INSERT, UPDATE ou DELETE ; rend le nombre de lignes touchées. */
    public int update(String sql, Object... params) throws BasicException {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new BasicException(e.getMessage(), e);
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            // déjà fermée
        }
    }

    /** DataRead sur la ligne courante d'un ResultSet. */
    public static class JDBCDataRead implements DataRead {

        private final ResultSet rs;

        public JDBCDataRead(ResultSet rs) {
            this.rs = rs;
        }

        private <T> T get(int columnIndex, Class<T> type) throws BasicException {
            try {
                // The column is read twice: the first read detects SQL NULL so that null is
                // returned, and the second lets the driver convert to the asked type.
                return rs.getObject(columnIndex) == null ? null : rs.getObject(columnIndex, type);
            } catch (SQLException e) {
                throw new BasicException(e.getMessage(), e);
            }
        }

        @Override
        public Integer getInt(int columnIndex) throws BasicException {
            return get(columnIndex, Integer.class);
        }

        @Override
        public String getString(int columnIndex) throws BasicException {
            return get(columnIndex, String.class);
        }

        @Override
        public Double getDouble(int columnIndex) throws BasicException {
            return get(columnIndex, Double.class);
        }

        @Override
        public Boolean getBoolean(int columnIndex) throws BasicException {
            return get(columnIndex, Boolean.class);
        }

        @Override
        public java.util.Date getTimestamp(int columnIndex) throws BasicException {
            Timestamp ts = get(columnIndex, Timestamp.class);
            // Returns a plain Date with the same milliseconds rather than the Timestamp itself.
            return ts == null ? null : new java.util.Date(ts.getTime());
        }
    }
}
