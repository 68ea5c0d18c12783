// Stand-in for the host's AUTOSAR model database: the base of every model entity.
package lorlara.tresos.tresosdb.api.model;

public interface IEntity {

    ITresosDBFactory dbGetFactory();

    TresosDB dbGetTresosDB();

    /** Whether this entity is of the given model type. */
    boolean instanceOf(Class<?> type);
}
