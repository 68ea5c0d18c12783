// Stand-in for the host's AUTOSAR model database: static look-ups in the model (root, by type, by AUTOSAR path).
package lorlara.tresos.tresosdb.api.model;

import java.util.LinkedHashSet;
import java.util.Set;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.tresosdb.internal.Entities;

public final class DataModelAccess {

    private static final String AS_PATH_PREFIX = "ASPath:";

    private DataModelAccess() {
    }

    /** The root of the active model (see {@link TresosDB#getActive()}), or null when none is loaded. */
    @SuppressWarnings("unchecked")
    public static <T> T getRootFromAutosarModel(Class<T> rootType, DCtxt ctxt) {
        TresosDB db = TresosDB.getActive();
        if (db == null) {
            return null;
        }
        Object root = db.load(rootType);
        return rootType.isInstance(root) ? (T) root : null;
    }

    /** All entities of the type contained in the root (the root included). */
    public static Set<IEntity> getEntitiesByType(IEntity root, Class<?> type) {
        Set<IEntity> result = new LinkedHashSet<>();
        if (root != null) {
            for (IEntity e : Entities.tree(root)) {
                if (type.isInstance(e)) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    /** The AUTOSAR path of the entity, e.g. /Pkg/Swc/Port. */
    public static String getASPath(IEntity entity) {
        return entity == null ? null : Entities.path(entity);
    }

    /** The entity at the AUTOSAR path below the root, or null. */
    public static IEntity getEntityByASPath(IEntity root, String path) {
        if (root == null || path == null) {
            return null;
        }
        return Entities.find(root, stripPrefix(path));
    }

    /** The entity at the AUTOSAR path below the root if it is of the type, or null. */
    public static IEntity getEntityByASPath(IEntity root, String path, Class<?> type) {
        IEntity e = getEntityByASPath(root, path);
        return e != null && (type == null || type.isInstance(e)) ? e : null;
    }

    /** The entity an ECUC reference value (an AUTOSAR path) points to in the active model, or null. */
    public static IEntity getReferencedEntity(DCtxt reference) {
        TresosDB db = TresosDB.getActive();
        if (reference == null || db == null) {
            return null;
        }
        return getEntityByASPath(db.load(null), reference.ref.getValue());
    }

    private static String stripPrefix(String path) {
        String p = path.trim();
        return p.startsWith(AS_PATH_PREFIX) ? p.substring(AS_PATH_PREFIX.length()) : p;
    }
}
