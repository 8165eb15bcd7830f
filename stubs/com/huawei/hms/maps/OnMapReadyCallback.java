// Stand-in for Huawei Map Kit's OnMapReadyCallback: receives the map from getMapAsync.
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap huaweiMap);
}
