// Stand-in for the host's AUTOSAR model database: IndexedArrayElement (an array element given by its index).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;

public interface IIndexedArrayElement extends IEntity {

    IApplicationArrayElement getApplicationArrayElement();

    IImplementationDataTypeElement getImplementationArrayElement();

    long getIndex();
}
