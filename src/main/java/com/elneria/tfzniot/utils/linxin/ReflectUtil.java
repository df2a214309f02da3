/*
 * Reflection helpers: scanning split APK dex files for classes under a package prefix and
 * instantiating them, reading a static boolean field by name, and finding and invoking a method on
 * a freshly created instance. Each helper catches its own exceptions and falls back to an empty
 * list, false or null instead of throwing. findMethod backs method by searching declared, then
 * public, then superclass methods.
 */
package com.elneria.tfzniot.utils.linxin;

import android.content.Context;
import android.os.Build;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ReflectUtil {


    private static final String TAG = ReflectUtil.class.getSimpleName();


    /**
     * 从 split apk 中获取包 packageName 下的所有类，并实例化其中的非接口类
     */
    public static <T> List<T> simpleInstClassesFromPackage(Context context, String packageName, Class<T> tClass) {
        List<T> result = new ArrayList<>();
        List<Class<?>> rtnList = new ArrayList<>();

        // Only split APK paths are scanned, never the base APK; below API 21, or when the app has
        // no splits, the list comes back empty.
        String[] sourceDirs = new String[0];
        if (Build.VERSION.SDK_INT >= 21) {
            sourceDirs = context.getApplicationInfo().splitSourceDirs;
        }

        DexFile dexfile = null;
        if (sourceDirs != null) {
            for (String sourceDir : sourceDirs) {
                try {
                    // A missing class is skipped; an unreadable dex ends the scan of that split
                    // silently. Classes already found are kept.
                    dexfile = new DexFile(sourceDir);
                    Enumeration<String> entryNames = dexfile.entries();
                    while (entryNames.hasMoreElements()) {
                        String entryName = entryNames.nextElement();
                        // Matching is a plain string prefix, so nested classes and classes in any
                        // package whose name merely begins with packageName are included.
                        if (entryName.startsWith(packageName)) {
                            try {
                                Class.forName(entryName);
                                rtnList.add(Class.forName(entryName));
                            } catch (ClassNotFoundException e) {
                            }
                        }
                    }
                } catch (IOException e) {
                } finally {
                    if (dexfile != null) {
                        try {
                            dexfile.close();
                        } catch (IOException e1) {
                        }
                    }
                }
            }

            // Each class is built with its no-argument constructor; abstract classes or ones
            // without such a constructor throw, are logged and left out. tClass only fixes the
            // type parameter, so the cast to T is not checked per element.
            for (Class<?> clz : rtnList) {
                try {
                    if (!clz.isInterface()) {
                        result.add((T) clz.newInstance());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return result;
    }


    /**
     * 获取类中指定静态布尔字段的值
     */
    public static boolean getBoolAttrFromClass(Class buildConfigClass, String attrName) {

        // Returns false when attrName is null, when no static field of that name is declared in
        // the class, or when reading fails.
        if (attrName == null) return false;

        Boolean resultVal = false;
        //获取全部字段
        Field[] fields = buildConfigClass.getDeclaredFields();

        try {
            for (Field field : fields) {
                field.setAccessible(true); //参数值为true，禁用访问控制检查
                // Only fields declared by this class itself are searched, not inherited ones; for
                // a static field the object passed to get is ignored.
                if (attrName.equals(field.getName()) && Modifier.isStatic(field.getModifiers()))
                    resultVal = (Boolean) field.get(buildConfigClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultVal;
    }


    /**
     * 通过反射创建 clazz 的实例并调用其方法，没有参数时 clazzs 传 null
     */
    public static Object method(Class clazz, String methodName, Class[] clazzs, Object[] args) {

        Object result = null;

        try {
            // Lookup goes through findMethod, so inherited and non-public methods are found too;
            // parameter types must match exactly.
            Method method = findMethod(clazz, methodName, clazzs);
            if (method == null) {
                throw new NoSuchMethodException();
            }

            method.setAccessible(true);

            // An instance is created with the no-argument constructor even for static methods, so
            // clazz must be instantiable; any failure is logged and null returned, as for a void
            // method.
            Object object = clazz.newInstance();
            result = method.invoke(object, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Tries declared methods, then public ones including inherited public methods, then recurses
     * into the superclass; returns null once the chain above Object is exhausted.
     */
    public static Method findMethod(Class clazz, String methodName, Class[] classes) {

        Method method = null;
        try {
            method = clazz.getDeclaredMethod(methodName, classes);
        } catch (Exception e) {

            try {
                method = clazz.getMethod(methodName, classes);
            } catch (Exception e1) {

                if (clazz.getSuperclass() != null) {
                    method = findMethod(clazz.getSuperclass(), methodName, classes);
                }
            }
        }
        return method;
    }
}
