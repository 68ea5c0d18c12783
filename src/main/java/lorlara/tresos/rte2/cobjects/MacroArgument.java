/*
 * An argument whose call returns the passed value unchanged instead of building a new expression
 * from it.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

public class MacroArgument extends Argument {
  public MacroArgument(final AbstractImplementationDataType dataType,
      final String name,
      final ArgumentDirectionType direction) {
    super(dataType, name, direction);
  }

  @Override
  public ICValue call(final ICValue value) {
    return value; // do nothing
  }
}
