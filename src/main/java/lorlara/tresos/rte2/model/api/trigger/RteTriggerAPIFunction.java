package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.APIDefinedByType;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Rte_Trigger function that triggers an external trigger point plus all
 * connected intra-partition receiver functions.
 * 
 */
public class RteTriggerAPIFunction extends AbstractExplicitPortAPIFunction implements IDirectCallable {

  /**
   * The port trigger this API fires; it is linked back to this function in the constructor.
   */
  private final SwcExternalPTrigger m_providedTrigger;
  /**
   * Set by getInternalArguments and read when the body is generated, so the arguments must be
   * built first.
   */
  private XfrmErrorVariable m_transformerError = null;

  public RteTriggerAPIFunction(AtomicSoftwareComponentInstance swci, String name, SwcExternalPTrigger providedTrigger) {
    super(swci, name);
    m_providedTrigger = providedTrigger;
    m_providedTrigger.setTriggerAPI(this);
  }

  /**
   * Does nothing. Trigger APIs require no OsObjects.
   */
  @Override
  public void allocateOsObjects() {
    // do nothing
  }

  /**
   * @see lorlara.tresos.rte2.model.api.IDirectCallable#getDirectCalledExecutables()
   */
  @SuppressWarnings("unchecked")
  @Override
  public Set<RunnableInstance> getDirectCalledExecutables() {
    return (Set<RunnableInstance>) AbstractPTrigger.getDirectCalledExecutables(m_providedTrigger);
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getElidedMapping(boolean,
   * Arguments)
   */
  @Override
  protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
    ICValue mapping = null;
    // Null when not elided or for the pointer-to-array variant, in the same way as the internal
    // trigger API.
    if (!isElided() || usePtr2ArrayType) {
      mapping = null;
    } else {
      mapping = generateTraceHookCall(getTraceHookStart(), null); // generate TRACE_START hook
      final Set<DirectCallEventMapping> directCallHandlers = 
          m_providedTrigger.getConnectedIntraPartitionRequireTriggers().stream()
        .flatMap(rTrigger -> rTrigger.getDirectCalledEventMappings().stream())
        .collect(Collectors.toCollection(LinkedHashSet::new));
      for (final DirectCallEventMapping handler : directCallHandlers) {
        if (handler.getActivationReason() != null) {
          mapping = mapping.comma(
              handler.getExecutableInstance().getFunctionPrototype()
              .call(handler.getActivationReason().getValue()));
        } else {
          mapping = mapping.comma(handler.getExecutableInstance().getFunctionPrototype().call());
        }
      }
      mapping = mapping.comma(generateTraceHookCall(getTraceHookReturn(), null)); // generate TRACE_RETURN hook
      // A non-void API yields RTE_E_OK as the last value of the comma expression.
      if (VoidImplementationDataType.VOID != getReturnType()) {
        mapping = mapping.comma(IRteErrorCodes.RTE_E_OK);
      }
    }
    return mapping;
  }

  /**
   * True if the trigger entity can be elided and no instructions will be generated
   * at all for this function.
   * @see lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction#isElided()
   */
  @Override
  protected boolean isElided() {
    return super.isElided() && m_providedTrigger.canBeElided();
  }

  /**
   * Returns the fixed APIName "Trigger".
   * @see lorlara.tresos.rte2.model.api.IAPIFunction#getAPIName()
   */
  @Override
  public String getAPIName() {
    return "Trigger";
  }

  /**
   * Function body containing the forced unconnected definition and the generated
   * trigger invocation.
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#generateCFunctionImplementation()
   */
  @Override
  protected void generateCFunctionImplementation() {
    // The transformer error argument is assigned before the unconnected check, so both branches of
    // the body get it.
    XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);

    if (isForceUnconnected()) {
      function.comment("Unconnected");
      
      // Only the queued software implementation policy returns RTE_E_UNCONNECTED; otherwise the
      // unconnected body returns nothing explicitly.
      if (m_providedTrigger.isQueuedSwImplPolicy()) {
        function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
      }
    } else {
      m_providedTrigger.generateTrigger(m_transformerError);
    }
  }

  /**
   * Returns the function arguments
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getInternalArguments
   */
  @Override
  public Arguments getInternalArguments() {
    final Arguments arguments = new Arguments();
    // Adds the transformer error argument when the port needs one and keeps it for generating the
    // body.
    m_transformerError = XfrmUtils.addTransformerErrorArgument(arguments, getPortInstance());
    return arguments;
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getDetServiceId()
   */
  @Override
  public int getDetServiceId() {
    return 0x2d;
  }

  /**
   * Returns the return type of the provided trigger.
   * @return Return type for the Rte_Trigger API function
   * @see lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction#getReturnType()
   */
  @Override
  protected AbstractImplementationDataType getReturnType() {
    return m_providedTrigger.getReturnType();
  }

  /**
   * Returns the return type.
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getReturnType(boolean)
   */
  @Override
  protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
    return getReturnType();
  }

  /**
   * {@inheritDoc}
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getVariableOperationName
   */
  @Override
  public String getVariableOperationName() {
    return m_providedTrigger.getName();
  }

  /**
   * Returns Port in which the trigger of this function is defined.
   * @return Port in which the trigger of this function is defined.
   */
  @Override
  protected AbstractSwcPortInstance getPortInstance() {
    return m_providedTrigger.getPortInstance();
  }

  /**
   * Returns the type of the API. Application if the function is elided and calls
   * executables directly, otherwise the type of the super class.
   * @return ApiDefinedByType in which the API is defined
   */
  @Override
  public APIDefinedByType getDefinedBy() {
    final APIDefinedByType definedBy;
    // An elided trigger that calls no executables keeps the base class value.
    if (isElided() && !getDirectCalledExecutables().isEmpty()) {
      definedBy = APIDefinedByType.APPLICATION;
    } else {
      definedBy = super.getDefinedBy();
    }
    return definedBy;
  }
}
