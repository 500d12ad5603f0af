/*
 * Content provider that answers every query with one row holding a single MediaStore DATA column
 * set to the static path; insert, delete and update change nothing.
 */
package com.gallalix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The phone's pictures, as MediaStore lists them to ImgFileListActivity: one, the file at path. */
public class Pictures extends ContentProvider {
	/**
	 * Read on each query, so a test sets it before the screen lists the pictures; a null here
	 * yields a row with a null path.
	 */
	public static String path;

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		// The uri, columns, selection and order are all ignored, so every query gets the same
		// one-row cursor.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[] {path});
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Gives the same type whatever the uri.
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
