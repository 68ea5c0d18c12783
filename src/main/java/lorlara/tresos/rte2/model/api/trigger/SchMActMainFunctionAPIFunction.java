package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Set;

/**
 * Implements the SchM_ActMainFunction scheduler API function that generates the
 * trigger code of a bsw internal trigger point.
 */
public class SchMActMainFunctionAPIFunction extends AbstractSchMAPIFunction implements IDirectCallable {

  /**
   * Never null; the constructor asserts it.
   */
  private final BswInternalPTrigger m_bswInternalTriggerPoint;

  /**
   * @param bsnp the BswSchedulerNamePrefix the scheduler belongs to
   * @param name the name of the API function
   * @param bswInternalTriggerPoint the internal trigger point to generate the trigger for
   * @param entity the bsw module entity
   */
  public SchMActMainFunctionAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswInternalPTrigger bswInternalTriggerPoint, 
      AbstractBswModuleEntity entity) {
    super(bsnp, name, entity);
    // Fails early on a missing trigger point, before it is dereferenced just below.
    Assert.assertNotNull("BswInternalPTrigger", bswInternalTriggerPoint);
    m_bswInternalTriggerPoint = bswInternalTriggerPoint;
    // Back-link, so the trigger point can reach the API that generates its code.
    m_bswInternalTriggerPoint.setTriggerAPI(this);
  }

  public BswInternalPTrigger getBswInternalTriggerPoint() {
    return m_bswInternalTriggerPoint;
  }
  
  /**
   * <code>getAPIName</code>
   * @return the fixed API Name "ActMainFunction"
   */
  @Override
  public String getAPIName() {
    return "ActMainFunction";
  }

  @Override
  protected PrimitiveImplementationDataType getReturnType() {
    // The return type follows the trigger point rather than being fixed here.
    return getBswInternalTriggerPoint().getReturnType();
  }

  @Override
  public Arguments getInternalArguments() {
    // This API takes no arguments.
    return new Arguments();
  }
  
  /**
   * @see lorlara.tresos.rte2.model.api.AbstractAPIFunction#generateCFunctionImplementation()
   */
  @Override
  protected void generateCFunctionImplementation() {
    // The whole body comes from the trigger point.
    getBswInternalTriggerPoint().generateTrigger();
  }
  
  /**
   * <code>getDetServiceId</code>
   * @return the id for SchM_ActMainFunction: 0x05
   */
  @Override
  public int getDetServiceId() {
    return 0x05;
  }

  /**
   * @return the executables called directly by the trigger point
   */
  @Override
  public Set<? extends AbstractExecutableInstance> getDirectCalledExecutables() {
    return AbstractPTrigger.getDirectCalledExecutables(m_bswInternalTriggerPoint);
  }

}
