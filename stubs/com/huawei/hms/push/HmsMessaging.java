// Stand-in for Huawei's HmsMessaging: no Huawei push service here; topic subscription succeeds at once.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> subscribe(String topic) {
        return new Task<Void>(null, null);
    }
}
