/*
 * Creates and migrates the schema of gamelist.db, which holds one gamelist table of game download
 * records.
 */
package xapk.gamedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameListOpenHelper extends SQLiteOpenHelper {

    public GameListOpenHelper(Context context) {
        // Version 3 is the current schema; opening a database of a lower version runs onUpgrade.
        super(context, "gamelist.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A new database gets every column at once, so onUpgrade runs only for databases made by
        // an older version.
        String createGameDb = "CREATE TABLE IF NOT EXISTS gamelist " +
                "(" +
                "`id` integer PRIMARY KEY AUTOINCREMENT, " +
                "`name` TEXT, " +
                "`img` TEXT, " +
                "`url` TEXT, " +
                "`filesize` TEXT, " +
                "`filetype` TEXT, " +
                "`downtype` INTEGER, " +
                "`progress` REAL, " +
                "`gameid` TEXT, " +
                "`type` TEXT, " +
                "`tags` TEXT, " +
                "`introduction` TEXT, " +
                "`android_version` TEXT, " +
                "`path` TEXT" +
                ")" +
                ";";
        sqLiteDatabase.execSQL(createGameDb);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Cases fall through with no break. A version 1 database gets progress and then the
        // version 2 columns; a version 2 database gets only the latter.
        switch (oldVersion) {
            case 1:
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `progress` REAL");
            case 2:
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `gameid` TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `type` TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `tags` TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `introduction` TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `android_version` TEXT");
            default:
        }
    }
}
