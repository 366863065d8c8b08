package cr.liquorcabinet.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Opens the app's database, lc.db. The helpers that extend this class take a handle with
 * getWritableDatabase() and close it at the end of each method; the next call opens it again.
 * The tables come from the schema file in the assets, run when the database is first created.
 */
public class DBConnection extends SQLiteOpenHelper {

    private static final String DB_NAME = "lc.db";
    private static final int DB_VERSION = 1;
    private static final String SCHEMA_FILE = "schema.sql";

    /**
     * The folder that holds lc.db. Set from the context each time a connection is made.
     */
    public static String DB_PATH;

    private final Context myContext;

    public DBConnection(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent();
        // Keeps the whole database in the one file lc.db (no -wal file beside it), so a plain copy
        // of that file holds every change.
        setWriteAheadLoggingEnabled(false);
    }

    /**
     * Creates lc.db with its tables when it does not exist yet. Opening the database the first
     * time runs onCreate, which runs the schema file.
     */
    public void createDataBase() throws IOException {
        File dbFile = new File(DB_PATH, DB_NAME);
        if (!dbFile.exists()) {
            try {
                getWritableDatabase();
            } catch (android.database.SQLException e) {
                throw new IOException("Cannot create " + dbFile.getPath() + ": " + e.getMessage(), e);
            } finally {
                close();
            }
        }
    }

    /**
     * Checks that the database opens, then closes it again like the helpers do after each method.
     */
    public void openDataBase() throws SQLException {
        try {
            getWritableDatabase();
        } catch (android.database.SQLException e) {
            throw new SQLException("Cannot open " + DB_NAME + ": " + e.getMessage(), e);
        } finally {
            close();
        }
    }

    /**
     * Runs raw SQL that returns no rows, such as a delete.
     */
    public void execSQL(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(sql);
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the rows of table whose column equals id. The id is bound as a parameter; the table
     * and column names come from the code.
     */
    public void execDeleteSQL(int id, String column, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(table, column + " = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    /**
     * Runs the schema file. It uses IF NOT EXISTS and INSERT OR IGNORE, so running it again on a
     * database that already has the tables changes nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            for (String statement : readSchema()) {
                db.execSQL(statement);
            }
        } catch (IOException e) {
            throw new android.database.SQLException("Cannot read " + SCHEMA_FILE + ": " + e.getMessage(), e);
        }
    }

    /**
     * There is only one version of the schema so far.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the schema file from the assets and splits it into statements at each ";". Lines
     * starting with "--" are comments and are dropped.
     */
    private String[] readSchema() throws IOException {
        StringBuilder sql = new StringBuilder();
        InputStream in = myContext.getAssets().open(SCHEMA_FILE);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
        } finally {
            in.close();
        }

        ArrayList<String> statements = new ArrayList<>();
        for (String statement : sql.toString().split(";")) {
            if (statement.trim().length() > 0) {
                statements.add(statement.trim());
            }
        }
        return statements.toArray(new String[0]);
    }
}
