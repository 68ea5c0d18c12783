/*
 * Generates the explicit DRead API for a receiver variable data instance, which returns the read
 * value itself rather than a status. isElided decides whether callers can read the data directly
 * instead of calling a function, and getElidedMapping picks the C value they read in that case.
 * generateCFunctionImplementation builds the real function body otherwise. Both paths prefer the
 * direct data handle buffer that applyReadFromDataHandleVariableIfPossible may set, so that call
 * has to happen before mapping or generation for it to take effect.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.types.RteReceiveReadRequest;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Collections;

/**
 * For receivers - Implements Explicit DRead API
 */
public class DReadAPIFunction extends AbstractReadAPIFunction {
  /**
   * Constructor to initialize this function.
   * 
   * @param swci The AtomicSoftwareComponentInstance.
   * @param name The name of the API.
   * @param rvdi The communication dataInstance.
   */
  public DReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
    super(swci, name, rvdi);
  }

  /**
   * The read API is elided only if there are no inter partition writers
   * and the data can be accessed directly.
   */
  @Override
  protected boolean isElided() {
    RVariableDataInstance de = getVariableDataInstance();

    // Every extra condition must hold on top of the base class's decision: no inter-partition
    // writers, no direct read from Com and no update flag. If any one fails, the API is never
    // elided.
    boolean elide = super.isElided() && de.getConnectedInterPartitionVariableDataInstances().isEmpty() && !de.isDirectlyReadFromCom() && !de.isEnableUpdate();
    if (!elide) {
      return false;
    }

    // Only connected, not force-unconnected readers need the buffer checks below. An unconnected
    // reader is always elided, because it only yields the init value.
    if (!isForceUnconnected() && de.isConnected()) {
      ReceiveBufferInstance rb = de.getReceiveBuffer();
      // A receive buffer protected by any mechanism other than NODATACONSISTENCY needs a real
      // function body to apply that mechanism, so it blocks elision.
      if (rb != null && !DataConsistencyMechanismType.NODATACONSISTENCY.equals(rb.getDataConsistencyMechanism())) {
        return false;
      }

      CVariable nvRamBlockElement = de.getNvRamBlockElement();
      if (nvRamBlockElement != null) {
        // An NvRam block element is read directly only if its type allows atomic access and there
        // is no texttable mapping for the data prototype.
        if (!nvRamBlockElement.getDataType().isAtomicAccess()) {
          return false;
        }
        if (de.getDataPrototypeTexttableMapping() != null) {
          return false;
        }
      }
    }

    return true;
  }

  @Override
  public void allocateOsObjects() {
    /* Nothing to allocate. */
  }

  @Override
  public String getAPIName() {
    return "DRead";
  }

  @Override
  public Arguments getInternalArguments() {
    return new Arguments();
  }

  @Override
  protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
    ICValue value = null;
    // Pointer-to-array requests and non-elided APIs both get null, meaning there is no direct
    // mapping.
    if (isElided() && !usePtr2ArrayType) {
      RVariableDataInstance de = getVariableDataInstance();
      DataHandleVariable dataHandleVariable = getDirectDataHandleBufferAccess();
      ReceiveBufferInstance receiveBuffer = de.getReceiveBuffer();
      CVariable nvRamBlockElement = de.getNvRamBlockElement();
      // The sources are tried in a fixed priority: data handle variable, parameter connection,
      // receive buffer, NvRam block element, then the init value. For example, an instance with
      // both a receive buffer and an NvRam element maps to the receive buffer.
      if (dataHandleVariable != null) {
        value = dataHandleVariable.getValue();
      } else if (de.hasParameterConnection()) {
        value = de.getConnectedParameterDataInstance().getActualParameterBufferVariable(usePtr2ArrayType, false);
      } else if ((receiveBuffer != null)) {
        value = receiveBuffer.getVariable();
      } else if (nvRamBlockElement != null) {
        value = nvRamBlockElement;
      } else {
        value = de.getActualInitValue(true);
      }
    }
    return value;
  }

  /**
   * Gets the return type of this API.
   * 
   * @return Returns the return type.
   */
  @Override
  protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayBaseType) {
    // Unlike the base class's standard return type, DRead returns a value of the data's own
    // implementation type.
    return getVariableDataInstance().getImplementationDataType();
  }

  /**
   * Generates the C implementation.
   * The function returns the read data, or the init value if the data prototype is unconnected.
   */
  @Override
  protected void generateCFunctionImplementation() {
    RVariableDataInstance de = getVariableDataInstance();
    // This local holds the value the generated function returns on every path.
    CVariable data = function.addLocalVariable(de.getDataTypes(), "data", null);

    boolean explicitSenderReceiverBufferHandlingManagedByRipsPlugin = de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin();

    // A force-unconnected API always takes the init-value branch, even if the instance is
    // connected. Otherwise the Rips plugin takes precedence, then a parameter connection, then a
    // direct data handle buffer, and only then the generic read request.
    if (!isForceUnconnected() && (de.isConnected() || explicitSenderReceiverBufferHandlingManagedByRipsPlugin)) {
      if (explicitSenderReceiverBufferHandlingManagedByRipsPlugin) {
        function.appendsn(RIPSApi.callRteRipsRead(de, data, ImplementationDataTypes.getInstance().getStdReturnType()));
      } else if (de.hasParameterConnection()) {
        function.appendsn(data.assignValue(de.getConnectedParameterDataInstance().getActualParameterBufferVariable(false, false)));
      } else if (getDirectDataHandleBufferAccess() != null) {
        function.appendsn(data.assignValue(getDirectDataHandleBufferAccess().getValue()));
      } else {
        // The generic path reads through a single request targeting the local "data".
        RteReceiveReadRequest request = new RteReceiveReadRequest(de, data, null, isNoInterruptLockingRequired(), null);
        function.appendsn(generateRead(this, function, Collections.singleton(request), m_transformerError, false, null));
      }
    } else {
      // An unconnected reader returns the init value, the same value the elided mapping falls back
      // to.
      function.appendsn(data.assignValue(de.getActualInitValue(true)));
    }
    function.setReturn(data);
  }

  @Override
  public int getDetServiceId() {
    return 0x1A;
  }
}
