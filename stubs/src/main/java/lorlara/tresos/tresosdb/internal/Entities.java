// Stand-in for the host's AUTOSAR model database: helpers for default methods of the model interfaces.
package lorlara.tresos.tresosdb.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;

public final class Entities {

    private Entities() {
    }

    /** The entity containing the given one, or null. */
    public static IEntity parent(IEntity entity) {
        EntityHandler h = EntityHandler.of(entity);
        return h == null || h.m_parent == null ? null : (IEntity) h.m_parent.m_proxy;
    }

    /** The property of the parent holding the entity (upper case, e.g. DATAREADACCESSS), or null. */
    public static String containingProperty(IEntity entity) {
        EntityHandler h = EntityHandler.of(entity);
        return h == null ? null : h.m_parentKey;
    }

    /** The elements of the given type, in order. */
    public static <T> Set<T> filter(Collection<?> values, Class<T> type) {
        Set<T> r = new LinkedHashSet<>();
        if (values != null) {
            for (Object o : values) {
                if (type.isInstance(o)) {
                    r.add(type.cast(o));
                }
            }
        }
        return r;
    }

    /** The entity and all entities contained in it, depth first. */
    public static List<IEntity> tree(IEntity root) {
        List<IEntity> r = new ArrayList<>();
        collect(EntityHandler.of(root), r);
        return r;
    }

    private static void collect(EntityHandler h, List<IEntity> r) {
        if (h == null) {
            return;
        }
        r.add((IEntity) h.m_proxy);
        for (Object c : h.allChildren()) {
            collect(EntityHandler.of(c), r);
        }
    }

    /** The AUTOSAR path of an entity, or null for anything else. */
    public static String path(IEntity entity) {
        EntityHandler h = EntityHandler.of(entity);
        return h == null ? null : h.path();
    }

    /** The entity at an AUTOSAR path below the root, or null. */
    public static IEntity find(IEntity root, String path) {
        EntityHandler h = EntityHandler.of(root);
        if (h == null || path == null) {
            return null;
        }
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            h = findChild(h, part);
            if (h == null) {
                return null;
            }
        }
        return (IEntity) h.m_proxy;
    }

    /** The identifiable entity of that short name directly below, looking through non-identifiable children. */
    static EntityHandler findChild(EntityHandler h, String shortName) {
        for (Object c : h.allChildren()) {
            EntityHandler ch = EntityHandler.of(c);
            String sn = ch.shortName();
            if (sn == null) {
                EntityHandler r = findChild(ch, shortName);
                if (r != null) {
                    return r;
                }
            } else if (sn.equals(shortName)) {
                return ch;
            }
        }
        return null;
    }

    /** The value of a property by name, as stored (a List for plural properties), or null. */
    public static Object property(IEntity entity, String name) {
        EntityHandler h = EntityHandler.of(entity);
        EntityHandler.Prop p = h == null ? null : h.prop(ModelTypes.key(name));
        return p == null ? null : p.value;
    }

    /** Sets the short name of an entity. */
    public static void setShortName(IEntity entity, String shortName) {
        EntityHandler.of(entity).propFor("ShortName").value = shortName;
    }

    /**
     * A deep copy of an entity: its children are copied too, references point to the same
     * entities; the copy has no parent.
     */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T entity) {
        EntityHandler h = EntityHandler.of(entity);
        if (h == null) {
            return entity;
        }
        EntityHandler c = EntityHandler.of(EntityHandler.create(h.m_type, null));
        c.m_tag = h.m_tag;
        c.m_origin = h.m_origin;
        c.m_xmlAttributes.putAll(h.m_xmlAttributes);
        for (java.util.Map.Entry<String, EntityHandler.Prop> e : h.m_props.entrySet()) {
            EntityHandler.Prop p = e.getValue();
            EntityHandler.Prop q = new EntityHandler.Prop(p.name);
            q.tag = p.tag;
            q.itemTag = p.itemTag;
            if (p.value instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object o : (List<Object>) p.value) {
                    l.add(h.isChild(o) ? adoptCopy(c, o, e.getKey()) : o);
                }
                q.value = l;
            } else if (p.value instanceof java.util.Map) {
                q.value = new java.util.LinkedHashMap<>((java.util.Map<String, String>) p.value);
            } else {
                q.value = h.isChild(p.value) ? adoptCopy(c, p.value, e.getKey()) : p.value;
            }
            c.m_props.put(e.getKey(), q);
        }
        return (T) c.m_proxy;
    }

    private static Object adoptCopy(EntityHandler parent, Object child, String key) {
        Object copy = copy(child);
        parent.adopt(copy, key);
        return copy;
    }
}
