/*
 * Generates the SchM enter API that BSW module entities call to enter an exclusive area. The
 * function takes no arguments and returns void. Its body is the lock action chosen from the area's
 * data consistency mechanism, assembled by the default method of IExclusiveAreaAPIFunction. DET
 * checks are dropped for areas shared across partitions.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

@SuppressWarnings("all")
public class SchMEnterAPIFunction extends AbstractSchMExclusiveAreaAPIFunction implements IEnterAPIFunction {
  public SchMEnterAPIFunction(final BswSchedulerNamePrefix bsnp, final String name, final ExclusiveArea exclusiveArea, final AbstractBswModuleEntity entity) {
    super(bsnp, name, exclusiveArea, entity);
  }
  
  @Override
  public String getAPIName() {
    return "Enter";
  }
  
  @Override
  protected VoidImplementationDataType getReturnType() {
    return VoidImplementationDataType.VOID;
  }
  
  @Override
  public Arguments getInternalArguments() {
    return new Arguments();
  }
  
  @Override
  protected void generateCFunctionImplementation() {
    final CFunctionBlock functionBlock = this.function;
    this.generateCFunctionImplementation(this, this.getExclusiveArea(), this.getExecutables(), functionBlock, this.getDetServiceId());
  }
  
  @Override
  public int getDetServiceId() {
    // Passed to the shared implementation as the DET service id.
    return 3;
  }
  
  @Override
  public boolean isDetChecksValid() {
    // Even with DET enabled globally, an area shared across partitions gets no checks.
    return (IEnterAPIFunction.super.isDetChecksValid() && (!this.isSharedAcrossPartitions()));
  }
  
  @Override
  public CStatements getCommonAPIImplementationStatements() {
    final CStatements statements = new CStatements();
    // Each case emits the lock action for its mechanism. Cooperative placement and disabled
    // consistency emit only a comment. A null mechanism makes the switch throw
    // NullPointerException.
    switch (this.getExclusiveArea().getDataConsistencyMechanism()) {
      case ALLINTDATACONSISTENCY:
        statements.appendsn(OsAPI.SuspendAllInterrupts());
        break;
      case COOPERATIVERUNNABLEPLACEMENT:
        statements.comment("Cooperative runnable placement active.");
        break;
      case EBFASTLOCK:
        // Uses this function's own block as the context for the fast-lock call.
        statements.appendsn(this.generateEbFastLockUnlockAPI(this.function, EbFastLockBlock.EbFastLockApi.LOCK));
        break;
      case OSINTDATACONSISTENCY:
        statements.appendsn(OsAPI.SuspendOsInterrupts());
        break;
      case OSRESOURCEDATACONSISTENCY:
        statements.appendsn(OsAPI.GetResource(this.getExclusiveArea().getOsResource()));
        break;
      case NODATACONSISTENCY:
        statements.comment("The data consistency mechanism has been disabled.");
        break;
      case OS_SPINLOCK:
        statements.appendsn(OsAPI.GetSpinlock(this.getExclusiveArea().getOsSpinlock()));
        break;
      case USERCALLOUTCONSISTENCY:
        statements.appendsn(this.getExclusiveArea().callUserCalloutEnter());
        break;
      case RTE_PLUGIN:
        // Passes no event mapping, with "Enter" selecting the enter side of the RIPS call.
        statements.appendsn(RIPSApi.callRteRipsExclusiveAreaEnterExit(this.getExclusiveArea(), null, 
          "Enter"));
        break;
      default:
        // Any mechanism without a case falls back to suspending all interrupts, the same as the
        // all-interrupt case.
        statements.appendsn(OsAPI.SuspendAllInterrupts());
        break;
    }
    return statements;
  }
}
