// Stand-in for the host's AUTOSAR model database: McDataInstance (a measurable or calibratable data instance).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IMcDataInstance extends IIdentifiable {

    void setFlatMapEntry(IFlatInstanceDescriptor flatMapEntry);

    void setSymbol(String symbol);

    void setArraySize(Long arraySize);

    void addSubElement(IMcDataInstance subElement);

    void setResultingProperties(ISwDataDefProps resultingProperties);
}
