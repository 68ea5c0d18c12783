// Stand-in for the host's AUTOSAR model database: BswInterruptEntity (a BSW entity run by an interrupt).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswInterruptEntity extends IBswModuleEntity {
}
