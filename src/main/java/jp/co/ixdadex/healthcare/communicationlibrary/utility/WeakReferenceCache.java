/*
 * Caches values by key in two structures under one lock. weakMap holds weak references to every
 * value ever put. lruCache holds strong references to the most recently put or read entries, so
 * those values cannot be garbage collected. get consults only weakMap: an entry is found while its
 * value is still reachable somewhere, and a hit is written back into the LRU to refresh it.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * WeakReferenceCache クラス.
 *
 *
 */
public class WeakReferenceCache<K, V> {

    private static final String TAG = WeakReferenceCache.class.getSimpleName();

    /**
     * Static, so every instance of this class, whatever its type arguments, waits on one shared
     * lock.
     */
    private static final Object lock = new Object();

    /**
     * Entries are only overwritten, never removed, so a key whose value was collected keeps a
     * cleared reference, and get returns null for it.
     */
    private HashMap<K, WeakReference<V>> weakMap = null;
    private LruCache<K, V> lruCache = null;

    /**
     * コンストラクタ.
     * @param size キャッシュサイズ
     */
    public WeakReferenceCache(final int size) {
        UtilityDebugLog.d(TAG, DebugLog.eLogKind.S);
        // size is only the initial capacity of the HashMap, but it is the maximum entry count of
        // the LruCache, since LruCache counts each entry as 1 by default. LruCache rejects a size
        // of 0 or less with IllegalArgumentException.
        weakMap = new HashMap<K, WeakReference<V>>(size);
        lruCache = new LruCache<K, V>(size);
        UtilityDebugLog.d(TAG, DebugLog.eLogKind.E);
    }


    /**
     * キャッシュ取り出し.
     * @param key キー
     * @return 取得オブジェクト.
     */
    public V get(final K key) {
        UtilityDebugLog.d(TAG, DebugLog.eLogKind.S, key);
        V object = null;
        if (key == null) {
            UtilityDebugLog.d(TAG, DebugLog.eLogKind.E, "null");
            return null;
        }

        synchronized (lock) {
            // Both lookups happen inside the lock, so the reference cannot be replaced between the
            // null check and the dereference.
            if (weakMap.get(key) != null) {
                object = weakMap.get(key).get();
                if (object != null) {
                    // Re-inserting marks the entry as most recently used, which keeps a strong
                    // reference to a value that is being read.
                    lruCache.put(key, object);
                }
            }
        }
        UtilityDebugLog.d(TAG, DebugLog.eLogKind.E, object);
        return object;
    }

    /**
     * キャッシュ登録.
     * @param key キー
     * @param obj キャッシュ保持用オブジェクト
     */
    public void put(final K key, final V obj) {
        UtilityDebugLog.d(TAG, DebugLog.eLogKind.S, key, ",", obj);
        // A null key or value is ignored, so neither map ever holds a null.
        if (key == null || obj == null) {
            UtilityDebugLog.d(TAG, DebugLog.eLogKind.E);
            return;
        }
        synchronized (lock) {
            weakMap.put(key, new WeakReference<V>(obj));
            lruCache.put(key, obj);
        }
        UtilityDebugLog.d(TAG, DebugLog.eLogKind.E);
    }
}
