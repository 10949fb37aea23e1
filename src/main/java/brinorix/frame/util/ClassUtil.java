/*
 * Loads a class by its fully qualified name and builds an instance with its no-argument
 * constructor; a null or empty name yields null.
 */
package brinorix.frame.util;

/**
 * 获取指定实体类
 */
public class ClassUtil {

    /**
     * 获取指定外部类
     *
     * @param classPath 类路径
     * @return Object 指定外部类
     */
    @SuppressWarnings("rawtypes")
    public static Object getObjectClass(String classPath) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Object object = null;

        if (classPath != null && !classPath.equals("")) {
            Class ClassObject = Class.forName(classPath);
            // Class.newInstance passes on any exception the constructor throws, checked ones
            // included.
            object = ClassObject.newInstance();
        }

        return object;
    }
}
