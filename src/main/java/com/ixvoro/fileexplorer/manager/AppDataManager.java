/*
 * Stores app settings, recent-file paths and category choices in tables of the database returned
 * by FileInfoDatabase, all reached through one shared instance. Every method that touches a table
 * runs inside synchronized(lock), so calls through this manager from different threads run one
 * after another; the private string helpers hold the same lock and the long helpers build on them.
 * Settings are key/value string rows, recent files are rows whose id is their list position, and
 * categories are rows whose id is a type enum ordinal. Most database failures are caught and
 * printed or ignored, so callers get empty strings, null, empty lists or defaults instead of
 * exceptions.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoro.fileexplorer.data.FileTransfer;
import com.ixvoro.fileexplorer.data.FileEntry;
import com.ixvoro.fileexplorer.data.SettingItem;

import java.util.ArrayList;

public class AppDataManager
{
	/**
	 * Created on the first getInstance call; the private constructor keeps other classes from
	 * making more.
	 */
	public static AppDataManager instance;
	/**
	 * One monitor shared by every table method, so a save and a read started on different threads
	 * never overlap.
	 */
	private Object lock = new Object();
	
	private AppDataManager()
	{
		
	}
	
	public static AppDataManager getInstance()
	{
		if(instance == null)
		{
			instance = new AppDataManager();
		}
		
		return instance;
	}
	
	/**
	 * Reads the whole settings table and compares keys in Java, stopping at the first row whose
	 * key matches. Returns an empty string when the key is absent, when the query throws, or when
	 * the stored value is itself empty, so callers cannot tell these cases apart.
	 */
	private String getSetting(Context context, String key)
	{
		synchronized (lock) {
			String dataResult = "";
	
			String[] columns = new String[] { "key", "value" };
	
			Cursor cursor = null;
			try {
				SQLiteDatabase database = FileInfoDatabase.getInstance(context)
						.getReadableDb();

				cursor = database.query("settings", columns, null, null, null, null, null);
	
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						while (cursor.isAfterLast() == false) {
							String dbKey = cursor.getString(0);
							String dbValue = cursor.getString(1);
							if (dbKey.equals(key)) {
								dataResult = dbValue;
								break;
							}
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
	
			return dataResult;
		}
	}
	
	private void saveSetting(Context context, String key, String value)
	{
		synchronized (lock) {
			try {
				SQLiteDatabase database = FileInfoDatabase.getInstance(context).getWritableDb();
				
				ContentValues cv = new ContentValues();
				// Java monitors are reentrant, so calling getSetting while this thread already
				// holds lock does not block. An empty result, whether the key is absent or stored
				// with an empty value, takes the insert branch; otherwise only the value column of
				// that key's row is rewritten.
				if(this.getSetting(context, key).equals(""))
				{
					cv.put("key", key);
					cv.put("value", value);
					database.insert("settings", null, cv);
				}
				else
				{
					cv.put("value", value);
					database.update("settings", cv, "key=?", new String[] { key });
				}
	        } catch (Exception e) {
	            // errors are ignored; the setting simply stays unchanged
	        }
		}
	}

	private void saveLongSetting(Context context, String key, long value)
	{
		saveSetting(context, key, String.valueOf(value));
	}
	
	/**
	 * Falls back to def when the key is absent or its text does not parse; for example "42" gives
	 * 42, while "abc" prints the parse error and gives def.
	 */
	private long getLongSetting (Context context, String key, long def)
	{
		long dataResult = def;
		
		String result = getSetting(context, key);
		if (!result.equals("")) {
			try {
				dataResult = Long.valueOf(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return dataResult;
	}
	
	/**
	 * Returns null when no row has searchKey or the query fails. The query already filters with
	 * key=?, so the loop's equality check simply takes the first returned row.
	 */
	public SettingItem getSettingItem (Context context, String searchKey){
		synchronized (lock) {
			SettingItem dataResult = null;
	
			SQLiteDatabase database = FileInfoDatabase.getInstance(context)
					.getReadableDb();
	
			String[] columns = new String[] { "key", "value" };
	
			Cursor cursor = null;
	
			try {
				cursor = database.query("settings", columns, "key=?", new String[] { searchKey }, null, null, null);
	
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						while (cursor.isAfterLast() == false) {
							String dbKey = cursor.getString(0);
							String dbValue = cursor.getString(1);
	
							if (dbKey.equals(searchKey)) {
								dataResult = new SettingItem(dbKey, dbValue);
								break;
							}
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
	
			return dataResult;
		}
	}
	
	/**
	 * Writes each item in list order, updating the value of an existing key and inserting a new
	 * key/value row otherwise. A failure on one item is printed and the loop goes on to the next
	 * item. The result is false in every case.
	 */
	public boolean saveSettings(Context context, ArrayList<SettingItem> settings)
	{
		synchronized (lock) {
			SQLiteDatabase database = FileInfoDatabase.getInstance(context).getReadableDb();
			for(int i=0;i<settings.size();i++)
			{
				String[] columns = new String[] { "key", "value" };
				Cursor cursor = null;
	
				String key = settings.get(i).getKey();
				String[] whereArgs = new String[] { key };
				try {
					boolean found = false;
					// An existing row must pass two checks, getSettingItem returning an item and
					// then a second key=? query yielding at least one row, before found is set and
					// the update path is taken.
					SettingItem getItem = this.getSettingItem(context, key);
					if(getItem != null)
					{
						cursor = database.query("settings", columns, "key=?", whereArgs, null, null, null);
						if(cursor != null)
						{
							if(cursor.moveToFirst())
							{
								found = true;
							}
						}
					}
					ContentValues cv = new ContentValues();
					if(!found)
					{
						cv.put("key", key);
					}
					cv.put("value", settings.get(i).getValue());
					
					
					if(found)
					{
						database.update("settings", cv, "key=?", whereArgs);
					}
					else
					{
						database.insert("settings", null, cv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
				
			}
		}
		
		return false;
	}
	
    /**
     * Keeps only rows whose key is one of the five listed names, in the order the query yields
     * them; the list is empty when none exist or the query fails.
     */
    public ArrayList<SettingItem> getSecuritySettings (Context context){
        
        synchronized (lock) {
            ArrayList<SettingItem> dataResult = new ArrayList<SettingItem>();
            
            SQLiteDatabase database = FileInfoDatabase.getInstance(context).getReadableDb();
                
			String[] columns = new String[] { "key", "value" };

			Cursor cursor = null;
			try {
			    cursor = database.query("settings", columns, null, null, null, null, null);

			    if (cursor != null) {
			        if (cursor.moveToFirst()) {
			            while (cursor.isAfterLast() == false) {
			                String dbKey = cursor.getString(0);
			                String dbValue = cursor.getString(1);
			        
			                if(dbKey.equals("password") || dbKey.equals("sec_question") ||
			                        dbKey.equals("sec_answer") || dbKey.equals("sec_key") || dbKey.equals("key_order"))
			                {
			                    SettingItem item = new SettingItem(dbKey, dbValue);
			                    dataResult.add(item);
			                }

			                cursor.moveToNext();
			            }
			        }
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

            return dataResult;
        }
    }
    
    /**
     * Reads "ge_tui_tags" as a long, giving 0 when it is unset or not a number.
     */
    public long getTuiTags(Context context)
    {
    	return getLongSetting(context, "ge_tui_tags", 0l);
    }
    
    public void setTuiTags(Context context, long tags)
    {
    	saveLongSetting(context, "ge_tui_tags", tags);
    }
    
    /**
     * The id is an int concatenated into the where clause, so the clause holds only a number.
     * Returns null when no row has that id or the query fails.
     */
    public FileEntry getRecentFile(Context context, int searchKey){
        
        synchronized (lock) {
        	FileEntry dataResult = null;
            
            SQLiteDatabase database = FileInfoDatabase.getInstance(context).getReadableDb();
                
			String[] columns = new String[] { "id", "Path" };

			String where = "id=" + searchKey;
			Cursor cursor = null;
	
			try {
			    cursor = database.query("RecentFiles", columns, where, null, null, null, null);
			    
			    if (cursor != null) {
			        if (cursor.moveToFirst()) {
			            while (cursor.isAfterLast() == false) {
			                int dbKey = cursor.getInt(0);
			                String dbValue = cursor.getString(1);
			                
			                if(dbKey == searchKey)
			                {
			                	dataResult = new FileEntry(dbKey, dbValue);
			                 	break;
			                }

			                cursor.moveToNext();
			            }
			        }
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

            return dataResult;
        }
    }
    
    /**
     * Returns every RecentFiles row as a FileEntry with its stored id and path. No ORDER BY is
     * given, so the list follows the order the query returns; it is empty when the table is empty
     * or the query fails.
     */
    public ArrayList<FileEntry> getRecentFiles (Context context){
        
        synchronized (lock) {
            ArrayList<FileEntry> dataResult = new ArrayList<FileEntry>();
            
            SQLiteDatabase database = FileInfoDatabase.getInstance(context).getReadableDb();
                
			String[] columns = new String[] { "id", "Path" };

			Cursor cursor = null;
			try {
			    cursor = database.query("RecentFiles", columns, null, null, null, null, null);

			    if (cursor != null) {
			        if (cursor.moveToFirst()) {
			            while (cursor.isAfterLast() == false) {
			                int dbKey = cursor.getInt(0);
			                String dbValue = cursor.getString(1);
			        
			                FileEntry item = new FileEntry(dbKey, dbValue);
			                dataResult.add(item);

			                cursor.moveToNext();
			            }
			        }
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

            return dataResult;

        }
    }
    
    /**
     * Rows are keyed by position in the list (0 to size-1), not by each FileEntry's own id. Rows
     * at higher ids are dropped. For example, saving 3 files after 5 were saved updates ids 0 to 2
     * and deletes ids 3 and 4.
     */
    public boolean saveRecentFiles(Context context, ArrayList<FileEntry> recentFiles)
	{
		synchronized (lock) {
			SQLiteDatabase database = FileInfoDatabase.getInstance(context).getReadableDb();
			for(int i=0;i<recentFiles.size();i++)
			{
				String[] columns = new String[] { "id", "Path" };
				Cursor cursor = null;
	
				String where = "id=" + i;
				try {
					boolean found = false;
					// found needs both getRecentFile to return an entry and this second id query
					// to yield a row; only then is Path updated, otherwise a new row with id i is
					// inserted.
					FileEntry getItem = this.getRecentFile(context, i);
					if(getItem != null)
					{
						cursor = database.query("RecentFiles", columns, where, null, null, null, null);
						if(cursor != null)
						{
							if(cursor.moveToFirst())
							{
								found = true;
							}
						}
					}
					ContentValues cv = new ContentValues();
					if(!found)
					{
						cv.put("id", i);
					}
					cv.put("Path", recentFiles.get(i).path);
					
					
					if(found)
					{
						database.update("RecentFiles", cv,  where, null);
					}
					else
					{
						database.insert("RecentFiles", null, cv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
				
			}
			// Runs after the loop to remove rows beyond the new list length; with an empty list
			// the bound is 0, so every row is deleted. This delete sits outside any try, so a
			// failure here leaves the method as an exception.
			database.delete("RecentFiles", "id>=?", new String[] { String.valueOf(recentFiles.size()) });
		}
		
		return false;
	}
	
    /**
     * Returns the options in the order of the stored rows, taking the first option whose
     * type ordinal equals the row id. Options with no row, and rows with no option, are left out.
     */
    public ArrayList<FileTransfer> getCategories (Context context, ArrayList<FileTransfer> options){
        
        synchronized (lock) {
            ArrayList<FileTransfer> dataResult = new ArrayList<FileTransfer>();
            
            SQLiteDatabase database = FileInfoDatabase.getInstance(context).getReadableDb();
                
			String[] columns = new String[] { "id", "display_name" };

			Cursor cursor = null;
			try {
			    cursor = database.query("category", columns, null, null, null, null, null);

			    if (cursor != null) {
			        if (cursor.moveToFirst()) {
			            while (cursor.isAfterLast() == false) {
			            	int dbKey = cursor.getInt(0);
			            	
			                // keep the stored order, taking the matching entries from the given options
			                for(int j=0;j<options.size();j++)
			                {
			                	// The break takes only the first option with this ordinal, so
			                	// duplicate types in options still yield at most one entry per
			                	// stored row.
			                	if(options.get(j).getType().ordinal() == dbKey)
			                	{
			                		dataResult.add(options.get(j));
			                		break;
			                	}
			                }
			        
			                cursor.moveToNext();
			            }
			        }
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

            return dataResult;

        }
    }
    
    /**
     * Deletes the row whose id is the category's type ordinal. Always returns false.
     */
    public boolean deleteCategory(Context context, FileTransfer category)
	{
		synchronized (lock) 
		{
			SQLiteDatabase database = FileInfoDatabase.getInstance(context).getReadableDb();
			
			String where = "id=" + category.getType().ordinal();
	
			try {
				database.delete("category", where, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Clears the table and then inserts one row per option. The insert loop still runs if the
	 * delete fails. Because the id is the enum ordinal, reordering the category type constants
	 * changes which stored row maps to which type.
	 */
	public boolean saveCategories(Context context, ArrayList<FileTransfer> optinos)
	{
		synchronized (lock) {
			SQLiteDatabase database = FileInfoDatabase.getInstance(context).getReadableDb();
			
			try {
				database.delete("category", null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			for(int i=0;i<optinos.size();i++)
			{
				// The row id is the enum ordinal; for instance a type declared third in its enum
				// is stored under id 2.
				int id = optinos.get(i).getType().ordinal();
	
				try {
			    	ContentValues cv = new ContentValues();
			    	cv.put("id", id);
					cv.put("display_name", optinos.get(i).getName());
					// An insert failure for one option is printed and the remaining options are
					// still inserted.
					database.insert("category", null, cv);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		return false;
	}
}
