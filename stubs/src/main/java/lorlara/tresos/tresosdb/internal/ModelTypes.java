// Stand-in for the host's AUTOSAR model database: the model interfaces by AUTOSAR name, and their accessors.
package lorlara.tresos.tresosdb.internal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

/**
 * Finds every model interface under {@code api.model.v2} on the class path (directories and jars),
 * keyed by its AUTOSAR name (simple name without the leading I, upper case, no dashes), and gives
 * each interface's getters by upper-case property name.
 */
public final class ModelTypes {

    private static final String ROOT_PACKAGE = "lorlara.tresos.tresosdb.api.model.v2";

    private static Map<String, Class<?>> s_byName;

    private static final Map<Class<?>, Map<String, Method>> s_getters = new ConcurrentHashMap<>();

    private ModelTypes() {
    }

    /** The key of an ARXML tag or a Java name: upper case without dashes. */
    public static String key(String name) {
        return name.replace("-", "").toUpperCase(Locale.ROOT);
    }

    /** The interface for an element tag, or null. */
    public static synchronized Class<?> forTag(String tag) {
        if (s_byName == null) {
            s_byName = new HashMap<>();
            s_byName.put("AUTOSAR", IAUTOSAR.class);
            scan();
        }
        return s_byName.get(key(tag));
    }

    /** The AUTOSAR tag of a model interface: ISenderReceiverInterface -> SENDER-RECEIVER-INTERFACE. */
    public static String tagOf(Class<?> type) {
        String n = type.getSimpleName();
        if (n.startsWith("I") && n.length() > 1 && Character.isUpperCase(n.charAt(1))) {
            n = n.substring(1);
        }
        return dashed(n);
    }

    /** A Java name in ARXML form: arPackages -> AR-PACKAGES, PRPortPrototype -> PR-PORT-PROTOTYPE. */
    public static String dashed(String n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char p = n.charAt(i - 1);
                boolean nextLower = i + 1 < n.length() && Character.isLowerCase(n.charAt(i + 1));
                if (Character.isLowerCase(p) || Character.isDigit(p) || (Character.isUpperCase(p) && nextLower)) {
                    sb.append('-');
                }
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }

    /** An ARXML tag as a Java property name: DATA-ELEMENTS -> dataElements. */
    public static String camel(String tag) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char c : tag.toLowerCase(Locale.ROOT).toCharArray()) {
            if (c == '-') {
                up = true;
            } else {
                sb.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return sb.toString();
    }

    /** The property name of an accessor name part: McDataInstance -> mcDataInstance, AUTOSAR stays. */
    public static String decapitalize(String n) {
        if (n.length() > 1 && Character.isUpperCase(n.charAt(0)) && Character.isUpperCase(n.charAt(1))) {
            return n;
        }
        return n.isEmpty() ? n : Character.toLowerCase(n.charAt(0)) + n.substring(1);
    }

    /** The getters (getX/isX without parameters) of a type by upper-case property name. */
    public static Map<String, Method> getters(Class<?> type) {
        return s_getters.computeIfAbsent(type, t -> {
            Map<String, Method> m = new HashMap<>();
            for (Method method : t.getMethods()) {
                if (method.getParameterCount() != 0 || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String n = method.getName();
                String p = n.startsWith("get") ? n.substring(3) : (n.startsWith("is") ? n.substring(2) : null);
                if (p != null && !p.isEmpty() && !method.isDefault()) {
                    m.putIfAbsent(key(p), method);
                }
            }
            return m;
        });
    }

    /** Whether a getter returns several values. */
    public static boolean isMany(Method getter) {
        Class<?> r = getter.getReturnType();
        return Collection.class.isAssignableFrom(r) || Map.class.isAssignableFrom(r) || Iterable.class.isAssignableFrom(r);
    }

    /** The value type of a getter: the element type for collections and maps. */
    public static Class<?> valueType(Method getter) {
        if (!isMany(getter)) {
            return getter.getReturnType();
        }
        Type t = getter.getGenericReturnType();
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            return rawClass(args[args.length - 1]);
        }
        return Object.class;
    }

    static Class<?> rawClass(Type t) {
        if (t instanceof Class) {
            return (Class<?>) t;
        }
        if (t instanceof WildcardType) {
            return rawClass(((WildcardType) t).getUpperBounds()[0]);
        }
        if (t instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) t).getRawType());
        }
        return Object.class;
    }

    public static boolean isEntityType(Class<?> c) {
        return c.isInterface() && IEntity.class.isAssignableFrom(c);
    }

    private static void scan() {
        String path = ROOT_PACKAGE.replace('.', '/');
        try {
            ClassLoader cl = ModelTypes.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    scanDir(new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)), ROOT_PACKAGE, cl);
                } else {
                    URLConnection con = url.openConnection();
                    if (con instanceof JarURLConnection) {
                        try (JarFile jar = ((JarURLConnection) con).getJarFile()) {
                            Enumeration<JarEntry> entries = jar.entries();
                            while (entries.hasMoreElements()) {
                                String n = entries.nextElement().getName();
                                if (n.startsWith(path) && n.endsWith(".class") && !n.contains("$")) {
                                    register(n.substring(0, n.length() - 6).replace('/', '.'), cl);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list the model interfaces", e);
        }
    }

    private static void scanDir(File dir, String pkg, ClassLoader cl) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String n = f.getName();
            if (f.isDirectory()) {
                scanDir(f, pkg + "." + n, cl);
            } else if (n.endsWith(".class") && !n.contains("$")) {
                register(pkg + "." + n.substring(0, n.length() - 6), cl);
            }
        }
    }

    private static void register(String className, ClassLoader cl) {
        try {
            Class<?> c = Class.forName(className, false, cl);
            String n = c.getSimpleName();
            if (c.isInterface() && n.startsWith("I") && n.length() > 1 && Character.isUpperCase(n.charAt(1))) {
                s_byName.putIfAbsent(key(n.substring(1)), c);
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // not a loadable model type
        }
    }
}
