/*
 * Wraps one private SharedPreferences file named after the application package, with typed writes,
 * reads and removal. Every write builds an editor and commits synchronously while holding the
 * Storage class lock, so writes from separate instances are serialized. Sets are flattened into
 * one pipe-joined string by storeSet and split back by receiveSet, so members must not contain the
 * pipe character.
 */
package de.dortevik.truthforfriends.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;

public class Storage {
	
	private SharedPreferences sharedPreferences;
	
	public Storage(Context context) {
		// Using the application package name means every Storage instance opens the same
		// preferences file, whichever context created it.
		String packageName = context.getApplicationContext().getPackageName();
		sharedPreferences = context.getSharedPreferences(
				packageName, Context.MODE_PRIVATE);
	}
	
	public void store(String key, String value) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public void storeSet(String key, Set<String> values) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// For example, {"a", "b"} becomes "a|b" (order follows the set's iteration), and an
			// empty set becomes "".
			String value = StringUtils.join(values, "|");
			editor.putString(key, value);
			editor.commit();
		}
	}

	public void store(String key, long value) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	public void store(String key, boolean value) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	public void store(NameValuePair[] data) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			for (int i = 0, length = data.length; i < length; ++i) {
				// Null entries are skipped, and all remaining pairs are written in a single
				// commit.
				if (data[i] != null) {
					editor.putString(data[i].getName(), data[i].getValue());
				}
			}
			editor.commit();
		}
	}
	
	public String receive(String key) {
		return sharedPreferences.getString(key, null);
	}

	public boolean receiveBoolean(String key, boolean defaultValue) {
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public long receiveLong(String key) {
		// A missing key yields 0, which cannot be told apart from a stored 0.
		return sharedPreferences.getLong(key, 0);
	}
	
	public Set<String> receiveSet(String key) {
		Set<String> values = new HashSet<String>();
		String joinedValues = sharedPreferences.getString(key, "");
		// StringUtils.split drops empty tokens, so a missing key or "" gives an empty set, and
		// "a||b" gives {a, b}.
		String[] split = StringUtils.split(joinedValues, "|");
		Collections.addAll(values, split);
		return values;
	}
	
	public HashMap<String, String> receive(String[] keys) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0, length = keys.length; i < length; ++i) {
			// Absent keys are still put into the map, with null values.
			data.put(keys[i], sharedPreferences.getString(keys[i], null));
		}
		return data;
	}

	public boolean remove(String key) {
		synchronized (Storage.class) {
			// Returns the result of commit, which is true when the removal was written.
			return sharedPreferences.edit().remove(key).commit();
		}
	}
	
	public void remove(String[] keys) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			for (int i = 0; i < keys.length; ++i) {
				editor.remove(keys[i]);
			}
			editor.commit();
		}
	}
	
	public void wipe() {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
	}
	
}
