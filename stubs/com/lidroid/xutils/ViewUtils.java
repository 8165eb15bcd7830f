// Stand-in for xUtils' ViewUtils: fills @ViewInject fields and wires @OnClick/@OnCompoundButtonCheckedChange methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    /** Views are looked up with activity.findViewById. */
    public static void inject(Activity activity) {
        injectObject(activity, activity, null);
    }

    /** Views are looked up with root.findViewById. */
    public static void inject(Object handler, View root) {
        injectObject(handler, null, root);
    }

    private static void injectObject(Object handler, Activity activity, View root) {
        for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            // Only @ViewInject fields are filled in this stub, whereas xUtils also fills resource
            // fields marked @ResInject.
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = find(activity, root, inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            // Only @OnClick and @OnCompoundButtonCheckedChange methods are wired in this stub.
            // xUtils also binds other event annotations, such as @OnLongClick and @OnItemClick,
            // which are ignored here.
            for (Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View view = find(activity, root, id);
                        if (view != null) {
                            view.setOnClickListener(clickListener(handler, method));
                        }
                    }
                }
                OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (onChecked != null) {
                    for (int id : onChecked.value()) {
                        View view = find(activity, root, id);
                        if (view instanceof CompoundButton) {
                            ((CompoundButton) view).setOnCheckedChangeListener(checkedListener(handler, method));
                        }
                    }
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }

    private static View find(Activity activity, View root, int id) {
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    private static View.OnClickListener clickListener(final Object handler, final Method method) {
        method.setAccessible(true);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoke(handler, method, v);
            }
        };
    }

    private static CompoundButton.OnCheckedChangeListener checkedListener(final Object handler, final Method method) {
        method.setAccessible(true);
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invoke(handler, method, buttonView, isChecked);
            }
        };
    }

    /** An exception thrown by the handler method reaches the caller unwrapped when unchecked. */
    private static void invoke(Object handler, Method method, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
