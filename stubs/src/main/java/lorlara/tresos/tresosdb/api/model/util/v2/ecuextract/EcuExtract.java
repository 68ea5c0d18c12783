// Stand-in for the host's AUTOSAR model database: the ECU extract (the System of one ECU) in a model.
package lorlara.tresos.tresosdb.api.model.util.v2.ecuextract;

import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;
import lorlara.tresos.tresosdb.internal.Entities;

public class EcuExtract {

    private final ISystem m_system;

    /**
     * The extract of the ECU is the System named by the ECU id, or else the System whose
     * FIBEX elements include the ECU instance of that name.
     */
    public EcuExtract(IAUTOSAR autosarRoot, String ecuId) {
        ISystem found = null;
        for (IEntity e : DataModelAccess.getEntitiesByType(autosarRoot, ISystem.class)) {
            ISystem system = (ISystem) e;
            if (ecuId != null && ecuId.equals(system.getShortName())) {
                found = system;
                break;
            }
            if (found == null && hasFibexElement(system, ecuId)) {
                found = system;
            }
        }
        m_system = found;
    }

    private static boolean hasFibexElement(ISystem system, String name) {
        Object elements = Entities.property(system, "fibexElements");
        if (elements instanceof Iterable) {
            for (Object o : (Iterable<?>) elements) {
                if (o instanceof IEntity && name != null && DataModelAccess.getASPath((IEntity) o).endsWith("/" + name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The System of the ECU, or null when the id matches none. */
    public ISystem getSystem() {
        return m_system;
    }
}
