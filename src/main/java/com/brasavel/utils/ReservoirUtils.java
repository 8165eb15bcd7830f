/*
 * Wraps the Reservoir disk cache in a lazily created singleton whose constructor initialises the
 * cache with a 2 MB limit. Writes, deletes and reads come in synchronous and asynchronous forms.
 * Most methods check contains before acting. Errors are caught and logged rather than thrown, so
 * failed reads return null or a caller-supplied default.
 */
package com.brasavel.utils;

import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirDeleteCallback;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.base.App;

import java.lang.reflect.Type;

public class ReservoirUtils {
    private static final String TAG = "ReservoirUtils";
    private static ReservoirUtils instance;

    private ReservoirUtils() {
        try {
            // The limit is 2 * 1024 * 1024 = 2,097,152 bytes; an exception from init is swallowed.
            Reservoir.init(App.appContext, 2 * 1024 * 1024);
        } catch (Exception e) {
        }
    }

    /**
     * synchronized keeps two threads from both creating an instance, so Reservoir.init runs only
     * once through this class.
     */
    public synchronized static ReservoirUtils getInstance() {
        if (instance == null)
            instance = new ReservoirUtils();
        return instance;
    }

    public void putAsync(final String key, final Object object) {
        // Null objects are never stored, so refreshAsync with null deletes the old value and
        // writes nothing.
        if (object == null) return;
        Reservoir.putAsync(key, object, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "Put success: key=" + key + " object=" + object.getClass());
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns false when the check throws, so an error looks the same as a missing key.
     */
    public boolean contains(String key) {
        boolean isContains = false;
        try {
            isContains = Reservoir.contains(key);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return isContains;
    }

    public void delete(String key) {
        try {
            // Deletes only keys that exist; any exception is logged, not thrown.
            if (contains(key)) Reservoir.delete(key);
        } catch (Exception e) {
            LogUtils.e("删除失败[key:" + key + "],error:" + e);
            e.printStackTrace();
        }
    }

    public void deleteAsync(String key, ReservoirDeleteCallback callback) {
        // Nothing happens for a missing key, and in that case callback is never called.
        if (contains(key)) Reservoir.deleteAsync(key, callback);
    }

    public void refreshAsync(final String key, final Object object) {
        if (contains(key)) {
            // The put runs inside the delete's onSuccess, so the write always follows the delete;
            // if the delete fails, the new value is not stored.
            Reservoir.deleteAsync(key, new ReservoirDeleteCallback() {

                @Override
                public void onSuccess() {
                    putAsync(key, object);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, e.getMessage());
                }

            });
        } else {
            putAsync(key, object);
        }
    }

    public void refresh(String key, Object object) {
        try {
            // Synchronous version of refreshAsync; if put throws after the delete, the key is left
            // absent.
            if (contains(key)) Reservoir.delete(key);
            Reservoir.put(key, object);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("保存失败[key:" + key + ",val:" + object + "] error:" + e);
        }
    }

    public <T> T get(String key, Type t) {
        try {
            // Any exception yields null, so callers cannot tell a failed read from a stored null.
            return Reservoir.get(key, t);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T get(String key, Type t, T defaultValue) {
        try {
            // The default is returned both when the key is absent and when reading fails.
            if (contains(key))
                return Reservoir.get(key, t);
            else
                return defaultValue;
        } catch (Exception e) {
            LogUtils.e("获取[key:" + key + "]报错：" + e);
            e.printStackTrace();
            return defaultValue;
        }

    }

    public <T> void get(String key, Type t, ReservoirGetCallback<T> callback) {
        // No contains check is done here; the result and any error go only to callback.
        Reservoir.getAsync(key, t, callback);
    }
}
