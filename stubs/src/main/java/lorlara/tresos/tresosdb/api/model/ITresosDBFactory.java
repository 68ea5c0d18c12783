// Stand-in for the host's AUTOSAR model database: the factory creating model entities.
package lorlara.tresos.tresosdb.api.model;

public interface ITresosDBFactory {

    <T> T create(Class<T> type);

    <T> T create(Class<T> type, String shortName);

    Class<? extends IEntity> getRootEntityType();
}
