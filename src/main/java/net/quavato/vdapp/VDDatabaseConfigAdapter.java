package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Adapter for the single Config row with id 1, which holds the printer MAC address.
 */
public class VDDatabaseConfigAdapter {
	  
	  
	  private static final String DATABASE_TABLE = "Config";
	  
	  public static final String KEY_ID = "ID";
	  public static final String KEY_PRINTMAC = "PrintMAC";
	 

	  private Context context;
	  private SQLiteDatabase database;
	  private VDDatabase dbHelper;

	  public VDDatabaseConfigAdapter(Context context) {
		    this.context = context;
	  }

	  public VDDatabaseConfigAdapter open() throws SQLException {
		    dbHelper = new VDDatabase(context);
		    database = dbHelper.getWritableDatabase();
		    return this;
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  
	  /**
	   * Store the printer MAC address in the config row, creating the row if missing.
	  */
	  public boolean update(String printmac) {

          
		  Boolean resp = false;  
		  String sqq= "";  
		  // Checks whether row 1 exists to choose between UPDATE and INSERT.
		  sqq = String.format("SELECT id FROM Config WHERE id = 1");
		  Cursor mCursor = database.rawQuery(sqq, null);
		  
		  if ((mCursor != null) && (mCursor.getCount() == 1))
		 	{
			  	// existe la fila de configuracion
				String sq= "";  
				sq = "UPDATE Config SET PrintMAC = ? WHERE id = 1";
                // Run as a statement, so the count of changed rows tells whether the row was written.
                SQLiteStatement mStmt1 = database.compileStatement(sq);
                mStmt1.bindString(1, printmac);
                resp = (mStmt1.executeUpdateDelete() == 1);
                mStmt1.close();
		 	    			
		 	}
		    else // crear la fila de configuracion
		 	{
				String sq= "";  
				// Creates row 1 on first use, so later calls take the UPDATE branch.
				sq = "INSERT INTO Config (ID, PrintMAC) VALUES (1, ?)";
                // Run as a statement, so the new row id (-1 when nothing was inserted) is known.
                SQLiteStatement mStmt1 = database.compileStatement(sq);
                mStmt1.bindString(1, printmac);
                resp = (mStmt1.executeInsert() != -1);
                mStmt1.close();
		 	}
		  mCursor.close();
		  return resp ;
	  }

	  /**
	   * Return the stored printer MAC address, or an empty string if there is none.
	  */
	  
	  public String select() {
		    
		    // An empty string stands for "not configured" when row 1 is missing.
		    String resp = "";  
		    
			String sq= "";  
			sq = String.format("SELECT PrintMAC FROM Config WHERE id = 1");
		    Cursor mCursor1 = database.rawQuery(sq, null);
		    
			if ((mCursor1 != null) && (mCursor1.getCount() == 1))
		  	{

			    mCursor1.moveToFirst();
			    // Returns null if the row exists but PrintMAC was never set.
			    resp = mCursor1.getString(0);
		  	}
		    mCursor1.close();
			
		    return resp;

		  }
	  
	  
	  /**
	   * Create a ContentValues Object
	  */
	  
	  private ContentValues createContentValues(String id, String printmac) {
	    ContentValues values = new ContentValues();
	    values.put(KEY_ID, id);
	    values.put(KEY_PRINTMAC, printmac);
	    
	    return values;
	  } 


}
