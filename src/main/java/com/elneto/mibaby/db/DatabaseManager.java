/*
 * Keeps one SQLiteDatabase behind a static instance and counts the users holding it. DAOs that
 * each open and close around a single query can therefore share the same connection.
 * initializeInstance must run before getInstance, or getInstance throws IllegalStateException.
 */
package com.elneto.mibaby.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one database connection between the DAOs and threads: openDatabase and closeDatabase
 * come in pairs, and the database is closed when the last user has closed it.
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;

	private final AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;

	/** Later calls with the same helper change nothing; a new helper (after closeDB) replaces the old. */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		// A different helper builds a fresh manager with its counter at 0.
		if (instance == null || mDatabaseHelper != helper) {
			instance = new DatabaseManager();
			mDatabaseHelper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// The first opener, or any opener after the database was closed, fetches it from the
		// helper; later openers get the instance already open.
		if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		// The last close shuts the database. The counter is reset to 0 so the next open starts
		// from 1 again.
		if (mOpenCounter.decrementAndGet() <= 0) {
			mOpenCounter.set(0);
			mDatabase.close();
		}
	}
}
