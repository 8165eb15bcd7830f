// Stand-in for Huawei's HmsInstanceId: no Huawei push service here; the push token it hands out is
// made once per run, as the service would give this app one token.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private static final String TOKEN = "hms-" + UUID.randomUUID();

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /**
     * Ignores both arguments and returns at once, while the real call blocks and must not run on
     * the main thread.
     */
    public String getToken(String appId, String scope) throws ApiException {
        return TOKEN;
    }
}
