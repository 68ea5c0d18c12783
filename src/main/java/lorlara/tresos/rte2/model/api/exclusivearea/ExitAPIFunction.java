/*
 * Generates the RTE exit API of an explicit exclusive area in an atomic software component
 * instance. The release action is chosen from the area's data consistency mechanism. DET checks
 * come either before or after the implementation hook, depending on whether the area locks
 * interrupts. The function body is assembled by the default method of IExclusiveAreaAPIFunction.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

@SuppressWarnings("all")
public class ExitAPIFunction extends AbstractExplicitExclusiveAreaAPIFunction implements IExitAPIFunction {
  public ExitAPIFunction(final AtomicSoftwareComponentInstance swci, final String name, final ExclusiveArea exclusiveArea) {
    super(swci, name, exclusiveArea);
  }
  
  @Override
  protected String getSectionEntryName() {
    // Example: area "EA1" gives "Exit_EA1".
    return ((this.getAPIName() + "_") + this.getExclusiveArea().getName());
  }
  
  @Override
  public String getAPIName() {
    return "Exit";
  }
  
  @Override
  protected ICValue getCommonAPIImplementation() {
    ICValue _switchResult = null;
    // Each case emits the counterpart of the enter action. Any mechanism without a case yields a
    // void cast of zero. A null mechanism makes the enum switch throw NullPointerException.
    switch (this.getExclusiveArea().getDataConsistencyMechanism()) {
      case OSRESOURCEDATACONSISTENCY:
        _switchResult = OsAPI.ReleaseResource(this.getExclusiveArea().getOsResource()).castToVoid();
        break;
      case ALLINTDATACONSISTENCY:
        _switchResult = OsAPI.ResumeAllInterrupts();
        break;
      case OSINTDATACONSISTENCY:
        _switchResult = OsAPI.ResumeOSInterrupts();
        break;
      case EBFASTLOCK:
        // The fast-lock unlock API is chosen per partition, using the partition name of the owning
        // component instance.
        _switchResult = EbFastLockBlock.EbFastLockApi.UNLOCK.getApi(this.getAtomicSoftwareComponentInstance().getPartition().getName());
        break;
      case USERCALLOUTCONSISTENCY:
        _switchResult = this.getExclusiveArea().callUserCalloutExit();
        break;
      default:
        // Gives a void-typed expression so the caller can still append a statement.
        _switchResult = CPrimitiveValue.signedValue(0L).castTo(VoidImplementationDataType.VOID);
        break;
    }
    return _switchResult;
  }
  
  @Override
  public int getDetServiceId() {
    // Passed unchanged to the DET exit checks as the service id.
    return 43;
  }
  
  @Override
  protected void addApiDetChecksPreFunctionImpl(final CFunctionBlock functionBlock) {
    // Opposite condition to the post hook, so each area gets its checks from exactly one of the
    // two hooks.
    if (!this.getExclusiveArea().isInterruptLockingExclusiveArea()) {
      super.addApiDetChecksFunction(functionBlock);
    }
  }
  
  @Override
  protected void addApiDetChecksPostFunctionImpl(final CFunctionBlock functionBlock) {
    if (this.getExclusiveArea().isInterruptLockingExclusiveArea()) {
      super.addApiDetChecksFunction(functionBlock);
    }
  }
  
  @Override
  protected void generateCFunctionImplementation() {
    final CFunctionBlock functionBlock = this.function;
    // Passes this object as the calling context to the shared default implementation.
    this.generateCFunctionImplementation(this, this.getExclusiveArea(), this.getExecutables(), functionBlock, this.getDetServiceId());
  }
  
  @Override
  public CStatements getCommonAPIImplementationStatements() {
    final CStatements statements = new CStatements();
    final ICValue commonAPIImplementation = this.getCommonAPIImplementation();
    // Wraps the single expression as a statement list, as the interface contract expects.
    statements.appendsn(commonAPIImplementation);
    return statements;
  }
}
