/*
 * Stores settings as key/value text rows in a content provider and reads them back with typed
 * getters. Each getter queries by key and parses the first matching row; on a miss it writes the
 * caller's default so later reads return it. putValue updates an existing row or inserts one. One
 * shared instance is created lazily by whichever getInstance overload runs first.
 */
package obbetra.filexpertcore.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;

public class SettingStore {
	private final Uri settingsUri = Uri.parse("content://obbetra.filexpertcore.contentprovider.setting");
	public final String keyColumn = "keyName";
	public final String valueColumn = "valueName";
	private static SettingStore instance = null;
	FeContentProviderClient provider; 
	private Context context; 
	
	public SettingStore(){
		try {
			context = FeApplicationBase.getInstance();
			provider = new FeContentProviderClient(context,"obbetra.filexpertcore.contentprovider.setting");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public SettingStore(Context ctx){
		try {
			context = ctx;
			provider = new FeContentProviderClient(context,"obbetra.filexpertcore.contentprovider.setting");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static SettingStore getInstance(){
		if(instance == null){
			instance = new SettingStore();
		}
		return instance;
	}
	/**
	 * Once an instance exists, a context passed on a later call is ignored.
	 */
	public static SettingStore getInstance(Context ctx){
		if(instance == null){
			instance = new SettingStore(ctx);
		}
		return instance;
	}
	public void putLong(String key ,long val){
		putValue(key,val+"");
	}
	
	private synchronized void putValue(String key,String value){
		Cursor cursor = provider.query(settingsUri,null, keyColumn ,
				new String[]{key}, null);
		// Updating when a row exists and inserting otherwise keeps one row per key, as long as
		// writes go through here.
		if(cursor!=null && cursor.getCount()>0){
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(keyColumn, key);
			values.put(valueColumn, value);
			provider.update(settingsUri, values, keyColumn, new String[]{key});
		}else{
			if(cursor!=null){
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put(keyColumn, key);
			values.put(valueColumn, value);
			provider.insert(settingsUri, values);
		}
	}
	
	public synchronized int getInt(String key ,int dft){
		String value ;
		if(!TextUtils.isEmpty(key)){
			Cursor cursor = provider.query(settingsUri,null, keyColumn ,
					new String[]{key}, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				value = cursor.getString(cursor.getColumnIndex(valueColumn));
				cursor.close();
				try {
					// A stored value that is not an integer leaves the default in place: "abc"
					// with default 7 returns 7, and the row is not rewritten.
					dft = Integer.parseInt(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(cursor!=null){
					cursor.close();
				}
				// Writing the default on a miss fixes it: a first getInt("k", 5) stores "5", and a
				// later getInt("k", 9) returns 5. An empty key skips the store and returns the
				// default.
				insertValue(key, dft+"");
			}
		}
		return dft;
	}


	public synchronized String getString(String key, String defVal) {
		if(!TextUtils.isEmpty(key)){
			Cursor cursor = provider.query(settingsUri, null, keyColumn,
					new String[]{key}, null);
			if(cursor != null && cursor.getCount()>0){
				cursor.moveToFirst();
				defVal = cursor.getString(cursor.getColumnIndex(valueColumn));
				cursor.close();
			}else{
				if(cursor!=null){
					cursor.close();
				}
				insertValue(key, defVal);
			}
		}
		return defVal;

	}


	public synchronized boolean getBoolean(String key, boolean defVal) {
		String value ;
		if(!TextUtils.isEmpty(key)){
			Cursor cursor = provider.query(settingsUri,null, keyColumn ,
					new String[]{key}, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				value = cursor.getString(cursor.getColumnIndex(valueColumn));
				cursor.close();
				try {
					// parseBoolean yields true only for "true" in any letter case, and false for
					// anything else, including null.
					defVal = Boolean.parseBoolean(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(cursor!=null){
					cursor.close();
				}
				insertValue(key, defVal+"");
			}
		}
		return defVal;
	}


	/**
	 * Inserts without checking for an existing row; callers use it only after a query found none.
	 */
	private void insertValue(String key, String valueString) {
		ContentValues values = new ContentValues();
		values.put(keyColumn,key);
		values.put(valueColumn,valueString);
		provider.insert(settingsUri, values);
	}
	
}
