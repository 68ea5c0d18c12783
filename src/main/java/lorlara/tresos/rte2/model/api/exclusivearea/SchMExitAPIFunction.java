/*
 * Generates the exit half of a BSW scheduler exclusive area. The C code it emits releases whatever
 * data consistency mechanism the area uses. The function is named "Exit", returns void and takes
 * no internal arguments. The body comes from the inherited generator, which is given this object,
 * the area, its executables and the DET service id. DET checks apply only when the interface
 * default allows them and the function is not shared across partitions.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

public class SchMExitAPIFunction extends AbstractSchMExclusiveAreaAPIFunction implements IExitAPIFunction
{
    public SchMExitAPIFunction(BswSchedulerNamePrefix bsnp,
                               String name,
                               ExclusiveArea exclusiveArea,
                               AbstractBswModuleEntity entity)
    {
        super(bsnp, name, exclusiveArea, entity);
    }

    @Override
    public String getAPIName()
    {
        return "Exit";
    }

    @Override
    protected VoidImplementationDataType getReturnType()
    {
        return VoidImplementationDataType.VOID;
    }

    @Override
    public Arguments getInternalArguments()
    {
        return new Arguments();
    }

    @Override
    protected void generateCFunctionImplementation()
    {
        // The service id passed here is the 0x04 returned by getDetServiceId, so changing that
        // value also changes what this generated body receives.
        generateCFunctionImplementation(this,
                                        getExclusiveArea(),
                                        getExecutables(),
                                        function,
                                        getDetServiceId());
    }

    @Override
    public int getDetServiceId()
    {
        return 0x04;
    }

    @Override
    public boolean isDetChecksValid()
    {
        // don't do the DET check for APIs that are shared across partitions though...
        return IExitAPIFunction.super.isDetChecksValid() && !isSharedAcrossPartitions();
    }

    @Override
    public CStatements getCommonAPIImplementationStatements()
    {
        CStatements statements = new CStatements();
        // Each case emits the release that matches its mechanism's lock: resume all interrupts,
        // resume OS interrupts, release the OS resource or spinlock, unlock the fast lock, call
        // the user exit callout, or call the RTE plugin.
        switch (getExclusiveArea().getDataConsistencyMechanism())
        {
            case ALLINTDATACONSISTENCY:
                statements.appendsn(OsAPI.ResumeAllInterrupts());
                break;
            case COOPERATIVERUNNABLEPLACEMENT:
                // Cooperative placement and disabled consistency emit only a C comment, so no
                // release call is generated for them.
                statements.comment("Cooperative runnable placement active.");
                break;
            case EBFASTLOCK:
                statements.appendsn(generateEbFastLockUnlockAPI(function, EbFastLockBlock.EbFastLockApi.UNLOCK));
                break;
            case OSINTDATACONSISTENCY:
                statements.appendsn(OsAPI.ResumeOSInterrupts());
                break;
            case OSRESOURCEDATACONSISTENCY:
                statements.appendsn(OsAPI.ReleaseResource(getExclusiveArea().getOsResource()));
                break;
            case NODATACONSISTENCY:
                statements.comment("The data consistency mechanism has been disabled.");
                break;
            case OS_SPINLOCK:
                statements.appendsn(OsAPI.ReleaseSpinlock(getExclusiveArea().getOsSpinlock()));
                break;
            case USERCALLOUTCONSISTENCY:
                statements.appendsn(getExclusiveArea().callUserCalloutExit());
                break;
            case RTE_PLUGIN:
                // The literal "Exit" matches the value of getAPIName.
                statements.appendsn(RIPSApi.callRteRipsExclusiveAreaEnterExit(getExclusiveArea(), null, "Exit"));
                break;
            default: // new datacosistencies which unhandled -> default
                // This fallback emits the same release as the ALLINTDATACONSISTENCY case.
                statements.appendsn(OsAPI.ResumeAllInterrupts());
                break;
        }
        // The result holds exactly one statement or comment, chosen by the mechanism.
        return statements;
    }
}
