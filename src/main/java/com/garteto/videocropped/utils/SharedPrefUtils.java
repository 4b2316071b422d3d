/*
 * Reads and writes single values in the private preferences file "share_data". The runtime type of
 * the value passed picks the typed getter or setter. Writes go through ApplyCompat, which prefers
 * the asynchronous apply method it looks up once by reflection and falls back to the synchronous
 * commit.
 */
package com.garteto.videocropped.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefUtils {

	public static void putPreference(Context context, String key, Object object) {
		Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE)
				.edit();

		// Only five types are checked; any other object is stored as its toString text, so object
		// must be non-null.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}

		ApplyCompat.applyOrCommit(editor);
	}

	public static Object getPreference(Context context, String key, Object defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("share_data",
				Context.MODE_PRIVATE);
		// A null default, or a default of any other type, returns null without reading the file. A
		// value stored under a different type makes the typed getter throw ClassCastException.
		Object value = null;
		if (defaultValue instanceof String) {
			value = prefs.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Integer) {
			value = prefs.getInt(key, ((Integer) defaultValue).intValue());
		} else if (defaultValue instanceof Boolean) {
			value = prefs.getBoolean(key, ((Boolean) defaultValue).booleanValue());
		} else if (defaultValue instanceof Float) {
			value = prefs.getFloat(key, ((Float) defaultValue).floatValue());
		} else if (defaultValue instanceof Long) {
			value = prefs.getLong(key, ((Long) defaultValue).longValue());
		}
		return value;
	}

	private static class ApplyCompat {
		/**
		 * Looked up once, when ApplyCompat is first used; it is null when the Editor class has no
		 * apply method.
		 */
		private static final Method applyMethod = lookupApplyMethod();

		private static Method lookupApplyMethod() {
			Method method = null;
			try {
				method = SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException e) {
				// method not found, we will use commit instead
			}
			return method;
		}

		public static void applyOrCommit(Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
				// fall through to commit
			} catch (IllegalAccessException e) {
				// fall through to commit
			} catch (InvocationTargetException e) {
				// fall through to commit
			}
			// Reached when apply is absent or when its reflective call throws; commit writes
			// synchronously.
			editor.commit();
		}
	}
}
