package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.model.api.irv.AbstractInterRunnableVariable;

/**
 * A {@link AbstractShareableBuffer} for the {@link InterRunnableVariable}s. It belongs to one
 * {@link AbstractSwcInstance} (it is created in the context of SW-Instance !!)
 */
public class InterRunnableVariableBuffer extends AbstractShareableBuffer {

    /** the {@link AbstractInterRunnableVariable} which is associated with this buffer */
    private final AbstractInterRunnableVariable m_interRunnableVariable;

    /**
     * Creates a new {@link InterRunnableVariableBuffer}.
     * 
     * @param name Name of the Variable
     * @param irv The associated {@link AbstractInterRunnableVariable}
     */
    public InterRunnableVariableBuffer(String name, AbstractInterRunnableVariable irv) {
        // The buffer lives in the partition of the owning software component instance; that
        // instance must be set before construction.
        super(name, irv.getImplementationDataType(), irv.getEffectiveSwDataDefProps(), irv
                .getAtomicSoftwareComponentInstance().getPartition());
        m_interRunnableVariable = irv;
        // Registers the back link from the variable to this buffer, so constructing a second
        // buffer for the same variable replaces the link.
        m_interRunnableVariable.setInterRunnableVariableBuffer(this);
        // Without an init value the buffer keeps whatever default its base class sets.
        if (irv.getInitValue() != null) {
            setInitValue(irv.getInitValue());
        }
    }

    /** Get the associated {@link AbstractInterRunnableVariable} */
    public AbstractInterRunnableVariable getInterRunnableVariable() {
        return m_interRunnableVariable;
    }

}
