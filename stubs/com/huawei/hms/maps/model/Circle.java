// Stand-in for Huawei Map Kit's Circle: keeps the options it was added with. Nothing is drawn.
package com.huawei.hms.maps.model;

public final class Circle {
    private final CircleOptions mOptions;

    public Circle(CircleOptions options) {
        mOptions = options;
    }
}
