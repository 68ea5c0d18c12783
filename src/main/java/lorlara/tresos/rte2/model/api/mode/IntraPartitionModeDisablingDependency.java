package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CArrayMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Set;

/**
 * A mode disabling dependency where provide and require mode declaration
 * group instance are in the same partition.
 *
 */
public class IntraPartitionModeDisablingDependency extends AbstractModeDisablingDependency {

    /** true if this dependency is checked in a partition other than its own */
    private boolean isAccessedFromMultiplePartitions = false;

    /**
     * Constructor
     */
    public IntraPartitionModeDisablingDependency(Partition mddPartition, AbstractPModeDeclarationGroupInstance provideMdgi, Set<ModeDeclarationInstance> modeDeclarations) {
        super(mddPartition, provideMdgi, modeDeclarations);
        // The constructor registers this dependency with its partition, so every instance is known
        // to the partition as soon as it is built.
        mddPartition.addIntraPartitionModeDisablingDependency(this);
    }

    /**
     * @return the mode disabledependency variable element that this mode
     *         disabledependency is located in
     */
    private CPrimitiveVariable getModeDisablingDepVariableElement() {
        // Each dependency owns one bit in one element of the partition's mode disabling dependency
        // array. The segment index picks the element, and the offset is the bit mask inside it.
        return (CPrimitiveVariable) getPartition().getRteModeDisablingDepVariable().getElement(getSegmentIndex());
    }

    /**
     * Generates code that evaluates to true, if the mode disable dependency
     * is currently set, i.e. if callind Rte_DisableModeDisablingDep on the
     * Server side was called.
     * 
     * @param context information necessary for generating code. Not used at the
     *                moment
     * @return ICPrimitive representing the requested operation.
     */
    @Override
    public ICPrimitive generateIsModeDisablingDepSetCall(ICallingContext context) {
        // The context is ignored. An intra-partition check only reads the partition's own variable
        // through the generated macro.
        return (ICPrimitive) getIsModeDisablingDepSetMacro().call();
    }

    /**
     * generates a macro that can be called to determine if the mode
     * disabling dependency is set
     *
     * @return a Rte_IsModeDisablingDepSet macro
     */
    public CFunctionLikeMacro getIsModeDisablingDepSetMacro() {
        // The result is true when this dependency's bit is set in its array element. The
        // comparison is against zero, so an offset with several bits counts as set if any of them
        // is set.
        return new CFunctionLikeMacro("Rte_IsModeDisablingDepSet_" + getId(), getModeDisablingDepVariableElement().bitAnd(getOffset()).isNotEqualTo(CPrimitiveValue.unsignedValue(0L)),
                ImplementationDataTypes.getInstance().getBoolean());
    }

    /**
     * generates the macro that disables a mode disabling dependency slot
     *
     * @return a macro that disables a mode disabling dependency slot
     */
    public CFunctionLikeMacro getDisableModeDisablingDepMacro() {
        // The base type is used to cast the mask before and after inverting it. The inverted mask
        // then has the variable's width, and the and-assignment clears only this bit.
        PrimitiveImplementationDataType mddType = getModeDisablingDependencyType().getBaseType();
        CStatements statements = new CStatements();
        CArrayMacroVariable enabledModeDisablingDep = new CArrayMacroVariable(getModeDisablingDependencyType(), "enabledModeDisablingDep");

        // The bit is cleared only when the caller's enabledModeDisablingDep array does not already
        // have it set. A slot the caller enabled therefore stays set in the partition variable.
        IfBlock setMDD = statements.ifBlock(((CPrimitiveVariable) enabledModeDisablingDep.getElement(getSegmentIndex())).bitAnd(getOffset()).isEqualTo(CPrimitiveValue.unsignedValue(0L)));
        // Clearing through and-assignment with the inverted mask leaves every other dependency
        // sharing the same element unchanged.
        setMDD.appendsn(getModeDisablingDepVariableElement().assignByBitAnd(getOffset().castTo(mddType).bitNot().castTo(mddType)));
        return new CFunctionLikeMacro("Rte_DisableModeDisablingDep_" + getId(), statements, enabledModeDisablingDep);

    }

    /**
     * generates the macro that enables a mode disabling dependency slot
     *
     * @return a macro that enables a mode disabling dependency slot
     */
    public CFunctionLikeMacro getEnableModeDisablingDepMacro() {
        CStatements statements = new CStatements();
        CArrayMacroVariable enabledModeDisablingDep = new CArrayMacroVariable(getModeDisablingDependencyType(), "enabledModeDisablingDep");

        // Enabling sets the bit both in the partition variable and in the caller's
        // enabledModeDisablingDep array. The disable macro later reads that array to decide
        // whether to clear.
        statements.appendsn(getModeDisablingDepVariableElement().assignByBitOr(getOffset()));
        statements.appendsn(((CPrimitiveVariable) enabledModeDisablingDep.getElement(getSegmentIndex())).assignByBitOr(getOffset()));

        return new CFunctionLikeMacro("Rte_EnableModeDisablingDep_" + getId(), statements, enabledModeDisablingDep);
    }

    /**
     * generates code for enabling this mode disabling dependency
     */
    @Override
    public ICValue generateEnableModeDisablingDepCall(ICallingContext context, ICValue argument) {
        // The argument is passed as the enabledModeDisablingDep array of the enable macro.
        return getEnableModeDisablingDepMacro().call(argument);
    }

    /**
     * generates code for disabling this mode disabling dependency
     */
    @Override
    public ICValue generateDisableModeDisablingDepCall(ICallingContext context, ICValue argument) {
        // The argument is passed as the enabledModeDisablingDep array that guards the clear in the
        // disable macro.
        return getDisableModeDisablingDepMacro().call(argument);
    }

    /**
     * Register that this mode disabling dependency is checked in given partition.
     * 
     * @param partition The partition in which the  mode disabling dependency is checked.
     */
    @Override
    public void addIsSetModeDisablingDependency(Partition partition) {
        partition.addIsSetIntraPartitionModeDisablingDependency(this);
        // The flag only ever becomes true, once any registering partition differs from the owning
        // one. Registering the owning partition any number of times leaves it false.
        isAccessedFromMultiplePartitions |= partition != getPartition();
    }

    /**
     * 
     * @return true if it is checked in more than one partition.
     */
    public boolean isAccessedFromMultiplePartitions() {
        return isAccessedFromMultiplePartitions;
    }
}
