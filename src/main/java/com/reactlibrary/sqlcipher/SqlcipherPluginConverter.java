/*
 * Reads values out of React Native bridge maps and arrays and turns them into a String, a boolean
 * or a plain Java object, with a fallback the caller supplies. Each helper first returns the
 * fallback for a null container. It then switches on the entry's ReadableType, and falls back
 * again when a NoSuchKeyException reports the key or index missing. The map and array versions
 * follow the same rules, so a change to one conversion should be made in its twin as well.
 */
package com.reactlibrary.sqlcipher;

import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

@SuppressWarnings("WeakerAccess")
public abstract class SqlcipherPluginConverter {


  /**
   * A Null entry gives null, not defaultValue, so a caller can tell an explicit null from a
   * missing key. Booleans become "true" or "false", and numbers are written without a fraction
   * when they are whole.
   */
  static String getString(ReadableMap options, String key, String defaultValue) {
    if (options == null) {
      return defaultValue;
    }
    try {
      ReadableType type = options.getType(key);
      //noinspection deprecation
      switch (type) {
        case Null:
          return null;
        case Boolean:
          return String.valueOf(options.getBoolean(key));
        case Number:
          // Avoid "double" notation for integers
          double d = options.getDouble(key);
          // The cast drops the fraction, and comparing back to d detects whole numbers. For
          // example, 3.0 gives "3", while 2.5 fails the test and gives "2.5".
          long l = (long) d;
          if (d == l) {
            return String.valueOf(l);
          } else {
            return String.valueOf(d);
          }
        //noinspection deprecation
        case String:
          return options.getString(key);
        // Map and Array entries land here, so they come back as defaultValue instead of being
        // turned into text.
        default:
          //noinspection ConstantConditions
          return defaultValue;
      }
    } catch (NoSuchKeyException e) {
      return defaultValue;
    }
  }

  /**
   * A Null entry is false whatever defaultValue is. Any non-zero number is true: 0.5 gives true
   * and 0 gives false.
   */
  static boolean getBoolean(ReadableMap options, String key, boolean defaultValue) {
    if (options == null) {
      return defaultValue;
    }
    try {
      ReadableType type = options.getType(key);
      switch (type) {
        case Null:
          return false;
        case Boolean:
          return options.getBoolean(key);
        case Number:
          return options.getDouble(key) != 0;
        //noinspection deprecation
        case String:
          String stringValue = options.getString(key);
          // The match ignores case, so "TRUE" and "True" are true as well, while "1" or "yes" are
          // false. A null from getString also gives false, because equalsIgnoreCase(null) returns
          // false.
          if ("true".equalsIgnoreCase(stringValue)) {
            return true;
          }
          // Any other string counts as false
          return false;
        default:
          //noinspection ConstantConditions
          return defaultValue;
      }
    } catch (NoSuchKeyException e) {
      return defaultValue;
    }
  }

  /**
   * Same rules as the map version of getString, looked up by index instead of by key.
   */
  static String getString(ReadableArray readableArray, int index, String defaultValue) {
    if (readableArray == null) {
      return defaultValue;
    }
    try {
      ReadableType type = readableArray.getType(index);
      //noinspection deprecation
      switch (type) {
        case Null:
          return null;
        //noinspection deprecation
        case Boolean:
          return String.valueOf(readableArray.getBoolean(index));
        case Number:
          // Avoid "double" notation for integers
          double d = readableArray.getDouble(index);
          long l = (long) d;
          if (d == l) {
            return String.valueOf(l);
          } else {
            return String.valueOf(d);
          }
        //noinspection deprecation
        case String:
          return readableArray.getString(index);
        default:
          //noinspection ConstantConditions
          return defaultValue;
      }
    } catch (NoSuchKeyException e) {
      return defaultValue;
    }
  }

  /**
   * Same rules as the map version of getBoolean, looked up by index: Null is false and a non-zero
   * number is true.
   */
  static boolean getBoolean(ReadableArray readableArray, int index, boolean defaultValue) {
    if (readableArray == null) {
      return defaultValue;
    }
    try {
      ReadableType type = readableArray.getType(index);
      switch (type) {
        case Null:
          return false;
        case Boolean:
          return readableArray.getBoolean(index);
        case Number:
          return readableArray.getDouble(index) != 0;
        //noinspection deprecation
        case String:
          String stringValue = readableArray.getString(index);
          if ("true".equalsIgnoreCase(stringValue)) {
            return true;
          }
          // Any other string counts as false
          return false;
        default:
          //noinspection ConstantConditions
          return defaultValue;
      }
    } catch (NoSuchKeyException e) {
      return defaultValue;
    }
  }

  /**
   * Returns the bridge value without converting it. Numbers always come back as Double, so 5
   * arrives as 5.0, and maps and arrays come back as ReadableMap and ReadableArray. A Null entry
   * gives null; def is returned only for a null map or a missing key.
   */
  static Object get(ReadableMap map, String key, Object def) {
    if (map == null) {
      return def;
    }
    try {
      Object result = null;
      ReadableType type = map.getType(key);
      switch (type) {
        case Null: {
          result = null;
          break;
        }
        case Boolean: {
          result = map.getBoolean(key);
          break;
        }
        case Number: {
          result = map.getDouble(key);
          break;
        }
        case String: {
          result = map.getString(key);
          break;
        }
        case Map: {
          result = map.getMap(key);
          break;
        }
        case Array: {
          result = map.getArray(key);
          break;
        }
      }
      // A type that no case matches leaves result at its initial null.
      return result;
    } catch (NoSuchKeyException e) {
      return def;
    }
  }

  /**
   * Index-based twin of get(ReadableMap, ...), with the same Double and null rules.
   */
  static Object get(ReadableArray array, int key, Object def) {
    if (array == null) {
      return def;
    }
    try {
      Object result = null;
      ReadableType type = array.getType(key);
      switch (type) {
        case Null: {
          result = null;
          break;
        }
        case Boolean: {
          result = array.getBoolean(key);
          break;
        }
        case Number: {
          result = array.getDouble(key);
          break;
        }
        case String: {
          result = array.getString(key);
          break;
        }
        case Map: {
          result = array.getMap(key);
          break;
        }
        case Array: {
          result = array.getArray(key);
          break;
        }
      }
      return result;
    } catch (NoSuchKeyException e) {
      return def;
    }
  }
}
