package com.p1001.shelf;

import com.p1001.db.DBHelper;

import java.lang.reflect.Field;

/** Test set-up shared by the shelf tests. */
final class Shelf {

	/** DBHelper keeps its first instance for the whole JVM; each test gets the database of its own app. */
	static void freshDb() {
		try {
			Field f = DBHelper.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			if (f.get(null) != null) {
				((DBHelper) f.get(null)).close();
			}
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
