// Stand-in for the host's AUTOSAR model database: one in-memory model (an AUTOSAR root) loaded from ARXML files.
package lorlara.tresos.tresosdb.api.model;

import java.io.File;
import java.util.List;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.internal.ArxmlReader;
import lorlara.tresos.tresosdb.internal.ArxmlWriter;
import lorlara.tresos.tresosdb.internal.EntityHandler;

/**
 * The model is kept in memory only, so {@link #getDbFile()} is null and transactions need no
 * undo. The host's command line makes the database of the loaded project the active one, which
 * {@link DataModelAccess} answers from.
 */
public class TresosDB {

    private static TresosDB s_active;

    private final ITresosDBFactory m_factory;

    private IAUTOSAR m_root;

    private int m_transactionDepth;

    protected TresosDB(ITresosDBFactory factory) {
        m_factory = factory;
    }

    public static TresosDB newTresosDB(ITresosDBFactory factory) {
        return new TresosDB(factory);
    }

    /** The database of the project being worked on (set by the command line), or null. */
    public static TresosDB getActive() {
        return s_active;
    }

    public static void setActive(TresosDB db) {
        s_active = db;
    }

    public ITresosDBFactory getFactory() {
        return m_factory;
    }

    /** The root entity of the model; created empty on first use. */
    public synchronized IEntity load(Class<?> rootType) {
        if (m_root == null) {
            m_root = EntityHandler.create(IAUTOSAR.class, this);
        }
        return m_root;
    }

    /** Reads ARXML files into this model; problems go to the status. */
    public void load(File[] files, APIOperationStatus status) {
        ArxmlReader reader = new ArxmlReader((IAUTOSAR) load(IAUTOSAR.class), status);
        for (File f : files) {
            reader.read(f);
        }
        reader.resolveReferences();
    }

    /** The file backing the database: none, the model lives in memory. */
    public File getDbFile() {
        return null;
    }

    /** Writes the whole model below the root to the file as ARXML. */
    public void save(File file, IEntity root) {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        new ArxmlWriter(status).write(file, root, null);
        if (!status.isOk()) {
            throw new IllegalStateException(status.toString());
        }
    }

    /**
     * Writes the entities at the given AUTOSAR paths (with their packages) as ARXML; all of the model
     * when paths is null or empty.
     */
    public void export(File file, List<String> paths, APIOperationStatus status) {
        new ArxmlWriter(status).write(file, load(IAUTOSAR.class), paths == null || paths.isEmpty() ? null : paths);
    }

    public void beginTransaction() {
        m_transactionDepth++;
    }

    public void commitTransaction() {
        if (m_transactionDepth > 0) {
            m_transactionDepth--;
        }
    }
}
