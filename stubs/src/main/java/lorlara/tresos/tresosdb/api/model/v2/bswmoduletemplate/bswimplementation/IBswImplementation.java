// Stand-in for the host's AUTOSAR model database: BswImplementation (the implementation of a BSW module).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;

public interface IBswImplementation extends IImplementation {

    IBswInternalBehavior getBehavior();

    void setBehavior(IBswInternalBehavior behavior);

    String getVendorApiInfix();

    void setArReleaseVersion(String arReleaseVersion);
}
