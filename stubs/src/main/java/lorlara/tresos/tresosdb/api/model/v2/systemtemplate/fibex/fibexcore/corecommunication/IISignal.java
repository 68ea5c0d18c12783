// Stand-in for the host's AUTOSAR model database: ISignal (a signal as sent in a PDU).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.DataTypePolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IDataTransformation;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationISignalProps;

public interface IISignal extends IIdentifiable {

    ISystemSignal getSystemSignal();

    DataTypePolicyEnum getDataTypePolicy();

    ISwDataDefProps getNetworkRepresentationProps();

    IISignalProps getISignalProps();

    IDataTransformation getDataTransformation();

    List<ITransformationISignalProps> getTransformationISignalPropss();
}
