// Stand-in for the host's AUTOSAR model database: McSupportData (the measurement and calibration support data of an implementation).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IMcSupportData extends IEntity {

    void addMcParameterInstance(IMcDataInstance mcParameterInstance);

    void addMcVariableInstance(IMcDataInstance mcVariableInstance);
}
