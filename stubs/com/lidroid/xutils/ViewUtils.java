package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils 2's ViewUtils, written from this app's calls: inject(activity) after
 * setContentView, and inject(fragmentOrHolder, rootView). Sets each @ViewInject(id) field to the
 * view with that id, and makes a click on each @OnClick({ids}) view call the method with the
 * clicked View. Fields and methods of the object's own classes (not the android.* ones above them)
 * are read; ids not found under the root are skipped.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View rootView) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class && !c.getName().startsWith("android.");
             c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                View view = viewInject == null ? null : rootView.findViewById(viewInject.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = rootView.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(v -> {
                            try {
                                method.invoke(handler, v);
                            } catch (InvocationTargetException e) {
                                throw e.getCause() instanceof RuntimeException
                                        ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    }
                }
            }
        }
    }
}
