// Stand-in for the host's AUTOSAR model database: BswSchedulableEntity (a BSW entity started by the BSW scheduler).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswSchedulableEntity extends IBswModuleEntity {
}
