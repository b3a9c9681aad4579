/*
 * Gives each thread its own string-keyed map of objects, created lazily on first get or set, so
 * values stored by one thread are not visible to others.
 */
package uk.gov.ralvavo.chris.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class that provides separate storage for each thread.
 */
public class ThreadLocalProxy {
	
	private static ThreadLocal<Map<String,Object>> localStash =  new ThreadLocal<Map<String,Object>>();
	
	public static Object getThreadLocalObject(String key) {
		Map<String,Object> threadLocalItems = getMap();
		return threadLocalItems.get(key);		
	}

	public static void setThreadLocalObject(String key, Object item) {
		Map<String,Object> threadLocalItems = getMap();
		threadLocalItems.put(key, item);		
	}
	
	private static Map<String,Object> getMap() {
		Map<String,Object> threadLocalItems = localStash.get();
		// The first access on a thread stores a new map, so later calls on that thread reuse it. A
		// get for an absent key returns null.
		if (threadLocalItems == null) {
			threadLocalItems =  new HashMap<String, Object>();
			localStash.set(threadLocalItems);
		}
		return threadLocalItems;
	}
	
}
