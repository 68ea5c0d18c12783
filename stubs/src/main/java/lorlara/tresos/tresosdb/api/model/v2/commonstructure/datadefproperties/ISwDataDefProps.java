// Stand-in for the host's AUTOSAR model database: SwDataDefProps (the data definition properties of data types and data prototypes).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IDataConstr;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

public interface ISwDataDefProps extends IEntity {

    ISwBaseType getBaseType();

    void setBaseType(ISwBaseType baseType);

    IImplementationDataType getImplementationDataType();

    void setImplementationDataType(IImplementationDataType implementationDataType);

    ISwAddrMethod getSwAddrMethod();

    void setSwAddrMethod(ISwAddrMethod swAddrMethod);

    SwCalibrationAccessEnum getSwCalibrationAccess();

    SwImplPolicyEnum getSwImplPolicy();

    void setSwImplPolicy(SwImplPolicyEnum swImplPolicy);

    String getSwAlignment();

    void setSwAlignment(String swAlignment);

    ISwPointerTargetProps getSwPointerTargetProps();

    String getAdditionalNativeTypeQualifier();

    IDataConstr getDataConstr();

    ICompuMethod getCompuMethod();

    IValueSpecification getInvalidValue();

    IUnit getUnit();
}
