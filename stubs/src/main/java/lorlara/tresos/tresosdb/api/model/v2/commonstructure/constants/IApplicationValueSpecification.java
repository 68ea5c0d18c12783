// Stand-in for the host's AUTOSAR model database: ApplicationValueSpecification (a value in physical units of an application data type).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.ISwValueCont;

public interface IApplicationValueSpecification extends IValueSpecification {

    String getCategory();

    ISwValueCont getSwValueCont();
}
