/*
 * An argument whose name and direction the caller supplies and whose pointer variable, if it gets
 * one, is declared const; isRteInstance reports true.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

public class ArgumentRteInstance extends Argument {

    public ArgumentRteInstance(AbstractImplementationDataType dataType, String rteInstanceName, ArgumentDirectionType direction) {
        super(dataType, true, rteInstanceName, direction);
    }

    @Override
    public boolean isRteInstance() {
        return true;
    }
}
