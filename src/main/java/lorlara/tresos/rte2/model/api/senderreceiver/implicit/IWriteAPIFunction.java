/*
 * Builds the C expression for an implicit write of a provided data element, storing the "data"
 * argument into a data handle buffer. The constructor registers the API with its
 * PVariableDataInstance, and getMapping picks one of three write forms depending on the buffer and
 * wraps the result in trace hook calls when hooks exist. setDataHandleBuffer binds the buffer,
 * marks this API's partition as a writer, and passes the same buffer to the IWriteRef, IInvalidate
 * and IFeedback APIs of the same data instance that run in the same runnable, so they all share
 * one buffer.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

public class IWriteAPIFunction extends AbstractIWriteAPIFunction {

  public IWriteAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
    super(swci, name, pvdi);
    // Registering with the data instance lets the data instance list this API next to the
    // IWriteRef, IInvalidate and IFeedback APIs that setDataHandleBuffer walks.
    pvdi.addIWriteAPI(this);
  }

  @Override
  protected ICValue getMapping(boolean usePtr2ArrayType,
      Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
    // IWrite has no pointer-to-array form, so that variant yields null. IWriteRef, by contrast,
    // supports it for array types.
    if (usePtr2ArrayType)
      return null;

    DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(macroArguments);
    // The "data" argument is the single IN argument declared by getInternalArguments.
    CVariable data = macroArguments.get("data").getCVariable();

    ICValue result;
    // There are three forms. If the RIPS path applies and a RIPS IWrite call is required, the
    // write is a call. If the RIPS path applies without that call, the value is assigned through a
    // buffer reference. Otherwise the value is assigned directly to the local handle, and dirty
    // flags are set.
    if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
      if (isRipsIReadIWriteApiRequired(dataHandleVariable)) {
        result = RIPSApi.callRteRipsIWrite(getVariableDataInstance(), data, getRunnableName());
      } else {
        // The buffer reference is requested as a pointer to the handle's data type, followed to
        // reach its DataHandleVariable, and the data is assigned to that variable's value.
        result = ((DataHandleVariable) RIPSApi.callRteRipsIWBufferRef(getVariableDataInstance(), getRunnableName(),
            new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef()).getValue()
            .assignValue(data);
      }
    } else { // no cds optimization
      CVariable dataHandleValue = dataHandleVariable.getValue();
      ICValue assignedDataHandleVariable = dataHandleValue.assignValue(data);
      // setDirtyFlagsToTrue can return null, and then the result is the assignment alone.
      ICValue assignedDirtyFlags = setDirtyFlagsToTrue(macroArguments);

      // The comma operator keeps the assignment and the dirty flag update as one C expression,
      // evaluated in that order.
      result = assignedDirtyFlags == null ? assignedDataHandleVariable : assignedDataHandleVariable
          .comma(assignedDirtyFlags);
    }

    if (hasTraceHooks()) {
      ICVoid traceHookStart = generateTraceHookCall(getTraceHookStart(), data);
      ICVoid traceHookEnd = generateTraceHookCall(getTraceHookReturn(), data);
      // The nesting orders the evaluation as start hook, then the write, then the return hook, all
      // in one expression.
      return traceHookStart.comma(result.comma(traceHookEnd));
    }

    return result; // return value of macro is discarded
  }

  @Override
  protected AbstractImplementationDataType getReturnType() {
    return VoidImplementationDataType.VOID;
  }

  @Override
  public String getAPIName() {
    return "IWrite";
  }

  @Override
  public Arguments getInternalArguments() {
    Arguments arguments = new Arguments();
    // The argument is typed with the data instance's data types and is read back by name in
    // getMapping.
    arguments.add(new Argument(getVariableDataInstance().getDataTypes(), "data", ArgumentDirectionType.IN));
    return arguments;
  }

  @Override
  protected String getTraceHookPrefix() {
    // For example, component type "Swc", port "P" and operation name "De" give
    // "Rte_IWriteHook_Swc_P_De".
    return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getPortInstance().getName() + "_"
        + getVariableDataOperationName();
  }

  @Override
  public int getDetServiceId() {
    return 0x22;
  }

  @Override
  public DataHandleType.DataHandleTypeSpecs getDataHandleTypeReq() {
    PVariableDataInstance pvdi = getVariableDataInstance();
    if (pvdi.isStatusRequired()) {
      // When a status is required, a PR port gets DEX and any other port gets P_DES. Without a
      // status the spec is P_DE.
      return pvdi.getPortInstance().isPRPort() ? DataHandleType.DataHandleTypeSpecs.DEX
          : DataHandleType.DataHandleTypeSpecs.P_DES;
    } else {
      return DataHandleType.DataHandleTypeSpecs.P_DE;
    }
  }

  @Override
  public void setDataHandleBuffer(DataHandleVariable dataHandleVariable) {
    super.setDataHandleBuffer(dataHandleVariable);
    // The writer partition is recorded on the buffer itself, so the buffer knows which partition
    // writes it.
    dataHandleVariable.setWriterPartition(getPartition(), true, false);

    PVariableDataInstance pvdi = getVariableDataInstance();
    pvdi.addDataHandleVariable(dataHandleVariable);

    // set all other instances using the same buffer from the same runnable
    RunnableInstance runnable = getRunnable();
    for (IWriteRefAPIFunction iwriteRefAPI : pvdi.getIWriteRefAPIs())
      if (iwriteRefAPI.getRunnable() == runnable)
        iwriteRefAPI.setDataHandleBuffer(dataHandleVariable);

    for (IInvalidateAPIFunction iinvalidateAPI : pvdi.getIInvalidateAPIs())
      if (iinvalidateAPI.getRunnable() == runnable)
        iinvalidateAPI.setDataHandleBuffer(dataHandleVariable);

    for (IFeedbackAPIFunction ifeedbackAPI : pvdi.getIFeedbackAPIs())
      if (ifeedbackAPI.getRunnable() == runnable)
        ifeedbackAPI.setDataHandleBuffer(dataHandleVariable);
  }

}
