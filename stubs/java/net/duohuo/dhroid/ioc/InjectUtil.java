/*
 * Stand-in for dhroid's InjectUtil: fills each @InjectView field of an activity or fragment with
 * its view, by reflection, and binds the named click method where the target has one.
 */
package net.duohuo.dhroid.ioc;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.duohuo.dhroid.ioc.annotation.InjectView;

public final class InjectUtil {
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Fragment fragment) {
        inject(fragment, fragment.getView());
    }

    /** The public click method taking a View; a name with no such method binds no click. */
    private static Method findClick(Object target, String name) {
        try {
            return target.getClass().getMethod(name, View.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static void inject(final Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView inject = field.getAnnotation(InjectView.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                    final Method method = inject.click().length() == 0 ? null : findClick(target, inject.click());
                    if (method != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(target, v);
                                } catch (IllegalAccessException e) {
                                    throw new IllegalStateException(e);
                                } catch (InvocationTargetException e) {
                                    if (e.getCause() instanceof RuntimeException) {
                                        throw (RuntimeException) e.getCause();
                                    }
                                    throw new RuntimeException(e.getCause());
                                }
                            }
                        });
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(field + ": " + e, e);
                }
            }
        }
    }
}
