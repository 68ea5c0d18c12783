// Stand-in for the host's AUTOSAR model database: BswCalledEntity (a BSW entity called by another module).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswCalledEntity extends IBswModuleEntity {
}
