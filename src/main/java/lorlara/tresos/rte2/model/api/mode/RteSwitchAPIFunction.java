/*
 * Models the switch API of a provided mode group and generates its C body. The constructor
 * registers the new object with its RtePModeDeclarationGroupInstance through setSwitchAPIFunction,
 * so that group's getSwitchAPIFunction returns it from then on. When the group is connected, the
 * body comes from the group's generateSwitch and returns the status variable; otherwise it returns
 * RTE_E_OK. It also reports which executables a switch calls directly when the partition's mode
 * switch is an asynchronous direct call.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents the switch api function.
 */
public class RteSwitchAPIFunction 
            extends AbstractExplicitModeAPIFunction 
            implements IDirectCallable {

  /**
   * Construct a new instance.
   * @param swci The owning swc instance.
   * @param name The name of the function.
   * @param modeDeclarationGroupInstance
   *          The mode declaration group instance this API belongs to
   */
  public RteSwitchAPIFunction(AtomicSoftwareComponentInstance swci, String name,
                                RtePModeDeclarationGroupInstance modeDeclarationGroupInstance) {
    
    super(swci, name, modeDeclarationGroupInstance);

    // --- init code --- //
    modeDeclarationGroupInstance.setSwitchAPIFunction(this);
  }
  
  /** {@inheritDoc} */
  @Override
  public RtePModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
    // The cast holds because the constructor hands an RtePModeDeclarationGroupInstance to the
    // super constructor.
    return (RtePModeDeclarationGroupInstance) super.getModeDeclarationGroupInstance();
  }
  
  /** {@inheritDoc} */
  @Override
  protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
    // Only an elided call without a pointer-to-array type maps to the constant RTE_E_OK; null
    // means there is no elided mapping.
    return (isElided() && !usePtr2ArrayType) ? IRteErrorCodes.RTE_E_OK : null;
  }
  
  /** {@inheritDoc} */
  @Override
  protected PrimitiveImplementationDataType getReturnType(boolean isPtr2ArrayType) {
    return ImplementationDataTypes.getInstance().getStdReturnType();
  }  

  /**
   * Determines whether this API call is elided.
   * 
   * @return true if the call is elided by the super class and the mode group is unconnected
   */
  @Override
  protected boolean isElided() {
    // Both conditions must hold, so a connected group is never elided, even if the super class
    // would elide it.
    if(super.isElided()
        && !getModeDeclarationGroupInstance().isConnected()) return true;
    
    return false;
  }
  
  /** {@inheritDoc} */
  @Override
  public Arguments getInternalArguments() {
    Arguments arguments = new Arguments();
    // The name "mode" must match the lookup in generateCFunctionImplementation, which reads this
    // argument back by name.
    arguments.add(new Argument(getModeDeclarationGroupInstance().getDatatype(), "mode", ArgumentDirectionType.IN));
    return arguments;
  }

  /** {@inheritDoc} */
  @Override
  public String getAPIName() {
    return "Switch";
  }

  /** {@inheritDoc} */
  @Override
  protected void generateCFunctionImplementation() {
    RtePModeDeclarationGroupInstance mdgi = getModeDeclarationGroupInstance();
    
    Argument mode = getInternalArguments().get("mode");
    
    if(mdgi.isConnected()) {
      CPrimitiveVariable status = getStatusVariable();
      
      // The group writes the switch logic into function and stores its outcome in status, which
      // then becomes the return value.
      mdgi.generateSwitch(this, function, mode, status);
      
      function.setReturn(status);
    } else {
      // An unconnected group never reads mode, so it is registered as unused in the generated
      // function.
      function.addUnusedArgument(mode.getRawCVariable());
      function.setReturn(IRteErrorCodes.RTE_E_OK);
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public int getDetServiceId() {
    return 0x15;
  }

  /** {@inheritDoc} */
  @Override
  public Collection<? extends AbstractExecutableInstance> getDirectCalledExecutables() {
    RtePModeDeclarationGroupInstance pmdgi = getModeDeclarationGroupInstance();
    
    // Executables are collected only for an asynchronous direct call in the providing partition;
    // all other cases return an empty set.
    if(pmdgi.isAsyncDirectCall(pmdgi.getPartition())) {
      // LinkedHashSet keeps the mapping order and stores an executable only once when several task
      // event mappings share it.
      Set<AbstractExecutableInstance> result = new LinkedHashSet<>();
      for(TaskEventMapping mapping
          : pmdgi.getModeSwitchEventGroup(pmdgi.getPartition()).getMappings()) {
        
        result.add(mapping.getExecutableInstance());
      }
      return result;
    }
    
    return Collections.emptySet();
  }
}
