/*
 * Supplies a single shared void primitive implementation data type. Its type definition is just
 * its name, and its variables get an empty name. Its zero value, type reference and transformed
 * value specification are all null, so callers must handle null from those methods.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

import java.util.EnumSet;

/**
 * Implements a <tt>void</tt> <i>primitive</i> implementation data type.
 */
public final class VoidImplementationDataType extends PrimitiveImplementationDataType {
  public static final VoidImplementationDataType VOID = new VoidImplementationDataType();

  /**
   * Creates a new <tt>VoidImplementationDataType</tt> with default values.
   */
  private VoidImplementationDataType() {
    // The name "void" passed here is what generateTypeDefinition later returns.
    super("void", false, true, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType#generateTypeDefinition(
   * )
   */
  @Override
  public String generateTypeDefinition() {
    return getName();
  }

  @Override
  public CPrimitiveValue getZeroInitializationValue() {
    return null;
  }

  @Override
  public PrimitiveImplementationDataType createTypeReference(IImplementationDataType typeRef) {
    return null;
  }

  @Override
  public CPrimitiveVariable createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
    // The requested name and options are ignored; only the scope is passed through, and the
    // variable gets an empty name.
    return new CPrimitiveVariable(this, "", null, null, scope);
  }

  @Override
  public CPrimitiveValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status) {
    // Every value specification yields null, whatever the status.
    return null;
  }
}
