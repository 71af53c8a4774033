package com.sankuai.xm.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.log.LogUtil;

/**
 * One database of the SDK and the tables on it. A subclass names the database, its version and
 * the listener that builds its tables; init() keeps the context and config, openDB() opens it
 * (building or upgrading the tables), and execute() runs table work on it one task at a time.
 * This build keeps databases unencrypted: the password hooks are there for the subclass, and
 * DBManager reports encryption off.
 */
public abstract class BaseDBProxy {
    protected Context mContext;
    protected DBConfig mConfig;
    protected String mDBName;
    private SQLiteOpenHelper mHelper;
    private DBConnection mConnection;
    private final Object mLock = new Object();

    protected void init(Context context, DBConfig config, String dbName, boolean force) {
        mContext = context == null ? null : context.getApplicationContext() == null ? context : context.getApplicationContext();
        mConfig = config;
        mDBName = dbName;
    }

    /**
     * @return 0 once the proxy is ready
     */
    public int doInit() {
        onInit();
        return 0;
    }

    public abstract String getDBPassword(String dbName);

    public abstract DBOpenListener getDBOpenListener();

    public abstract int getDBVersion(String dbName);

    public abstract String getDefaultDBName();

    public abstract String getRealDBName();

    public abstract void onClose(DBConnection connection);

    public abstract void onInit();

    public abstract void onOpen(DBConnection connection);

    public void openDB(String dbName, Callback<Void> callback) {
        synchronized (mLock) {
            if (mConnection != null) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }
            int version = getDBVersion(dbName);
            if (mContext == null || version <= 0) {
                if (callback != null) {
                    callback.onFailure(10009, "cannot open db " + dbName);
                }
                return;
            }
            final DBOpenListener listener = mConfig != null && mConfig.getOpenListener() != null
                    ? mConfig.getOpenListener() : getDBOpenListener();
            mHelper = new SQLiteOpenHelper(mContext, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    if (listener != null) {
                        listener.onCreate(new DBConnection(db));
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (listener != null) {
                        listener.onUpgrade(new DBConnection(db), oldVersion, newVersion);
                    }
                }
            };
            try {
                mConnection = new DBConnection(mHelper.getWritableDatabase());
            } catch (Exception e) {
                LogUtil.e(e);
                mHelper = null;
                if (callback != null) {
                    callback.onFailure(10009, String.valueOf(e.getMessage()));
                }
                return;
            }
            onOpen(mConnection);
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public DBConnection getWritableDatabase() {
        synchronized (mLock) {
            if (mConnection == null) {
                openDB(getRealDBName(), null);
            }
            return mConnection;
        }
    }

    /**
     * Runs the task on the database, one task at a time, and tells the callback how it ended.
     */
    public void execute(Runnable runnable, Callback<Void> callback) {
        try {
            synchronized (mLock) {
                runnable.run();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            if (callback != null) {
                callback.onFailure(10019, String.valueOf(e.getMessage()));
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void beginTransaction(DbConnection connection) {
        connection.beginTransaction();
    }

    public void setTransactionSuccessful(DbConnection connection) {
        connection.setTransactionSuccessful();
    }

    public void endTransaction(DbConnection connection) {
        connection.endTransaction();
    }

    public void close() {
        synchronized (mLock) {
            if (mConnection != null) {
                onClose(mConnection);
                mConnection = null;
            }
            if (mHelper != null) {
                mHelper.close();
                mHelper = null;
            }
        }
    }
}
