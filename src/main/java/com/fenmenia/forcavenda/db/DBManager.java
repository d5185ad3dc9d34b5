/*
 * Wraps one writable SQLite database for table inserts, queries, updates, deletes and raw SQL,
 * plus helpers that read cursor columns with defaults for NULL. open() must run before any other
 * method, because it creates the helper and database handle that they all use. Query results come
 * back already moved to the first row, and mxEof tells the caller when iteration has finished.
 */
package com.fenmenia.forcavenda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

	private DatabaseHelper dbHelper;
	private Context context;
	private SQLiteDatabase database;
 
	public DBManager(Context c) {
		context = c;
	}
      
	public DBManager open() throws SQLException{
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Drops and recreates every data table, so all rows are lost; logado is never dropped, so its
	 * row survives.
	 */
	public void reset() {
		dbHelper.reset(database);
	}

	public void close() {
		dbHelper.close();
	}

	public void insert(String tabela, ContentValues valores) {
		database.insert(tabela, null, valores);
		
	}

	public Cursor fetch(String tabela, String[] cmp) {
		Cursor cursor = database.query(tabela,cmp, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public int update(String tabela, ContentValues values, String condicao) {
		return database.update(tabela,values, condicao, null);
	}
 
	public void delete(String tabela,String condicao) {
		database.delete(tabela,condicao, null);
	}
	
	public void executeSQL(String sql){
		database.execSQL(sql);
	}

	/**
	 * Moves to the first row only when rows exist; on an empty result mxEof reports true straight
	 * away.
	 */
	public Cursor executeQuery(String sql){
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
		}
		return cursor;
	}
	 
	/*
	 * String -> column value, "" when null
	 */
	public String mxGetString(Cursor cursor, String campo) {
		// Names are lowercased before lookup, so "CfiCodCli" finds the cficodcli column.
		campo = campo.toLowerCase();
		String retorno = "";
		retorno = cursor.isNull(cursor.getColumnIndex(campo)) ? "" : cursor.getString(cursor.getColumnIndex(campo));
		return (retorno != null ? retorno : "");
	}


	/*
	 * Integer -> column value, 0 when null
	 */
	public int mxGetInteger(Cursor cursor, String campo) {
		campo = campo.toLowerCase();
        int retorno = 0;
        retorno = cursor.isNull(cursor.getColumnIndex(campo)) ? 0 : cursor.getInt(cursor.getColumnIndex(campo));
        return retorno;
	}

	/*
	 * Double -> column value, 0.0 when null
	 */
	public double mxGetDouble(Cursor cursor, String campo) {
		campo = campo.toLowerCase();
        double retorno = 0.0;
        retorno = cursor.isNull(cursor.getColumnIndex(campo)) ? 0.0 : cursor.getDouble(cursor.getColumnIndex(campo));
        return retorno;
	}

	/**
	 * Returns true for an empty cursor, or once moveToNext has passed the last row.
	 */
	public Boolean mxEof(Cursor cursor) {
		if (cursor.getCount() > 0) {
			if (cursor.isAfterLast()) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

}
