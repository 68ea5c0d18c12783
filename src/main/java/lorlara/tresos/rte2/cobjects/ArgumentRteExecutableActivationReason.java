/*
 * An "in" argument named activation of the given data type, with no const pointer and no
 * application data type, and never reported as an RTE instance.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

public class ArgumentRteExecutableActivationReason extends Argument {

    public ArgumentRteExecutableActivationReason(AbstractImplementationDataType dataType) {
        super(dataType, "activation", ArgumentDirectionType.IN);
    }

    @Override
    public boolean isRteInstance() {
        return false;
    }
}
