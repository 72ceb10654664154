/*
 * Stores GPS track points in the GpsTrack SQLite table, with every field passed and kept as a
 * string. A caller builds the adapter with a Context, calls open() to get a writable database from
 * VDDatabase, then inserts, lists or deletes rows, and finally calls close(). Before each insert,
 * the most recent stored point is read back, so a point at the same coordinates as the last one is
 * not written twice in a row.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class VDDatabaseGpsTrackAdapter 
{
    /**
     * Column names of the GpsTrack table, used both to build insert values and as the projection
     * in selectAll().
     */
    public static final String KEY_TRACKID = "TrackID";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LNG = "Lng";
    public static final String KEY_ACCURACY = "Accuracy";
	public static final String KEY_ALTITUDE = "Altitude";
    public static final String KEY_BEARING = "Bearing";
    public static final String KEY_SPEED = "Speed";
    public static final String KEY_FECHA = "Fecha";
    public static final String KEY_DETALLE = "Detalle";
    public static final String KEY_PEDIDOID = "PedidoID";
    public static final String KEY_CLIENTEID = "ClienteID";

	private static final String DATABASE_TABLE = "GpsTrack";
    /**
     * Null until open() runs; every query method uses it directly, so open() must come first, and
     * close() relies on the dbHelper that open() creates.
     */
    private SQLiteDatabase database;
    private VDDatabase dbHelper;
    private Context context = null;
  
    public VDDatabaseGpsTrackAdapter(Context context) 
    {
    	this.context = context;
    }
  
    public VDDatabaseGpsTrackAdapter open() throws SQLException 
    {
        dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() 
    {
        dbHelper.close();
    }
    
    public SQLiteDatabase getDatabase() 
    {
        return database;
    }
    
    public long insert(String trackid, String lat, String lng, String accu, String alt, String bea, String speed, String fecha, String detalle, 
    		String pedidoid, String clienteid) throws SQLException 
    {
    	// Returns the new row id, or 0 when the point is skipped as a repeat or when the insert
    	// throws, because the exception is caught and this initial 0 is kept.
    	long inserted = 0;
    	// only store the point if it differs from the last saved one
    	boolean doInsert = saveNewLocation(lat, lng);
    	if(doInsert)
    	{
	    	ContentValues initialValues = createContentValues(trackid, lat, lng, accu, alt, bea, speed, fecha, detalle, pedidoid, clienteid);
	        try
	        {
	        	inserted = database.insert(DATABASE_TABLE, null, initialValues);
	        }
	        catch(Exception ex)
	        {
	        }
    	}
        return inserted;
    }

    private boolean saveNewLocation(String lat, String lng) 
    {
		// Returns false only when the latest row, taken as the one with the highest Fecha value,
		// has the same Lat and Lng text as the new point after trimming; an empty table or any
		// exception during the query leaves the answer true, so the point gets stored.
		boolean resp = true;
		String sql = "SELECT Lat, Lng from GpsTrack ORDER BY fecha DESC LIMIT 1";
		try
		{
			Cursor mCursor = database.rawQuery(sql, null);
			if(mCursor != null)
			{
				if(mCursor.getCount() > 0)
				{
			        mCursor.moveToFirst();
			        String llat = mCursor.getString(0);
					String llng = mCursor.getString(1);
					// Compares text, not numbers: " -34.60" equals "-34.60" after trim, but
					// "-34.6" and "-34.60" count as different, so both rows would be kept.
					if (TextUtils.equals(lat.trim(), llat.trim()) && TextUtils.equals(lng.trim(), llng.trim()))
					{
						resp = false;
					}
				}
				mCursor.close();
			}
		}
		catch(Exception ex)
		{
			String s = ex.getMessage();
		}
		return resp;
    }
    
    public boolean deleteAll()  throws SQLException 
    {
    	boolean resp = true;
        // Removes every row whose TrackID is not '0'; the method returns true whatever the number
        // of rows deleted.
        database.delete(DATABASE_TABLE, KEY_TRACKID + " != '0'", null);
    	return resp;
    }
    
    public boolean delete(String trackid) 
    {
        return database.delete(DATABASE_TABLE, KEY_TRACKID + "= ?", new String[] { trackid }) > 0;
    }
    
    public Cursor selectAll()
    {
    	return database.query(DATABASE_TABLE, new String[] {KEY_TRACKID, KEY_LAT, KEY_LNG, KEY_ACCURACY, KEY_ALTITUDE, KEY_BEARING, KEY_SPEED, KEY_FECHA, 
    			KEY_DETALLE, KEY_PEDIDOID, KEY_CLIENTEID}, null, null, null, null, null);
    }

    private ContentValues createContentValues(String trackid, String lat, String lng, String accu, String alt, String bea, String speed, String fecha, 
			String detalle, String pedidoid, String clienteid) 
	{
        ContentValues values = new ContentValues();
        values.put(KEY_TRACKID, trackid);
        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng);
        values.put(KEY_ACCURACY, accu);
        values.put(KEY_ALTITUDE, alt);
        values.put(KEY_BEARING, bea);
        values.put(KEY_SPEED, speed);
        values.put(KEY_FECHA, fecha);
        values.put(KEY_DETALLE, detalle);
        values.put(KEY_PEDIDOID, pedidoid);
        values.put(KEY_CLIENTEID, clienteid);
        return values;
    }
}
