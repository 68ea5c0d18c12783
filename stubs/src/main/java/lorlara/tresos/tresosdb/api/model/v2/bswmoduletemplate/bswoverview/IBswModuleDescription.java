// Stand-in for the host's AUTOSAR model database: BswModuleDescription (the description of a BSW module).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface IBswModuleDescription extends IIdentifiable {

    Long getModuleId();

    void setModuleId(Long moduleId);

    void addInternalBehavior(IBswInternalBehavior internalBehavior);

    void addProvidedEntry(IBswModuleEntry entry);

    void addOutgoingCallback(IBswModuleEntry entry);

    Map<String, ? extends IVariableDataPrototype> getProvidedDatas();

    Map<String, ? extends IVariableDataPrototype> getRequiredDatas();

    Map<String, ? extends IModeDeclarationGroupPrototype> getProvidedModeGroups();

    Map<String, ? extends IModeDeclarationGroupPrototype> getRequiredModeGroups();

    Map<String, ? extends ITrigger> getReleasedTriggers();

    Map<String, ? extends ITrigger> getRequiredTriggers();

    /** The PROVIDED-CLIENT-SERVER-ENTRYS, keyed by short name. */
    Map<String, ? extends IBswModuleClientServerEntry> getProvidedClientServerEntryMap();

    /** The REQUIRED-CLIENT-SERVER-ENTRYS, keyed by short name. */
    Map<String, ? extends IBswModuleClientServerEntry> getRequiredClientServerEntryMap();
}
