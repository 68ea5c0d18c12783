// Stand-in for the host's AUTOSAR model database: AUTOSAR NvBlockDescriptor.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.INvBlockNeeds;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ITimingEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedPortAssignment;

public interface INvBlockDescriptor extends IIdentifiable {

    IVariableDataPrototype getRamBlock();

    IParameterDataPrototype getRomBlock();

    INvBlockNeeds getNvBlockNeeds();

    boolean getSupportDirtyFlag();

    ITimingEvent getTimingEvent();

    Set<? extends IRoleBasedPortAssignment> getClientServerPorts();

    Set<? extends INvBlockDataMapping> getNvBlockDataMappings();
}
