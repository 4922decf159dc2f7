/*
 * Opens SQLite database files by name and keeps one shared connection per file path in a static
 * map. open creates a missing file and fills it from its SQL asset, and unpack deletes the file
 * and rebuilds it from the asset; both run the asset through readStatements and execAll. Instances
 * only wrap a connection from open with query, exec and attach helpers.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SQLite database in the app's databases folder, built on first use by running the statements of
 * an SQL file in src/main/assets (schema plus a few rows). This is the one mechanism every database
 * helper uses: pass the database file name and its asset, e.g.
 * {@code new BaseDatabase(context, "Courses.db", "courses.sql")}. Connections are shared per file.
 */
public class BaseDatabase {
    /**
     * The asset each bundled database is built from, by database file name.
     */
    public static final Map<String, String> ASSETS = new HashMap<>();
    /**
     * Connections by file path. Only open and unpack touch this map, and both are synchronized, so
     * two threads never change it at once.
     */
    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<>();

    static {
        ASSETS.put("Courses.db", "courses.sql");
        ASSETS.put("FEL_Words.db", "words.sql");
        ASSETS.put("FEL_Phrases.db", "phrases.sql");
        ASSETS.put("Languages.db", "languages.sql");
    }

    /**
     * The shared connection from open; other instances for the same file hold the same object.
     */
    public SQLiteDatabase db;

    public BaseDatabase(Context context, String name, String asset) {
        db = open(context, name, asset);
    }

    /**
     * The shared connection to the database file, created from the asset when the file is missing.
     * A missing asset gives an empty database.
     */
    public static synchronized SQLiteDatabase open(Context context, String name, String asset) {
        File file = context.getDatabasePath(name);
        SQLiteDatabase database = OPEN.get(file.getPath());
        // A cached connection is reused only while it is still open and its file still exists. A
        // closed connection or a deleted file leads to a fresh open.
        if (database != null && database.isOpen() && file.exists()) {
            return database;
        }
        // Checked before openOrCreateDatabase creates the file, so only a brand-new file gets the
        // script.
        boolean create = !file.exists();
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (create && asset != null) {
            try {
                runScript(context, database, asset);
            } catch (IOException e) {
                // A missing or unreadable asset leaves the new database empty, but it is still
                // cached and returned.
                Log.w("BaseDatabase", "no asset " + asset + " for " + name);
            }
        }
        OPEN.put(file.getPath(), database);
        return database;
    }

    /**
     * Rebuilds a bundled database (see {@link #ASSETS}) from its asset.
     *
     * @return true on success; false when the asset is missing or a statement fails
     */
    public static synchronized boolean unpack(Context context, String name) {
        String asset = ASSETS.get(name);
        File file = context.getDatabasePath(name);
        try {
            // The statements are read before the file is touched, so a missing asset returns false
            // with the old database still in place. A name not in ASSETS is used as the asset name
            // itself.
            List<String> statements = readStatements(context, asset == null ? name : asset);
            SQLiteDatabase old = OPEN.remove(file.getPath());
            if (old != null) {
                old.close();
            }
            // The old connection is closed before the delete, so no cached handle points at the
            // removed file.
            SQLiteDatabase.deleteDatabase(file);
            file.getParentFile().mkdirs();
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
            OPEN.put(file.getPath(), database);
            // A failing statement rolls back the script and returns false, with the new file
            // already created and cached.
            execAll(database, statements);
            return true;
        } catch (Exception e) {
            Log.w("BaseDatabase", "cannot unpack " + name, e);
            return false;
        }
    }

    /**
     * Runs every statement of the asset in one transaction.
     */
    public static void runScript(Context context, SQLiteDatabase database, String asset) throws IOException {
        execAll(database, readStatements(context, asset));
    }

    private static void execAll(SQLiteDatabase database, List<String> statements) {
        // One transaction makes the script all or nothing: an exception skips
        // setTransactionSuccessful, and endTransaction then rolls back.
        database.beginTransaction();
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The asset's statements: split at semicolons outside quotes, "--" comment lines left out.
     */
    static List<String> readStatements(Context context, String asset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(asset)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        StringBuilder text = new StringBuilder();
        for (String line : bytes.toString("UTF-8").split("\n")) {
            // Only whole lines that start with "--" after trimming are dropped; a comment after
            // code on the same line stays.
            if (!line.trim().startsWith("--")) {
                text.append(line).append('\n');
            }
        }
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each single quote flips the state, so a doubled quote inside a string flips it twice
            // and the semicolon check stays correct.
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                // Blank pieces, such as the one after a trailing semicolon, are not added.
                if (current.toString().trim().length() > 0) {
                    statements.add(current.toString().trim());
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // The last statement needs no closing semicolon.
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }

    public Cursor rawQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public void execSql(String sql) {
        db.execSQL(sql);
    }

    /**
     * Attaches the database file dbName + ".db" under the schema name dbName.
     */
    public void attach(Context context, String dbName) {
        // The path is passed as a bound argument. For "Words", the file Words.db in the databases
        // folder is attached as Words.
        db.execSQL("ATTACH DATABASE ? AS " + dbName, new Object[]{context.getDatabasePath(dbName + ".db").getPath()});
    }

    public void detach(Context context, String dbName) {
        db.execSQL("DETACH DATABASE " + dbName);
    }
}
