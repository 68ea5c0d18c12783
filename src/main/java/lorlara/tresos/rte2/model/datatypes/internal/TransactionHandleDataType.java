/*
 * Defines the Rte_Cs_TransactionHandleType structure with two uint16 elements, client id first and
 * sequence counter second. It also defines TransactionHandleInstance, a local variable of that
 * type. createAndAddLocalVar is the only way to build the variable, since the constructor is
 * private. The element accessors use the same field-name constants as the type, so the two stay
 * matched by name.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

public class TransactionHandleDataType extends StructureImplementationDataType {
    public final static String FIELD_CLIENT_ID = "clientId";
    public final static String FIELD_SEQUENCE_COUNTER = "sequenceCounter";
    
    private final PrimitiveImplementationDataType m_sequenceCounterType;
    /**
     * Initialized at declaration, so it is set before the constructor adds it as the first
     * element.
     */
    private final PrimitiveImplementationDataType m_clientIdType = ImplementationDataTypes.getInstance().getUint16(); 
    
    public TransactionHandleDataType() {
        super("Rte_Cs_TransactionHandleType", true);
        
        // Elements are added in order, client id then sequence counter, which fixes the
        // structure's member order.
        addElement(FIELD_CLIENT_ID, m_clientIdType);
        m_sequenceCounterType = ImplementationDataTypes.getInstance().getUint16();
        addElement(FIELD_SEQUENCE_COUNTER, m_sequenceCounterType); 
    }
    
    public PrimitiveImplementationDataType getSequenceCounterType() {
        return m_sequenceCounterType;
    }
    
    public PrimitiveImplementationDataType getClientIdType() {
        return m_clientIdType;
    }

    public static class TransactionHandleInstance extends CStructure {
        /**
         * Builds the variable with the fixed name Rte_TransactionHandle and no options, and adds
         * it to the given block as a local before returning it.
         */
        public static TransactionHandleInstance createAndAddLocalVar(CBlock block) {
            @SuppressWarnings("synthetic-access")
            TransactionHandleInstance transactionHandle = new TransactionHandleInstance(LOCAL_VAR_NAME, null);
            block.addLocalVariable(transactionHandle);
            return transactionHandle;
        }
        
        private static final String LOCAL_VAR_NAME = "Rte_TransactionHandle";

        private TransactionHandleInstance(String name, EnumSet<CVariable.Options> options) {
            // The type always comes from the shared ImplementationDataTypes instance, so the
            // elements match TransactionHandleDataType's field names.
            super(ImplementationDataTypes.getInstance().getTransactionHandleType(), name, null, options, CScope.LOCAL);
        }
        
        public CVariable getClientId() {
            return this.getElement(FIELD_CLIENT_ID);
        }
        
        public CPrimitiveVariable getSequenceCounter() {
            // The cast relies on the sequence counter element being a uint16 primitive.
            return (CPrimitiveVariable) this.getElement(FIELD_SEQUENCE_COUNTER);
        }
        
    }
}
