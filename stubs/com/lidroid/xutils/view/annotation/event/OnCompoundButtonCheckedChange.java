// Stand-in for xUtils' @OnCompoundButtonCheckedChange: marks a method(CompoundButton, boolean) ViewUtils wires as checked listener.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnCompoundButtonCheckedChange {
    int[] value();
}
