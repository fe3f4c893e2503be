/*
 * Looks up private methods and field values by name through reflection and opens them for access.
 * When a member is missing, it logs the error and returns null instead of throwing.
 */
package app.util;

import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    @Nullable
    public static Method findMethod(Object object, String method, Class<?>... params) {
        try {
            // 尝试根据方法名和参数类型查找方法
            Method m = object.getClass().getDeclaredMethod(method, params);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException | NullPointerException e) {
            // 捕获找不到方法的异常，并打印错误信息
            Log.e("e", e.getMessage());
        }
        // 找不到方法时返回 null
        return null;
    }

    @Nullable
    public static <T> T getFieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // The cast to T is unchecked, so a wrong T shows up as ClassCastException where the
            // caller assigns the result. A null return can mean failure or a field that holds
            // null.
            return (T) field.get(object);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            Log.e("e", e.getMessage());
            return null;
        }
    }

}
