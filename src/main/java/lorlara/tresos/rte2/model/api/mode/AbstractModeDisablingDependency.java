package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base class for a mode disabling dependency: a set of mode declarations whose activity blocks
 * runnables, stored as one bit identified by a model-wide id.
 */
public abstract class AbstractModeDisablingDependency extends AbstractUUID {

    private final long m_id;

    private Set<ModeDeclarationInstance> m_modeDeclarations = new LinkedHashSet<ModeDeclarationInstance>();

    private final Partition m_partition;

    private final AbstractPModeDeclarationGroupInstance m_pmdgi;


    public AbstractModeDisablingDependency(Partition mddPartition, AbstractPModeDeclarationGroupInstance provideMdgi, Set<ModeDeclarationInstance> modeDeclarations)
    {
        // Neither partition nor provider is null-checked here, yet getModeProviderPartition
        // dereferences the provider.
        m_partition = mddPartition;
        m_pmdgi = provideMdgi;

        // The Mode Disabling Dependency Id is retrieved from the IntermediateModel.
        m_id = IntermediateModel.getInstance().getNextModeDisablingDependencyId();

        // The set of Mode Declarations which should be disabled.
        modeDeclarations.forEach( mode -> addModeDeclaration(mode) );
    }

    /**
     * @return the providePMDGI
     */
    public AbstractPModeDeclarationGroupInstance getPModeDeclarationGroupInstance() {
        return m_pmdgi;
    }

    /**
     * The Mode Disabling Dependencies (MDDs) are stored as bits in an array of segments.
     * The segment index is the index of the segment holding this MDD's bit. Starting with 0.
     *
     * @return the segment index which is the number of full segments before this MDD's bit.
     */
    protected CPrimitiveValue getSegmentIndex(){
        // Integer division picks the segment, e.g. with 32 bits per segment id 37 lies in segment
        // 1.
        return CPrimitiveValue.signedValue(getId() / ModelHelpers.getMaxBitsInteger());
    }

    /**
     * The Mode Disabling Dependencies (MDDs) are stored as bits in an array of segments.
     * The offset defines the bit of this MDD within its segment.
     *
     * @return the offset defines the bit of the segment.
     */
    protected CPrimitiveValue getOffset(){
        // The remainder picks the bit, e.g. id 37 with 32-bit segments gives 1 << 5 = 0x20.
        return CPrimitiveValue.unsignedHexValue(1L << (getId() % ModelHelpers.getMaxBitsInteger()));
    }

    protected ModeDisablingDependencyType getModeDisablingDependencyType(){
        return IntermediateModel.getInstance().getModeDisablingDependencyType();
    }

    /**
     * @return the modeDisablingDependency Id.
     */
    public long getId() {
        return m_id;
    }

    public Set<ModeDeclarationInstance> getModeDeclarations() {
        return Collections.unmodifiableSet(m_modeDeclarations);
   }

    private final void addModeDeclaration(ModeDeclarationInstance modeDeclaration) {
        Assert.assertNotNull("ModeDeclarationInstance", modeDeclaration);
        m_modeDeclarations.add(modeDeclaration);
        // The link is kept in both directions so each mode knows the dependencies it disables.
        modeDeclaration.addModeDisablingDependency(this);
    }

    /**
     * @return The partition, in which this ModeDisablingDependency is initiated.
     */
    public Partition getPartition() {
        return m_partition;
    }

    /**
     *  A Mode Disabling Dependency is initiated in a partition in which this Mode Disabling Dependency has to be checked and
     *  the mode management for the IMode(s) is done in partition where the Mode Declaration Group (Prototype) Instance is.
     *
     * @return The partition, in which the MDD has to be set.
     */
    final public Partition getModeProviderPartition() {
        return m_pmdgi.getPartition();
    }

    /**
     * Generate an enable call(s) for a ModeDisablingDependency.
     * So usually it is just one call but can be multiple calls.
     *
     * @param context Context of call.
     *
     * @return All results of the call in one expression.
     */
    public abstract ICValue generateEnableModeDisablingDepCall(ICallingContext context, ICValue activeCoreMessageLabelVariable);

    /**
     * Generate a disable call(s) for a ModeDisablingDependency.
     * So usually it is just one call but can be multiple calls.
     *
     * @param context Context of call.
     *
     * @return All results of the call in one expression.
     */
    public abstract ICValue generateDisableModeDisablingDepCall(ICallingContext context, ICValue activeCoreMessageLabelVariable);

    /**
     * Generate a IsSet call for a ModeDisablingDependency.
     *
     * @param context Context of call.
     *
     * @return Expression representing the IsSet call.
     */
    public abstract ICPrimitive generateIsModeDisablingDepSetCall(ICallingContext context);

    /**
     * Records that this Mode Disabling Dependency has to be checked
     * in the specific partition.
     *
     */
    public abstract void addIsSetModeDisablingDependency(Partition partition);


    /**
     * Builds the condition tested before firing a Runnable.
     * To this end, the IsSet conditions of all MDDs are OR linked and the result is negated.
     *
     * @param context Context of call.
     * @param mdds The Mode Disabling Dependencies to check.
     *
     * @return The Mode Disabling Dependency Condition including all given MDDs, or null if there are none.
     */
    public static ICBoolean generateModeDisablingDependCondition(ICallingContext context, Set<AbstractModeDisablingDependency> mdds){
        ICBoolean mddCondition = null;

        // An empty set gives null, not true, so callers must handle the missing condition.
        if(mdds.size() > 0) {
            for (AbstractModeDisablingDependency mdd : mdds) {
                final ICBoolean isModDisDepSet = mdd.generateIsModeDisablingDepSetCall(context);
                mddCondition = (mddCondition == null) ? isModDisDepSet : mddCondition.logicalOr(isModDisDepSet);
            }

            // The condition holds only if none of the MDDs is set.
            mddCondition = mddCondition.logicalNot();
        }
        return mddCondition;
    }

    @Override
    public String toString() {
        return Long.toString(getId());
    }
}
