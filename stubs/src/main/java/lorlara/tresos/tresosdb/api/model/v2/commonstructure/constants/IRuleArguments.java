// Stand-in for the host's AUTOSAR model database: RuleArguments (the arguments of a value rule).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;

public interface IRuleArguments extends IEntity {

    List<Numerical> getVfs();

    List<Numerical> getVs();

    List<String> getVts();
}
