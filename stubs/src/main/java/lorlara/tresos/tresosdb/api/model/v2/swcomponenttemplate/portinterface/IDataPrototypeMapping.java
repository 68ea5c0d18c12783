// Stand-in for the host's AUTOSAR model database: AUTOSAR DataPrototypeMapping (maps a data prototype of one interface to one of another).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IDataTransformation;

public interface IDataPrototypeMapping extends IEntity {

    IAutosarDataPrototype getFirstDataPrototype();

    IAutosarDataPrototype getSecondDataPrototype();

    IDataTransformation getFirstToSecondDataTransformation();

    Set<? extends ISubElementMapping> getSubElementMappings();

    Set<? extends ITextTableMapping> getTextTableMappings();
}
