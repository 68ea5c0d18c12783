/*
 * Models a global receive queue bound to exactly one receiving data-element instance. It carries
 * that instance's sw data def props and the original name as comment. The queue is declared STATIC
 * except when the instance has a RIPS container whose buffer handling the plugin does not manage.
 * A data consistency mechanism and an optional OS resource are set by callers after construction.
 * Enqueue and dequeue code generation is handed to the inherited qag.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.EnumSet;

public class ReceiveQueueInstance extends AbstractQueueInstance {

    public ReceiveQueueInstance(ReceiveQueueType type, ShortenedName receiveQueueName, AbstractRVariableDataInstance<?> rdi) {
        // The options are null, not STATIC, exactly when a RIPS container exists and the plugin
        // does not manage its buffer handling.
        super(type, receiveQueueName.getShortenedName(), null,rdi.getRipsContainer() != null && !(rdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) ? null : EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
        this.setComment(receiveQueueName.getOriginalName());
        
        this.m_variableDataInstance = rdi; 
        this.setEffectiveSwDataDefProps(rdi.getSwDataDefPropsWithResolvedSwAddrMethod());
        
    }
    
    /**
     * Stays NODATACONSISTENCY until setDataConsistencyMechanism is called.
     */
    private DataConsistencyMechanismType m_dataConsistencyMechanism = DataConsistencyMechanismType.NODATACONSISTENCY;
    protected final AbstractRVariableDataInstance<?> m_variableDataInstance;
    /**
     * Null until setOsResource is called.
     */
    private OsResource m_osResource = null;
    
    public void setOsResource(OsResource osResource) {
        m_osResource = osResource;
    }
    
    public OsResource getOsResource() {
        return m_osResource;
    }
    
    public AbstractRVariableDataInstance<?> getVariableDataInstance() {
        return this.m_variableDataInstance;
    }
    
    public void setDataConsistencyMechanism(DataConsistencyMechanismType dataConsistencyMechanism) {
        m_dataConsistencyMechanism = dataConsistencyMechanism;
    }

    /**
     * Derived on each call from the instance's component, so it follows the instance's current
     * partition.
     */
    public Partition getPartition() {
        return this.m_variableDataInstance.getPortInstance().getParent().getPartition();
    }
    
    public DataConsistencyMechanismType getDataConsistencyMechanism() {
        return m_dataConsistencyMechanism;
    }

    /**
     * Only the statements, status, constant provider and data are passed on to qag.
     */
    public void generateEnqueue(CStatements statements, CVariable data, ICPrimitive rawDataLength, CPrimitiveVariable status, IConstantProvider constantProvider, Transformable receiveSignal) {
        qag.generateEnqueue(statements, status, constantProvider, data);
    }

    public void generateDequeue(CStatements statements, CVariable dest, CPrimitiveVariable statusVariable, IConstantProvider constantProvider, boolean checkEmptyQueue) {
        // Passes checkEmptyQueue through to qag together with the destination variable.
        qag.generateDequeue(statements, statusVariable, constantProvider, checkEmptyQueue, dest);
    }

}
