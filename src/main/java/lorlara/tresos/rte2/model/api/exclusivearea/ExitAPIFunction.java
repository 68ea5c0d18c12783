package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * RTE Exit API for an atomic SWC. Each case must release exactly what the matching Enter acquired.
 */
@SuppressWarnings("all")
public class ExitAPIFunction extends AbstractExplicitExclusiveAreaAPIFunction implements IExitAPIFunction {
  public ExitAPIFunction(final AtomicSoftwareComponentInstance swci, final String name, final ExclusiveArea exclusiveArea) {
    super(swci, name, exclusiveArea);
  }
  
  @Override
  protected String getSectionEntryName() {
    String _aPIName = this.getAPIName();
    String _plus = (_aPIName + "_");
    String _name = this.getExclusiveArea().getName();
    return (_plus + _name);
  }
  
  @Override
  public String getAPIName() {
    return "Exit";
  }
  
  @Override
  protected ICValue getCommonAPIImplementation() {
    ICValue _switchResult = null;
    EADataConsistencyMechanismType _dataConsistencyMechanism = this.getExclusiveArea().getDataConsistencyMechanism();
    // Switching on a null mechanism throws NullPointerException, so the mechanism must be set
    // before generation.
    switch (_dataConsistencyMechanism) {
      case OSRESOURCEDATACONSISTENCY:
        _switchResult = OsAPI.ReleaseResource(this.getExclusiveArea().getOsResource()).castToVoid();
        break;
      case ALLINTDATACONSISTENCY:
        _switchResult = OsAPI.ResumeAllInterrupts();
        break;
      case OSINTDATACONSISTENCY:
        _switchResult = OsAPI.ResumeOSInterrupts();
        break;
      // The unlock API name depends on the partition of the owning component instance.
      case EBFASTLOCK:
        EbFastLockBlock.EbFastLockApi _uNLOCK = EbFastLockBlock.EbFastLockApi.UNLOCK;
        String _name = this.getAtomicSoftwareComponentInstance().getPartition().getName();
        _switchResult = _uNLOCK.getApi(_name);
        break;
      case USERCALLOUTCONSISTENCY:
        _switchResult = this.getExclusiveArea().callUserCalloutExit();
        break;
      // Mechanisms with nothing to release, such as no consistency, produce a (void)0 expression.
      default:
        _switchResult = CPrimitiveValue.signedValue(0L).castTo(VoidImplementationDataType.VOID);
        break;
    }
    return _switchResult;
  }
  
  @Override
  public int getDetServiceId() {
    return 43;
  }
  
  /**
   * For ordinary areas, DET checks run before the release. For interrupt-locking areas they run
   * after interrupts are resumed, see the post hook.
   */
  @Override
  protected void addApiDetChecksPreFunctionImpl(final CFunctionBlock functionBlock) {
    boolean _isInterruptLockingExclusiveArea = this.getExclusiveArea().isInterruptLockingExclusiveArea();
    boolean _not = (!_isInterruptLockingExclusiveArea);
    if (_not) {
      super.addApiDetChecksFunction(functionBlock);
    }
  }
  
  @Override
  protected void addApiDetChecksPostFunctionImpl(final CFunctionBlock functionBlock) {
    boolean _isInterruptLockingExclusiveArea = this.getExclusiveArea().isInterruptLockingExclusiveArea();
    if (_isInterruptLockingExclusiveArea) {
      super.addApiDetChecksFunction(functionBlock);
    }
  }
  
  @Override
  protected void generateCFunctionImplementation() {
    final CFunctionBlock functionBlock = this.function;
    this.generateCFunctionImplementation(this, this.getExclusiveArea(), this.getExecutables(), functionBlock, this.getDetServiceId());
  }
  
  @Override
  public CStatements getCommonAPIImplementationStatements() {
    CStatements _xblockexpression = null;
    {
      final CStatements statements = new CStatements();
      final ICValue commonAPIImplementation = this.getCommonAPIImplementation();
      statements.appendsn(commonAPIImplementation);
      _xblockexpression = statements;
    }
    return _xblockexpression;
  }
}
