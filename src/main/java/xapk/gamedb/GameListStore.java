/*
 * Stores download records of type downloaddata in the gamelist table. insert and delete run on the
 * caller's thread. loadAll and update submit their work to the shared ThreadPools.scheduledPool,
 * creating it if needed. queryAll, reached through loadAll, posts its list back through
 * ThreadPools.mainExecutor. Every database call opens the writable database into the shared
 * database field and closes it before returning, while holding the instance's lock, so no two of
 * them use that field at once.
 */
package xapk.gamedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import app.thread.ThreadPools;

import com.tordaro.install.data.downloaddata;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class GameListStore {
    /**
     * Reopened and closed by each operation, so it is only usable inside one of them.
     */
    public SQLiteDatabase database;
    public GameListOpenHelper helper;

    public GameListStore(Context context) {
        helper = new GameListOpenHelper(context);
    }

    // 异步加载　callback回调
    public void loadAll(ResultCallback<List<downloaddata>> callback) {
        // 取得IO线程池
        if (ThreadPools.scheduledPool == null) {
            // Double-checked creation of the pool. When it is created here it has one thread, so
            // loads and updates queued through it run one after another in submission order.
            synchronized (ThreadPools.class) {
                if (ThreadPools.scheduledPool == null) {
                    ThreadPools.scheduledPool = Executors.newScheduledThreadPool(1, ThreadPools::newIoThread);
                }
            }
        }
        // 提交任务到IO线程执行查询
        ThreadPools.scheduledPool.execute(() -> queryAll(callback));
    }

    // 入库
    public synchronized long insert(downloaddata info) {
        // Returns the new row's id, or -1 when SQLite rejects the insert. The id column is left
        // out so AUTOINCREMENT assigns it.
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", info.name);
        values.put("img", info.img);
        values.put("url", info.downurl);
        values.put("filesize", info.filesize);
        values.put("filetype", info.filetype);
        values.put("downtype", info.downtype);
        values.put("progress", info.fdownprogress);
        values.put("gameid", info.gameid);
        values.put("type", info.type);
        values.put("tags", info.tags);
        values.put("introduction", info.introduction);
        values.put("android_version", info.android_version);
        values.put("path", info.filepath);
        long id = database.insert("gamelist", null, values);
        if (database.isOpen())
            database.close();
        return id;
    }

    public synchronized void delete(int id) {
        database = helper.getWritableDatabase();
        // Removes the row whose primary key matches; an unknown id deletes nothing.
        database.delete("gamelist", "id= ? ", new String[]{String.valueOf(id)});
        if (database.isOpen())
            database.close();
    }

    //进行查询
    public synchronized void queryAll(final ResultCallback callback) {
        // Runs on whichever thread calls it. Through loadAll that is the pool thread, while the
        // callback still runs on the main thread.
        database = helper.getWritableDatabase();


        // The projection order fixes the indices 0 to 13 read below, so a column added here must
        // be read at its new index. Rows come in ascending id, which is the order they were
        // inserted.
        Cursor cursor = database.query("gamelist", new String[]{"id", "name", "img", "url", "filesize", "filetype", "downtype", "progress", "gameid", "type", "tags", "introduction", "android_version", "path"}, null, null, null, null, "id asc");
        List<downloaddata> data = new ArrayList<>();
        while (cursor.moveToNext()) {
            downloaddata gamelist = new downloaddata();
            gamelist.id = cursor.getInt(0);
            gamelist.name = cursor.getString(1);
            gamelist.img = cursor.getString(2);
            gamelist.downurl = cursor.getString(3);
            gamelist.filesize = cursor.getString(4);
            gamelist.filetype = cursor.getString(5);
            gamelist.downtype = cursor.getInt(6);
            gamelist.fdownprogress = cursor.getFloat(7);
            gamelist.gameid = cursor.getString(8);
            gamelist.type = cursor.getString(9);
            gamelist.tags = cursor.getString(10);
            gamelist.introduction = cursor.getString(11);
            gamelist.android_version = cursor.getString(12);
            gamelist.filepath = cursor.getString(13);
            data.add(gamelist);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (database.isOpen())
            database.close();
        // 主线程执行callback回调显示数据
        if (ThreadPools.mainExecutor == null) {
            synchronized (ThreadPools.class) {
                if (ThreadPools.mainExecutor == null) {
                    // The handler is bound to the main looper, so work posted through it runs on
                    // the UI thread.
                    ThreadPools.mainHandler = new Handler(Looper.getMainLooper());
                    ThreadPools.mainExecutor = ThreadPools::postToMainThread;
                }
            }
        }
        // 在主线程中显示查询结果
        ThreadPools.mainExecutor.execute(() -> callback.onResult(data));
    }

    // 数据库更新
    public void update(final downloaddata info, final int id) {
        // 取得IO线程池
        if (ThreadPools.scheduledPool == null) {
            synchronized (ThreadPools.class) {
                if (ThreadPools.scheduledPool == null) {
                    ThreadPools.scheduledPool = Executors.newScheduledThreadPool(1, ThreadPools::newIoThread);
                }
            }
        }

        // 提交任务到IO线程执行更新
        ThreadPools.scheduledPool.execute(() -> {
            // The same lock as insert, delete and queryAll: one of them at a time opens and closes
            // the shared database.
            synchronized (GameListStore.this) {
                // Overwrites every column of the row chosen by the id argument with info's fields.
                // info.id is not used, and an id with no row changes nothing.
                database = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", info.name);
                values.put("img", info.img);
                values.put("url", info.downurl);
                values.put("filesize", info.filesize);
                values.put("filetype", info.filetype);
                values.put("downtype", info.downtype);
                values.put("progress", info.fdownprogress);
                values.put("gameid", info.gameid);
                values.put("type", info.type);
                values.put("tags", info.tags);
                values.put("introduction", info.introduction);
                values.put("android_version", info.android_version);
                values.put("path", info.filepath);
                database.update("gamelist", values, "id=?", new String[]{String.valueOf(id)});

                if (database.isOpen())
                    database.close();
            }

        });
    }

    /**
     * Receives a query result; queryAll invokes it through the main executor.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
