/*
 * Builds the C expression for IWriteRef, which yields a pointer into the data handle buffer so
 * that the runnable writes the element in place. The constructor registers the API with its
 * PVariableDataInstance, which is how IWriteAPIFunction.setDataHandleBuffer finds it and hands
 * over the buffer shared within the runnable. getMapping and getReturnType agree on the pointer
 * type, which points to the element type for arrays and to the data type otherwise.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

public class IWriteRefAPIFunction extends AbstractIWriteAPIFunction {

  public IWriteRefAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
    super(swci, name, pvdi);
    pvdi.addIWriteRefAPI(this);
  }

  @Override
  protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments,
      CFunctionPrototype<ICValue> targetFunction) {
    AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();
    // The pointer-to-array form is offered only when the data type is an array. For any other type
    // it yields null.
    if (usePtr2ArrayType && !(targetType instanceof ArrayImplementationDataType))
      return null;
    DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(macroArguments);
    if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
      // On the RIPS path, the result is the address of the value reached through the buffer
      // reference, and no dirty flags are set on this path.
      ICValue result = ((DataHandleVariable) RIPSApi.callRteRipsIWBufferRef(getVariableDataInstance(),
          getRunnableName(), new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef())
          .getValue().getAddress();
      return result;
    } else {
      CVariable dataHandleValue = dataHandleVariable.getValue();
      ICAddress dataHandleValueAddress = dataHandleValue.getAddress(usePtr2ArrayType);
      ICValue assignedDirtyFlags = setDirtyFlagsToTrue(macroArguments);
      // The address is cast to a pointer to the array base type in the normal form, and to a
      // pointer to the data type itself in the pointer-to-array form. For example, an array of
      // four uint8 gives a pointer to uint8 in the normal form and a pointer to the array type in
      // the pointer-to-array form.
      ICAddress mapping = dataHandleValueAddress.castTo(new PointerImplementationDataType(
          !usePtr2ArrayType && targetType instanceof ArrayImplementationDataType ? ((ArrayImplementationDataType) targetType)
              .getBaseType() : targetType, false));

      // The dirty flags come first in the comma expression, so the whole expression evaluates to
      // the address.
      return assignedDirtyFlags == null ? mapping : assignedDirtyFlags.comma(mapping);
    }
  }

  @Override
  protected AbstractImplementationDataType getReturnType() {
    AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();

    // The return type repeats the normal-form cast in getMapping, so arrays return a pointer to
    // their base type.
    return new PointerImplementationDataType(
        targetType instanceof ArrayImplementationDataType ? ((ArrayImplementationDataType) targetType).getBaseType()
            : targetType, false);
  }

  @Override
  public String getAPIName() {
    return "IWriteRef";
  }

  @Override
  protected String getTraceHookPrefix() {
    // No trace hook prefix is defined for IWriteRef.
    return null;
  }

  @Override
  public int getDetServiceId() {
    return 0x32;
  }
}
