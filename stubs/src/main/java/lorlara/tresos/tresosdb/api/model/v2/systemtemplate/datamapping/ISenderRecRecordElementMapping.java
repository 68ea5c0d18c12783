// Stand-in for the host's AUTOSAR model database: SenderRecRecordElementMapping (one record element mapped to a signal).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

public interface ISenderRecRecordElementMapping extends IEntity {

    IApplicationRecordElement getApplicationRecordElement();

    IImplementationDataTypeElement getImplementationRecordElement();

    ISenderRecCompositeTypeMapping getComplexTypeMapping();

    ISystemSignal getSystemSignal();
}
