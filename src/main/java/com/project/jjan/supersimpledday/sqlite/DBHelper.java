/*
 * Creates and migrates the SQLite file "dday.db", which holds the single table dday. A new install
 * gets the full current schema from onCreate. An existing file is brought forward by onUpgrade,
 * one version step at a time.
 */
package com.project.jjan.supersimpledday.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static String DBNAME = "dday.db";
    /**
     * Raising this number makes existing databases run onUpgrade. Each new version needs a
     * matching branch there and its columns added to onCreate.
     */
    private static int VERSION = 3;

    public DBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new install runs only this statement and never onUpgrade, so it must include every
        // column that the upgrade steps add.
        String sql = "create table dday " +
                "    ( idx integer primary key autoincrement" +
                "        , content text" +
                "        , type text" +
                "        , date text" +
                "        , widget_id integer default 0" +
                "        , notify_id integer default 0" +
                "        , font_color text default '#ffffffff' " +
                "        , font_size int default 20" +
                "        , font_outline_color text default '#00ffffff' " +
                "        , font_outline_width int default 0" +
                "        , bg_color text default '#00ffffff'" +
                "        , icon text" +
                "        , sort int default -1)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs each step after the stored version, in order. For example, oldVersion 1 and
        // newVersion 3 runs i=2 (outline columns) and then i=3 (sort), while oldVersion 2 runs
        // only i=3. The defaults match onCreate, so upgraded and new tables agree.
        for(int i=oldVersion+1; i<=newVersion; i++) {
            if(i == 2) {
                String sql2_1 = "alter table dday add column font_outline_color    text        default '#00ffffff'";
                String sql2_2 = "alter table dday add column font_outline_width    int         default 0";

                db.execSQL(sql2_1);
                db.execSQL(sql2_2);

            } else if(i == 3) {
                String sql3 = "alter table dday add column sort    int         default -1";
                db.execSQL(sql3);

            }
        }
    }
}
