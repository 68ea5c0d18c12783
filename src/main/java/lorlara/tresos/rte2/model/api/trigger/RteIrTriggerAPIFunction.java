/*
 * Builds the Rte_IrTrigger API function for a trigger point inside one software component. The
 * function name, section entry name and trace hook prefix are all made from the runnable's short
 * name and the trigger name, plus the component type or instance name. The constructor hands this
 * API to the trigger, and the trigger then emits the function body. With multiple instantiation,
 * allocateSectionEntry must run before allocateSectionEntryInit, because the second reads
 * m_cdsEntry, which the first sets. Callers then go through a function pointer in the instance
 * handle. When elided, getElidedMapping replaces the call with an inline comma expression of trace
 * hooks and direct runnable calls.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Rte_IrTrigger API function that contains the code for an SWC internal
 * trigger point. The function name is derived from the component type name
 * (or the instance name for multiple instantiation), the runnable entity and
 * the trigger name.
 *
 */
public class RteIrTriggerAPIFunction extends AbstractExplicitAPIFunction implements IDirectCallable {

  private final SwcInternalPTrigger m_irTrigger;

  public RteIrTriggerAPIFunction(AtomicSoftwareComponentInstance swci, String name, SwcInternalPTrigger irTrigger) {
    super(swci, name);
    m_irTrigger = irTrigger;
    // Links both ways, so the trigger can reach this API and generateCFunctionImplementation can
    // simply delegate to m_irTrigger.generateTrigger().
    m_irTrigger.setTriggerAPI(this);
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getReturnType()
   */
  @Override
  protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
    // The pointer-to-array flag is ignored; the trigger alone decides the return type.
    return m_irTrigger.getReturnType();
  }

  /**
   * True if the trigger entities can be elided and no instructions will be generated
   * at all for this function.
   * @see lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction#isElided()
   */
  @Override
  protected boolean isElided() {
    // Elision needs both the base class rule and the trigger's own check to agree.
    return super.isElided() && m_irTrigger.canBeElided();
  }

  /**
   * If the function supports multiple instantiation a section entry is allocated.
   */
  @Override
  public void allocateSectionEntry() {
    // Only multiply instantiated components get an entry in the component data structure; single
    // instances are called directly in getMapping.
    if (isSupportsMultipleInstantiation()) {
      final ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
      m_cdsEntry = cds.addIrTriggerAPISectionEntry(getSectionEntryName(), this);
    }
  }

  /**
   * Sets the section entries default value.
   */
  @Override
  public void allocateSectionEntryInit() {
    if (isSupportsMultipleInstantiation()) {
      final ComponentDataStructureInstance instance = 
          getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
      
      // Finds this instance's copy of the entry by the name allocated earlier and initialises it
      // with the address of the internal function, so the pointer call in getMapping reaches it.
      final CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
      cdsInstanceEntry.setInitValue(new CFunctionPointer(getInternalFunctionPrototype()
          .getPointerDataType()).getAddress());
    }
  }

  /**
   * Does nothing. Requires no OsObjects.
   */
  @Override
  public void allocateOsObjects() {
    // do nothing
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getTraceHookPrefix()
   */
  @SuppressWarnings("boxing")
  @Override
  protected String getTraceHookPrefix() {
    // Example: type "Swc", runnable "Run", trigger "Tr" gives "Rte_IrTriggerHook_Swc_Run_Tr"; the
    // type name is used even under multiple instantiation.
    return String.format("Rte_%sHook_%s_%s_%s", "IrTrigger", getComponentTypeName(), 
        m_irTrigger.getRunnableEntity().getShortName(), m_irTrigger.getName());
  }
  
  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getMapping(boolean, 
   * Arguments, CFunctionPrototype)
   */
  @SuppressWarnings("boxing")
  @Override
  protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, 
      CFunctionPrototype<ICValue> targetFunction) {
    ICValue mapping = null;
    // The pointer-to-array form has no mapping and yields null.
    if (usePtr2ArrayType) {
      mapping = null;
    } else if (isSupportsMultipleInstantiation()) {
      // The entry is found by the same name used in allocateSectionEntry, so the two must stay in
      // step.
      final CStructure handle = getInstanceHandle(macroArguments);
      final CVariable entry = handle.getElement(getSectionEntryName());
      mapping = ((CFunctionPointer) entry).call();
    } else {
      // Single instance: plain call of the given target function.
      mapping = targetFunction.call();
    }
    return mapping;
  }
  
  /**
   * Returns a formatted name of the corresponding section entry.
   * @return formatted section entry name
   */
  @SuppressWarnings("boxing")
  private String getSectionEntryName() {
    // Example: runnable "Run", trigger "Tr" gives "Rte_IrTrigger_Run_Tr"; no component name, since
    // the entry lives in the component's own data structure.
    return String.format("Rte_%s_%s_%s", "IrTrigger", 
        m_irTrigger.getRunnableEntity().getShortName(), m_irTrigger.getName());
  }

  /**
   * @see lorlara.tresos.rte2.model.api.IDirectCallable#getDirectCalledExecutables()
   */
  @SuppressWarnings("unchecked")
  @Override
  public Set<RunnableInstance> getDirectCalledExecutables() {
    // The shared helper returns a wildcard set, so the cast narrows it to runnable instances.
    return (Set<RunnableInstance>) AbstractPTrigger.getDirectCalledExecutables(m_irTrigger);
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getElidedMapping(boolean, 
   * lorlara.tresos.rte2.cobjects.Arguments)
   */
  @Override
  protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
    ICValue mapping = null;
    // An inline expression is produced only for an elided function in its plain form; otherwise
    // null.
    if (!isElided() || usePtr2ArrayType) {
      mapping = null;
    } else {
      // The result is built as one C comma expression that starts with the start hook; each later
      // piece is appended with comma().
      mapping = generateTraceHookCall(getTraceHookStart(), null); // generate TRACE_START hook
      // Gathers the direct-call handlers of every connected intra-partition require trigger; the
      // LinkedHashSet keeps first-seen order and drops a handler reached through several require
      // triggers, so it is called once.
      final Set<DirectCallEventMapping> directCallHandlers = 
          m_irTrigger.getConnectedIntraPartitionRequireTriggers().stream()
        .flatMap(rTrigger -> rTrigger.getDirectCalledEventMappings().stream())
        .collect(Collectors.toCollection(LinkedHashSet::new));
      for (final DirectCallEventMapping handler : directCallHandlers) {
        // A handler with an activation reason passes that reason's value as the single call
        // argument.
        if (handler.getActivationReason() != null) {
          mapping = mapping.comma(
              handler.getExecutableInstance().getFunctionPrototype()
              .call(handler.getActivationReason().getValue()));
        } else {
          mapping = mapping.comma(handler.getExecutableInstance().getFunctionPrototype().call());
        }
      }
      mapping = mapping.comma(generateTraceHookCall(getTraceHookReturn(), null)); // generate TRACE_RETURN hook
      // For a non-void API, RTE_E_OK is the last operand, so the whole expression evaluates to it.
      if (VoidImplementationDataType.VOID != getReturnType()) {
        mapping = mapping.comma(IRteErrorCodes.RTE_E_OK);
      }
    }
    return mapping;
  }

  /**
   * @see lorlara.tresos.rte2.model.api.IAPIFunction#getAPIName()
   */
  @Override
  public String getAPIName() {
    return "IrTrigger";
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#generateCFunctionImplementation()
   */
  @Override
  protected void generateCFunctionImplementation() {
    m_irTrigger.generateTrigger();
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getInternalArguments()
   */
  @Override
  public Arguments getInternalArguments() {
    return new Arguments();
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getInternalFunctionName()
   */
  @Override
  protected String getInternalFunctionName() {
    // Example: instance "Swc1" with multiple instantiation gives "Rte_IrTrigger_Swc1_Run_Tr";
    // otherwise the type name is used.
    if (isSupportsMultipleInstantiation()) {
      return getFunctionName(getSwciName());
    } else {
      return getFunctionName(getComponentTypeName());
    }
  }

  /**
   * @param instanceName the swc instance name or type name
   * @return the formatted function name
   */
  @SuppressWarnings("boxing")
  private String getFunctionName(String instanceName) {
    return String.format("Rte_%s_%s_%s_%s", "IrTrigger", instanceName, 
        m_irTrigger.getRunnableEntity().getShortName(), m_irTrigger.getName());
  }

  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#getDetServiceId()
   */
  @Override
  public int getDetServiceId() {
    return 0x2e;
  }

}
