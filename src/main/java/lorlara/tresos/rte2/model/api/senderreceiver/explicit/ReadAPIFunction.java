/*
 * Produces the C code for an explicit sender-receiver "Read" call on one receiving data element of
 * a component instance, or an inline expression that replaces the call. isElided allows the inline
 * form only when no locking, timeout, transformer, invalidation or OS-resource handling is needed;
 * getElidedMapping then builds it, and generateCFunctionImplementation emits a full function body
 * otherwise. Both paths pick the data source in a similar order: plugin-managed buffer handling,
 * parameter connection, direct data handle, then a generic read request. Unconnected elements
 * yield the init value, if any, and RTE_E_UNCONNECTED.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.types.RteReceiveReadRequest;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ReadAPIFunction extends AbstractReadAPIFunction {

  public ReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
    super(swci, name, rvdi);
  }

  @Override
  protected boolean isElided() {
    RVariableDataInstance de = getVariableDataInstance();
    // The base class must allow elision first, so this override can only narrow the cases that are
    // inlined.
    if (!super.isElided())
      return false;
    // Update flags, never-received handling, signal groups read directly from COM and arrays
    // without a RIPS container each need real function code, so any one of them stops elision.
    if (de.isEnableUpdate() || de.isHandleNeverReceived()
        || de.isDirectlyReadFromCom() && de.getIntraPartitionReceiveSignalGroupMappings().size() > 0
        || (de.getImplementationDataType().isArrayType() && de.getRipsContainer() == null))
      return false;
    // These checks apply only to a connected element that is not forced unconnected and not
    // plugin-managed; each rejects a feature that needs code an inline expression cannot hold,
    // such as a KEEP invalidation policy, a timeout, a transformer chain or a channel needing a
    // lock on this partition's core.
    if (!isForceUnconnected() && de.isConnected() && !de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
      if (HandleInvalidEnum.KEEP.equals(de.getInvalidationPolicy()))
        return false;
      if (de.isCommunicationTimeout())
        return false;
      if (de.getInvSRXfrmChainFunc() != null)
        return false;
      if (de.getImplementationDataType().isStructOrUnionType() && de.isDirectlyReadFromCom())
        return false;
      if (de.getMappedIPChannel() != null && de.getMappedIPChannel().isSmcChannel()
          && de.getMappedIPChannel().isAnyLockRequired(getPartition().getCoreId(), false))
        return false;
      ReceiveBufferInstance rb = de.getReceiveBuffer();
      // A receive buffer stays inlinable only when it uses NODATACONSISTENCY, because any other
      // mechanism needs protected access.
      if (rb != null && !DataConsistencyMechanismType.NODATACONSISTENCY.equals(rb.getDataConsistencyMechanism()))
        return false;
      CVariable nvRamBlockElement = de.getNvRamBlockElement();
      // An NvRAM block element must be of an atomically accessible type and have no texttable
      // mapping to be read by one plain assignment.
      if (nvRamBlockElement != null) {
        if (!nvRamBlockElement.getDataType().isAtomicAccess())
          return false;
        if (de.getDataPrototypeTexttableMapping() != null)
          return false;
      }
    }
    // This runs whatever the connection state is: a receive signal or signal group with an OS
    // resource needs protection, so it blocks elision.
    for (ReceiveSignal s : de.getIntraPartitionReceiveSignals()) {
      if (s.getOsResource() != null)
        return false;
    }
    // Several mappings can name the same group; the LinkedHashSet checks each group once, in
    // mapping order.
    Set<ReceiveSignalGroup> signalGroups = de.getIntraPartitionReceiveSignalGroupMappings().stream()
        .map(gm -> gm.getSignalGroup()).collect(Collectors.toCollection(LinkedHashSet::new));
    for (ReceiveSignalGroup sg : signalGroups) {
      if (sg.getOsResource() != null)
        return false;
    }
    return true;
  }

  @Override
  public void allocateOsObjects() {
  }

  @Override
  public String getAPIName() {
    return "Read";
  }

  @Override
  protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
    // Null means no inline mapping, either because the call is not elided or because the
    // pointer-to-array form was requested.
    if (!isElided() || usePtr2ArrayType)
      return null;
    // The macro arguments must contain an entry named "data"; its variable is the assignment
    // target in every branch below.
    CVariable data = macroArguments.get("data").getCVariable();
    RVariableDataInstance de = getVariableDataInstance();
    if (de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
      return RIPSApi.callRteRipsRead(de, data, ImplementationDataTypes.getInstance().getStdReturnType());
    } else {
      if (de.isDirectlyReadFromCom()) {
        // Only the first intra-partition receive signal is used; iterator().next() throws if the
        // set is empty.
        ReceiveSignal signal = de.getIntraPartitionReceiveSignals().iterator().next();
        return signal.generateCall(data);
      } else if (de.getMappedIPChannel() != null) {
        return de.getMappedIPChannel().generateIPReceiveRead(this, data);
      } else {
        // we find a suitable mapping
        ICValue initValue = de.getActualInitValue(false);
        ReceiveBufferInstance receiveBuffer = de.getReceiveBuffer();
        DataHandleVariable dhv = getDirectDataHandleBufferAccess();
        CVariable nvRamBlockElement = de.getNvRamBlockElement();
        ICValue assignValue;
        // The source is picked in this order: parameter connection, receive buffer, direct data
        // handle, NvRAM element, then the init value for non-complex types. For example, an
        // unconnected scalar with init value 5 and none of the others gives an assignment of 5 to
        // data, followed by RTE_E_UNCONNECTED.
        if (de.hasParameterConnection()) {
          assignValue = data.assignValue(
              de.getConnectedParameterDataInstance().getActualParameterBufferVariable(usePtr2ArrayType, false));
        } else if (receiveBuffer != null) {
          assignValue = data.assignValue(receiveBuffer.getVariable());
        } else if (dhv != null) {
          assignValue = data.assignValue(dhv.getValue());
        } else if (nvRamBlockElement != null) {
          assignValue = data.assignValue(nvRamBlockElement);
        } else if (!de.getImplementationDataType().isComplexType() && initValue != null) {
          assignValue = data.assignValue(initValue);
        } else {
          // With nothing to assign, a zero cast to void still gives the comma expression a valid
          // left operand.
          assignValue = CPrimitiveValue.signedValue(0L).castTo(VoidImplementationDataType.VOID);
        }
        Assert.assertNotNull("assignValue", assignValue);
        // The status part of the comma expression depends only on whether the element is
        // connected.
        if (!de.isConnected()) {
          return assignValue.comma(IRteErrorCodes.RTE_E_UNCONNECTED);
        } else {
          return assignValue.comma(IRteErrorCodes.RTE_E_OK);
        }
      }
    }
  }

  @Override
  protected void generateCFunctionImplementation() {
    RVariableDataInstance de = getVariableDataInstance();
    Argument argument = getInternalArguments().get("data");
    // The transformer error argument assignment is emitted before either branch, so it is present
    // in every generated body.
    XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
    boolean explicitSenderReceiverBufferHandlingManagedByRipsPlugin = de
        .isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin();
    // A plugin-managed element takes this branch even when unconnected; only forcing it
    // unconnected sends it to the init-value branch.
    if (!isForceUnconnected() && (de.isConnected() || explicitSenderReceiverBufferHandlingManagedByRipsPlugin)) {
      if (explicitSenderReceiverBufferHandlingManagedByRipsPlugin) {
        function.appendsn(getStatusVariable().assignValue(
            RIPSApi.callRteRipsRead(de, argument.getCVariable(), getStatusVariable().getDataType())));
      } else {
        if (de.hasParameterConnection()) {
          function.appendsn(argument.getCVariable()
              .assignValue(de.getConnectedParameterDataInstance().getActualParameterBufferVariable(false, false)));
        } else if (getDirectDataHandleBufferAccess() != null) {
          function.appendsn(argument.getCVariable().assignValue(getDirectDataHandleBufferAccess().getValue()));
        } else {
          // The generic read request writes into the status variable, and its locking depends on
          // isNoInterruptLockingRequired.
          RteReceiveReadRequest request = new RteReceiveReadRequest(de, argument.getCVariable(), getStatusVariable(),
              isNoInterruptLockingRequired(), null);
          function
              .appendsn(generateRead(this, function, Collections.singleton(request), m_transformerError, false, null));
        }
      }
      // With a serialized provider, serializer errors are ranked against the read status, with
      // RTE_E_MAX_AGE_EXCEEDED and the element's higher-priority code passed in.
      if (de.hasSerializedProvider()) {
        XfrmUtils.generateSerializerErrorPrioritization(null, function, XfrmUtils.getErrorVariable(function),
            getStatusVariable(), null, null, IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED,
            de.getXfrmHigherPriorityErrorCode());
      }
      function.setReturn(getStatusVariable());
    } else {
      // A complex init value is copied through a read request with no status variable, and a
      // scalar one is assigned directly. Without an init value, the argument is only marked
      // unused.
      ICValue actualInitValue = de.getActualInitValue(false);
      if (actualInitValue != null) {
        if (de.getImplementationDataType().isComplexType()) {
          RteReceiveReadRequest request = new RteReceiveReadRequest(de, argument.getCVariable(), null,
              isNoInterruptLockingRequired(), null);
          function.appendsn(generateRead(this, function, Collections.singleton(request), m_transformerError, false, null));
        } else {
          function.appendsn(argument.getCVariable().assignValue(actualInitValue));
        }
      } else {
        function.addUnusedArgument(argument.getRawCVariable());
      }
      function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
    }
  }

  @Override
  public int getDetServiceId() {
    // A fixed service id for this API; Receive uses 27 and Send 19.
    return 25;
  }
}
