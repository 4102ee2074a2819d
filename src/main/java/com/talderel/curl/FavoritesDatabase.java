package com.talderel.curl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Keeps favorites in one table, favorites_table, of database version 1.
 */
public class FavoritesDatabase extends SQLiteOpenHelper{

    public FavoritesDatabase(Context context)
    {
        super(context, "ebook.db", null, 1);
        
        // Database is created.
        Log.d("DATABASEHANDLER", "Database successfully initialised: " + this.getDatabaseName());
    }
    
    /**
     * Function checks to see if a row exists.
     * @param database The database to check
     * @param table The name of the table containing the row
     * @param id_fieldName The name of the id field to check in.
     * @param id The ID of the row to check and see if it exists.
     * @return True if the row exists, false otherwise.
     */
    private boolean rowExists(SQLiteDatabase database, String table, String id_fieldName, Integer id){
    	
    	int count = -1;
    	Cursor query = null;
    	
    	try
    	{
	    	// Perform a query to see if we already have added it.
	    	String sql = "SELECT * FROM " + table + 
	    			" WHERE " + id_fieldName + " = " + id;
	    	query = database.rawQuery(sql, null);
	    	if (query.moveToFirst())
	    	{
	    		// Reads the first column, which is _id, not a row count; AUTOINCREMENT ids are
	    		// positive, so any matching row makes the result true.
	    		count = query.getInt(0);
	    	}
    	}
    	finally
    	{
    		if (query != null)
    		{
    			query.close();
    		}
    	}
    	
    	return count > 0;
    }
    
    /**
     * Function gets a list of all favorites.
     * @return Query with all favorites stored in it.
     */
    public Cursor getFavorites(){
    	
        // The caller owns the returned cursor and must close it; rows come in insertion order.
        SQLiteDatabase myDatabase = this.getReadableDatabase();

        return myDatabase.rawQuery("SELECT * FROM favorites_table " +
                                   "ORDER BY _id", null);
    }
    
    /**
     * Function removes a favorite from the database and restarts the activity.
     * @param activity The activity.
     * @param favorite An object containing a favorite entry.
     */
    public void removeFavorite(Context activity, Favorite favorite){
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        // Deletes only when a row with this favoId exists; otherwise nothing changes.
        if (rowExists(myDatabase, "favorites_table", "favoId", favorite.getId()))
        {
            try{
                // Remove from db.
                myDatabase.delete(
                		"favorites_table", 
                		"favoId = "+ favorite.getId(), 
                		null);
                
                // The delete has already run, so if the context is not an Activity the row is
                // still removed and the cast failure is only logged.
                Activity a = (Activity)activity;
                Intent in = a.getIntent();
                // Restarts the activity with its own intent and no transition animation, so the
                // list reloads without the removed entry.
                a.overridePendingTransition(0, 0);
                in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                a.finish();

                a.overridePendingTransition(0, 0);
                activity.startActivity(in);

            }
            catch (Exception e){
                Log.e("DATABASEHANDLER", "(FAVORITES) Failed to remove page: " + e.getMessage());
            }
            finally{
                myDatabase.close();
            }
        }
    }
    
    /**
     * Function adds a favorite to the database.
     * @param favorite An object containing a favorite entry.
     */
    public void addFavorite(Favorite favorite){
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        // A favoId already stored is not inserted again, so each page appears at most once.
        if (!rowExists(myDatabase, "favorites_table", "favoId", favorite.getId()))
        {
            try{
                ContentValues values = new ContentValues ();

                values.put("favoName", favorite.getName());
                values.put("favoId", favorite.getId());

                // Add to db.
                myDatabase.insert("favorites_table", null, values);

                Log.e("DATABASEHANDLER", "(FAVORITES) insert to DB");
            }
            catch (Exception e){
                Log.e("DATABASEHANDLER", "(FAVORITES) Failed to insert page: " + e.getMessage());
            }
            finally{
                myDatabase.close();
            }
        }
    }
    
    /**
     * Function is run when database is attempted to be created.
     */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try{
                // IF NOT EXISTS keeps a second run from failing on an existing table.
                String sql = "CREATE TABLE IF NOT EXISTS favorites_table(" +
                		"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                		"favoName TEXT, " +
                		"favoId INTEGER" +
                		");";
                db.execSQL(sql);
            }
            catch (Exception e){
                Log.e("DATABASEHANDLER", "Failed to create: " + e.getMessage());
            }
        }

        /**
         * Method is run when the database is upgraded. Does nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            
        }
    
}
