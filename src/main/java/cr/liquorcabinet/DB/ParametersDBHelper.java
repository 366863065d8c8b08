/*
 * Reads and writes name/type/value rows of the parameters table through the database provided by
 * DBConnection. getAll loads every row into a map keyed by name, getParameter returns the first
 * row whose name matches or null, and save inserts with CONFLICT_REPLACE. getParameter and save
 * close the database afterwards, while getAll closes only its cursor.
 */
package cr.liquorcabinet.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cr.liquorcabinet.Models.Parameter;

import java.util.HashMap;

public class ParametersDBHelper extends DBConnection {
	
	private static final String table_PARAMETERS = "parameters";
	private static final String name = "name";
	private static final String type = "type";
	private static final String value = "value";
	
	private static final String[] COLUMNS = {name, type, value};

	
	public ParametersDBHelper(Context context) {
		super(context);
	}
	
	public HashMap<String,Parameter> getAll() {
		HashMap<String,Parameter> lista = new HashMap<String,Parameter>();
		
		// Columns come back in COLUMNS order, which is why the reads below use indexes 0, 1 and 2.
		String query = "SELECT " + TextUtils.join(",",COLUMNS) + " FROM " + table_PARAMETERS;
		Cursor cursor = getWritableDatabase().rawQuery(query, null);
		
		if (cursor.moveToFirst()) {
			do {
				Parameter p = new Parameter();
				
				p.setName(cursor.getString(0));
				p.setType(cursor.getString(1));
				p.setValue(cursor.getString(2));
				
				// If two rows share a name, the one read later overwrites the earlier one in the
				// map.
				lista.put(p.getName(), p);
				
			} while (cursor.moveToNext());
		}
		cursor.close();

		return lista;
	}
	
	public Parameter getParameter(String nameval) {
		String query = "SELECT " + TextUtils.join(",",COLUMNS) + " FROM " + table_PARAMETERS + 
				" WHERE " + name + "=?";
		SQLiteDatabase db = getWritableDatabase();
		// String.valueOf turns a null nameval into the text "null", which is then matched as an
		// ordinary name.
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(nameval) });
		
		Parameter p = null;

		if (cursor.moveToFirst()) {
			p = new Parameter();
			
			p.setName(cursor.getString(0));
			p.setType(cursor.getString(1));
			p.setValue(cursor.getString(2));
		}

		cursor.close();
		db.close();

		return p;
	}
	
	public Parameter save(Parameter parameter) {
		SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(name, parameter.getName());
	    values.put(type, parameter.getType());
	    values.put(value, parameter.getValue());
	 
	    // With CONFLICT_REPLACE, rows that clash on a table constraint are deleted before the
	    // insert; the returned row id is ignored and the same parameter object is returned.
	    db.insertWithOnConflict(table_PARAMETERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	 
	    db.close();
	    
		return parameter;
	}
}
