// Stand-in for the host's AUTOSAR model database: AUTOSAR ArVariableInImplementationDataInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IImplementationDataTypeSubElementRef;

public interface IArVariableInImplementationDataInstanceRef extends IEntity {

    IPortPrototype getPortPrototype();

    IVariableDataPrototype getRootVariableDataPrototype();

    List<IImplementationDataTypeElement> getContextDataPrototypes();

    IImplementationDataTypeElement getTargetDataPrototype();

    /** The sub-element reference containing this instance ref (the parent), or null. */
    IImplementationDataTypeSubElementRef getImplementationDataTypeSubElementRef();
}
