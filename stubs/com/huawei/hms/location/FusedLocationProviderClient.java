// Stand-in for Huawei Location Kit's FusedLocationProviderClient. The location service is a
// device service: requestLocationUpdates keeps the callback and reports nothing.
package com.huawei.hms.location;

import android.content.Context;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderClient {
    private final Context mContext;
    private final List<LocationCallback> mCallbacks = new ArrayList<>();

    FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        mCallbacks.add(callback);
        return new Task<Void>(null, null);
    }
}
