package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

/**
 * A mode buffer that stores a single mode value of an
 * {@link AbstractPModeDeclarationGroupInstance}.
 */
public class ModeBuffer extends AbstractBuffer {

    /**
     * The associated {@link AbstractPModeDeclarationGroupInstance}
     */
    private final AbstractPModeDeclarationGroupInstance m_PModeDeclarationGroupInstance;

    /**
     * Construct a new mode buffer for a mode declaration group instance
     */
    public ModeBuffer(AbstractPModeDeclarationGroupInstance pmdgi, ShortenedName name) {
        // The buffer starts with the transition define of the internal define set, so the initial
        // value is the transition state, not a mode. That define set must already be assigned to
        // the group instance, or this call fails.
        this(pmdgi.getDatatype(), pmdgi, name, pmdgi.getInternalModeDeclarationDefineSet().getModeTransitionDefine());
    }

    /**
     * New instance of ModeBuffer
     */
    protected ModeBuffer(AbstractImplementationDataType type, AbstractPModeDeclarationGroupInstance pmdgi, ShortenedName name, ICValue initValue) {
        // No third value is passed to the base class. The buffer lives in the partition of its
        // mode declaration group instance.
        super(name.getShortenedName(), type, null, pmdgi.getPartition());
        setInitValue(initValue);
        m_PModeDeclarationGroupInstance = pmdgi;
        // The variable carries a shortened name, and the unshortened name is kept as its comment.
        this.getVariable().setComment(name.getOriginalName());
    }

    /**
     * @return the mode declaration group instance this mode buffer belongs to
     */
    public AbstractPModeDeclarationGroupInstance getPModeDeclarationGroupInstance() {
        return m_PModeDeclarationGroupInstance;
    }

    /**
     * @return an expression that evaluates to the current mode
     */
    public CPrimitiveVariable getCurrentMode() {
        return (CPrimitiveVariable) this.getVariable();
    }

    @Override
    protected boolean isVariableDataPrototype() {
        return false;
    }

    @Override
    public BufferType getBufferType() {
        // Only RTE mode groups give an RTE buffer. Every other group instance type is classified
        // as SCHM.
        return m_PModeDeclarationGroupInstance instanceof RtePModeDeclarationGroupInstance ? BufferType.RTE : BufferType.SCHM;
    }

    @Override
    protected RteInitializationStrategy getDefaultRteInitializationStrategy() {
        // When the init runnable batch can initialize the group, the RTE does not initialize the
        // buffer itself.
        if (m_PModeDeclarationGroupInstance.isInitRunnableBatchInitializable()) {
            return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE;
        }
        return super.getDefaultRteInitializationStrategy();
    }

}
