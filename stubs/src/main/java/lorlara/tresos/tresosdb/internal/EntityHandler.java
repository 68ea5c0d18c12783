// Stand-in for the host's AUTOSAR model database: the one generic entity implementation (a proxy over a property map).
package lorlara.tresos.tresosdb.internal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.datamodel2.asc.classmodel.IIdentifiableClassEntity;
import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;

/**
 * Serves every model interface: getX/isX read property X, setX sets it, addX appends to the plural
 * property, default methods run as written. Entity values without a parent become children.
 */
public final class EntityHandler implements InvocationHandler {

    /** One property: its Java name, its value (a List for plural properties) and the ARXML tags read. */
    static final class Prop {
        final String name;
        Object value;
        /** Tag of the role element (or wrapper) as read, null if created. */
        String tag;
        /** Tag of each item of a list (references and repeated values), null if created. */
        String itemTag;
        /** For a value read from an XML attribute: the tag of the element carrying it, and the attribute. */
        String attributeOf;
        String attribute;

        Prop(String name) {
            this.name = name;
        }
    }

    /** ARPackage members that are not views on the package's ELEMENTS. */
    private static final Set<String> PACKAGE_OWN = Set.of("ARPACKAGES", "ARPACKAGE", "AUTOSAR", "SHORTNAME", "CATEGORY");

    static final String ELEMENTS = "ELEMENTS";

    static final String ADMIN_DATA = "adminData";

    final Class<?> m_type;
    final Map<String, Prop> m_props = new LinkedHashMap<>();
    /** XML attributes of the element as read (e.g. UUID), written back unchanged. */
    final Map<String, String> m_xmlAttributes = new LinkedHashMap<>();
    /** Tag of the element as read; null for created entities (derived from the type). */
    String m_tag;
    String m_origin;
    EntityHandler m_parent;
    String m_parentKey;
    TresosDB m_db;
    Object m_proxy;

    EntityHandler(Class<?> type) {
        m_type = type;
    }

    /** Creates a proxy of the type; it also implements IEntity and IClassEntity. */
    public static <T> T create(Class<T> type, TresosDB db) {
        EntityHandler h = new EntityHandler(type);
        h.m_db = db;
        Set<Class<?>> itfs = new LinkedHashSet<>();
        itfs.add(type);
        itfs.add(IEntity.class);
        itfs.add(IReferrable.class.isAssignableFrom(type) ? IIdentifiableClassEntity.class : IClassEntity.class);
        h.m_proxy = Proxy.newProxyInstance(type.getClassLoader(), itfs.toArray(new Class<?>[0]), h);
        return type.cast(h.m_proxy);
    }

    /** The handler behind a model entity, or null for anything else. */
    public static EntityHandler of(Object o) {
        if (o != null && Proxy.isProxyClass(o.getClass())) {
            InvocationHandler h = Proxy.getInvocationHandler(o);
            if (h instanceof EntityHandler) {
                return (EntityHandler) h;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- dispatch

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String n = m.getName();
        int argc = args == null ? 0 : args.length;
        if (m.getDeclaringClass() == Object.class) {
            switch (n) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return toString();
            }
        }
        if (m.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, m, args);
        }
        switch (n) {
            case "dbGetFactory":
                return TresosDBFactory.getInstance();
            case "dbGetTresosDB":
                return tresosDB();
            case "instanceOf":
                return ((Class<?>) args[0]).isInstance(proxy);
            case "getOrigin":
                return origin();
            case "modelGetAttributeNames":
                return names(0);
            case "modelGetReferenceNames":
                return names(1);
            case "modelGetChildNames":
                return names(2);
            case "modelGetAttribute":
                return modelValues((String) args[0], 0);
            case "modelGetReferences":
                return modelValues((String) args[0], 1);
            case "modelGetChilds":
                return argc == 0 ? allChildren() : modelValues((String) args[0], 2);
            case "getCustomAttribute":
                return customAttributes().get((String) args[0]);
            case "setCustomAttribute":
                customAttributes().put((String) args[0], (String) args[1]);
                return null;
            case "getCustomAttributeNames":
                return new ArrayList<>(customAttributes().keySet());
            default:
                break;
        }
        boolean packageView = m.getDeclaringClass() == IARPackage.class;
        if (argc == 0 && n.startsWith("get") && n.length() > 3) {
            return get(m, n.substring(3), packageView);
        }
        if (argc == 0 && n.startsWith("is") && n.length() > 2) {
            return get(m, n.substring(2), packageView);
        }
        if (argc == 1 && n.startsWith("set") && n.length() > 3) {
            set(n.substring(3), m.getParameterTypes()[0], args[0]);
            return null;
        }
        if (argc == 1 && n.startsWith("add") && n.length() > 3) {
            String p = n.substring(3);
            if (packageView && !PACKAGE_OWN.contains(ModelTypes.key(p))) {
                adoptAsElement(args[0]);
            } else {
                add(pluralKey(p), pluralName(p), args[0]);
            }
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }
        throw new UnsupportedOperationException(m_type.getSimpleName() + "." + n);
    }

    // ---------------------------------------------------------------- properties

    Prop prop(String key) {
        return m_props.get(key);
    }

    Prop propFor(String name) {
        return m_props.computeIfAbsent(ModelTypes.key(name), k -> new Prop(ModelTypes.decapitalize(name)));
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String name) {
        Prop p = propFor(name);
        if (!(p.value instanceof List)) {
            List<Object> l = new ArrayList<>();
            if (p.value != null) {
                l.add(p.value);
            }
            p.value = l;
        }
        return (List<Object>) p.value;
    }

    private Object get(Method m, String p, boolean packageView) {
        Class<?> rt = m.getReturnType();
        boolean many = ModelTypes.isMany(m);
        if (packageView && !PACKAGE_OWN.contains(ModelTypes.key(p))) {
            Class<?> et = ModelTypes.valueType(m);
            List<Object> l = new ArrayList<>();
            for (Object o : list(ELEMENTS)) {
                if (et.isInstance(o)) {
                    l.add(o);
                }
            }
            return many ? shape(l, rt) : (l.isEmpty() ? null : l.get(0));
        }
        if (many) {
            return shape(list(p), rt);
        }
        Prop prop = m_props.get(ModelTypes.key(p));
        if (prop == null) {
            // setIsX(..) with getter isX()
            prop = m_props.get("IS" + ModelTypes.key(p));
        }
        Object v = prop == null ? null : prop.value;
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            v = l.isEmpty() ? null : l.get(0);
        }
        if (v == null) {
            if (m_parent != null && rt.isInstance(m_parent.m_proxy)
                    && ModelTypes.key(p).equals(ModelTypes.key(ModelTypes.tagOf(rt)))) {
                return m_parent.m_proxy;
            }
            return defaultOf(rt);
        }
        return convert(v, rt);
    }

    private static Object shape(List<Object> l, Class<?> rt) {
        if (Map.class.isAssignableFrom(rt)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Object o : l) {
                EntityHandler h = of(o);
                map.put(h != null ? h.shortName() : String.valueOf(o), o);
            }
            return map;
        }
        if (Set.class.isAssignableFrom(rt)) {
            return new LinkedHashSet<>(l);
        }
        return l;
    }

    private void set(String p, Class<?> paramType, Object v) {
        String key = ModelTypes.key(p);
        Prop old = m_props.get(key);
        if (v == null) {
            if ((old == null || old.value == null) && m_parent != null && paramType.isInstance(m_parent.m_proxy)
                    && key.equals(ModelTypes.key(ModelTypes.tagOf(paramType)))) {
                detach();
                return;
            }
            if (old != null) {
                release(old.value);
                m_props.remove(key);
            }
            return;
        }
        if (old != null) {
            release(old.value);
        }
        Prop prop = propFor(p);
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>((Collection<?>) v);
            for (Object o : l) {
                adopt(o, key);
            }
            prop.value = l;
        } else {
            adopt(v, key);
            prop.value = v;
        }
    }

    void add(String key, String name, Object v) {
        Prop prop = m_props.get(key);
        if (prop == null) {
            prop = new Prop(ModelTypes.decapitalize(name));
            m_props.put(key, prop);
        }
        adopt(v, key);
        list(prop.name).add(v);
    }

    /** The key of the plural property addX appends to. */
    private String pluralKey(String p) {
        return ModelTypes.key(pluralName(p));
    }

    private String pluralName(String p) {
        Map<String, Method> getters = ModelTypes.getters(m_type);
        List<String> candidates = new ArrayList<>();
        candidates.add(p + "s");
        candidates.add(p + "es");
        if (p.endsWith("y")) {
            candidates.add(p.substring(0, p.length() - 1) + "ies");
        }
        candidates.add(p);
        candidates.add(p + "Map");
        for (String c : candidates) {
            Method g = getters.get(ModelTypes.key(c));
            if (g != null && ModelTypes.isMany(g)) {
                return c;
            }
        }
        return p + "s";
    }

    /** Adds an entity to the package ELEMENTS; it moves here from any former parent. */
    void adoptAsElement(Object v) {
        EntityHandler h = of(v);
        if (h != null && h.m_parent != null) {
            h.detach();
        }
        add(ELEMENTS, "elements", v);
    }

    /** An entity without parent becomes a child of this one under the property key. */
    void adopt(Object v, String key) {
        EntityHandler h = of(v);
        if (h != null && h.m_parent == null && h != this && h.m_db == null) {
            h.m_parent = this;
            h.m_parentKey = key;
        }
    }

    private void release(Object old) {
        if (old instanceof List) {
            for (Object o : (List<?>) old) {
                release(o);
            }
            return;
        }
        EntityHandler h = of(old);
        if (h != null && h.m_parent == this) {
            h.m_parent = null;
            h.m_parentKey = null;
        }
    }

    /** Removes this entity from its parent. */
    public void detach() {
        if (m_parent == null) {
            return;
        }
        Prop p = m_parent.m_props.get(m_parentKey);
        if (p != null) {
            if (p.value instanceof List) {
                ((List<?>) p.value).removeIf(o -> o == m_proxy);
            } else if (p.value == m_proxy) {
                m_parent.m_props.remove(m_parentKey);
            }
        }
        m_parent = null;
        m_parentKey = null;
    }

    /** The ADMIN-DATA special data by custom attribute name (AdminDataSd.GIDn.GIDm), kept as one attribute. */
    @SuppressWarnings("unchecked")
    Map<String, String> customAttributes() {
        Prop p = propFor(ADMIN_DATA);
        if (!(p.value instanceof Map)) {
            p.value = new LinkedHashMap<String, String>();
        }
        return (Map<String, String>) p.value;
    }

    // ---------------------------------------------------------------- values

    static Object defaultOf(Class<?> rt) {
        if (rt == boolean.class) {
            return Boolean.FALSE;
        }
        if (rt == long.class) {
            return 0L;
        }
        if (rt == int.class) {
            return 0;
        }
        if (rt == double.class) {
            return 0.0;
        }
        if (rt == float.class) {
            return 0.0f;
        }
        if (rt == short.class) {
            return (short) 0;
        }
        if (rt == byte.class) {
            return (byte) 0;
        }
        return null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Object convert(Object v, Class<?> rt) {
        if (rt.isInstance(v) || rt == void.class) {
            return v;
        }
        String s = v instanceof Enum ? v.toString() : (v instanceof Numerical ? v.toString() : null);
        if (v instanceof String) {
            s = ((String) v).trim();
        }
        if (rt == String.class) {
            return v.toString();
        }
        if (rt == boolean.class || rt == Boolean.class) {
            return Boolean.valueOf("true".equalsIgnoreCase(String.valueOf(v).trim()) || "1".equals(String.valueOf(v).trim()));
        }
        if (rt.isEnum()) {
            String k = ModelTypes.key(String.valueOf(v).trim());
            for (Object c : rt.getEnumConstants()) {
                if (ModelTypes.key(((Enum) c).name()).equals(k) || ModelTypes.key(c.toString()).equals(k)) {
                    return c;
                }
            }
            return null;
        }
        Numerical num = v instanceof Numerical ? (Numerical) v
                : v instanceof Number ? Numerical.valueOf(new BigDecimal(v.toString()).toPlainString())
                : Numerical.valueOf(s);
        if (rt == Numerical.class || rt == Number.class) {
            return num;
        }
        if (rt == long.class || rt == Long.class) {
            return num.longValue();
        }
        if (rt == int.class || rt == Integer.class) {
            return num.intValue();
        }
        if (rt == double.class || rt == Double.class) {
            return num.doubleValue();
        }
        if (rt == float.class || rt == Float.class) {
            return num.floatValue();
        }
        if (rt == short.class || rt == Short.class) {
            return (short) num.intValue();
        }
        if (rt == BigInteger.class) {
            return num.bigDecimalValue().toBigInteger();
        }
        if (rt == BigDecimal.class) {
            return num.bigDecimalValue();
        }
        return v;
    }

    // ---------------------------------------------------------------- tree

    String shortName() {
        Prop p = m_props.get("SHORTNAME");
        return p == null || p.value == null ? null : p.value.toString();
    }

    TresosDB tresosDB() {
        EntityHandler h = this;
        while (h.m_parent != null) {
            h = h.m_parent;
        }
        return h.m_db;
    }

    /** The AUTOSAR path: the short names of this entity and its identifiable ancestors. */
    public String path() {
        StringBuilder sb = new StringBuilder();
        for (EntityHandler h = this; h != null; h = h.m_parent) {
            String sn = h.shortName();
            if (sn != null) {
                sb.insert(0, "/" + sn);
            }
        }
        return sb.toString();
    }

    String origin() {
        return m_origin != null ? path() + " (" + m_origin + ")" : path();
    }

    /** Whether the value is a child of this entity (contained, not referenced). */
    boolean isChild(Object o) {
        EntityHandler h = of(o);
        return h != null && h.m_parent == this;
    }

    /** 0 attribute, 1 reference, 2 child. */
    private int kind(Object o) {
        EntityHandler h = of(o);
        return h == null ? 0 : (h.m_parent == this ? 2 : 1);
    }

    private static List<Object> values(Prop p) {
        if (p.value instanceof List) {
            return (List<Object>) p.value;
        }
        if (p.value instanceof Map && ((Map<?, ?>) p.value).isEmpty()) {
            return Collections.emptyList();
        }
        return p.value == null ? Collections.emptyList() : Collections.singletonList(p.value);
    }

    private List<String> names(int kind) {
        List<String> r = new ArrayList<>();
        for (Prop p : m_props.values()) {
            for (Object o : values(p)) {
                if (kind(o) == kind) {
                    r.add(p.name);
                    break;
                }
            }
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> modelValues(String name, int kind) {
        List<T> r = new ArrayList<>();
        Prop p = m_props.get(ModelTypes.key(name));
        if (p != null) {
            for (Object o : values(p)) {
                if (kind(o) == kind) {
                    r.add((T) o);
                }
            }
        }
        return r;
    }

    /** All children of this entity, in property order. */
    public List<IClassEntity> allChildren() {
        List<IClassEntity> r = new ArrayList<>();
        for (Prop p : m_props.values()) {
            for (Object o : values(p)) {
                if (isChild(o)) {
                    r.add((IClassEntity) o);
                }
            }
        }
        return r;
    }

    @Override
    public String toString() {
        String sn = shortName();
        return m_type.getSimpleName().substring(1) + (sn != null ? " " + path() : "");
    }
}
