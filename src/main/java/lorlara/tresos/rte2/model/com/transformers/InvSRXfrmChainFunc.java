package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The SR re-transformation function. Use ARGUMENT_RAW_VALUE_LENGTH to pass the actual raw value length.
 * 
 * @see SRDeserializer
 */
public class InvSRXfrmChainFunc extends CFunctionBlock {
    
    private final TransformerChain m_chain;
    /**
     * All code generation goes through this alias, which always refers to this block.
     */
    private CFunctionBlock function = this;
    
    private final static String ARGUMENT_RAW_VALUE = "rawValue";
    public final static String ARGUMENT_RAW_VALUE_LENGTH = "rawValueLength";
    private final static String ARGUMENT_VALUE = "value";

    private final RVariableDataInstance m_rvdi;
    private final SRDeserializer m_deserializer;
    
    /**
     * Hashing uses only the name, matching equals; the name is built from chain, component and
     * port, so two instances for the same port pair are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getName().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        InvSRXfrmChainFunc other = (InvSRXfrmChainFunc) obj;
        return getName().equals(other.getName());
    }
    
    /**
     * Buffer variables of the chain must be allocated before this point, because the raw value
     * argument takes the data type of the COM-interfacing buffer variable.
     */
    private static Arguments getArguments(RVariableDataInstance rvdi, SRDeserializer deserializer) {
        deserializer.allocateBufferVariablesOfChain();
        Arguments args = new Arguments();
        Argument rawValue = new Argument(deserializer.getComInterfacingTransformer().getBuffer().getBufferVar().getDataType(), ARGUMENT_RAW_VALUE, ArgumentDirectionType.INOUT);
        args.add(rawValue);
        Argument rawValueLength = new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), ARGUMENT_RAW_VALUE_LENGTH, ArgumentDirectionType.IN);
        args.add(rawValueLength);
        // Without an element there is no value out-parameter, so the prototype has only two
        // arguments; getValue relies on this count.
        if (rvdi != null) {
            args.add(new Argument(rvdi.getImplementationDataType(), ARGUMENT_VALUE, ArgumentDirectionType.OUT));
        }
        return args;
    }
    
    /**
     * Parameter of this function, can be used to access the received raw values
     * @return a CArray
     */
    public CArray getRawValue() {
        return (CArray) getFunctionPrototype().getArguments().get(ARGUMENT_RAW_VALUE).getCVariable();
    }
    
    /**
     * Used to implement the function, if "execute transformers despite data unavailability" is set
     * @return the raw value if the transformers are executed despite data unavailability, otherwise null
     */
    private CArray getRawValueForXfrmCall() {
        // Passing null instead of the raw value makes the generated calls use a null pointer and a
        // zero length, as generateCall in SRDeserializer does.
        return isExecuteDespiteDataUnavailability() ? getRawValue() : null;
    }
    
    /**
     * In-parameter of this function, can be used to access the raw value length
     * @return a CVariable
     */
    private CVariable getRawValueLength() {
        return getFunctionPrototype().getArguments().get(ARGUMENT_RAW_VALUE_LENGTH).getCVariable();
    }
    
    /**
     * Out-parameter of this function, if it exists. Use it to write the received data.
     * @return a CVariable, or null
     */
    private CVariable getValue() {
        // A third argument exists only when an element was given at construction, so the size
        // check stands in for a null test on the element.
        return getFunctionPrototype().getArguments().size() > 2 ? getFunctionPrototype().getArguments().get(ARGUMENT_VALUE).getCVariable() : null;
    }
    
    /**
     * The super call must build the prototype before the buffer variable is redirected to the
     * rawValue argument, which exists only after super returns.
     */
    private InvSRXfrmChainFunc(Partition partition, Transformable transformable,  AbstractPortInstance portInstance, RVariableDataInstance rvdi, SRDeserializer deserializer) {
        
        super(CFunctionPrototype
                .Builder
                .create(
                        String.format("Rte_InvXfrm_%s_%s_%s", transformable.getTransformerChain().getName(),
                                portInstance.getParent().getName(), portInstance.getName()), RteTransformerErrorType.getInstance())
                .setArguments(getArguments(rvdi, deserializer))
                .setStatic(true).build()
        );
        
        m_chain = transformable.getTransformerChain();
        transformable.addInvSRXfrmChainFunc(rvdi, this);
        m_deserializer = deserializer;
        // From here on, generated transformer calls read the function's rawValue parameter instead
        // of the buffer allocated by getArguments.
        deserializer.getComInterfacingTransformer().getBuffer().setBufferVar(getRawValue());
        partition.addRetransformerFunction(this);
        m_rvdi = rvdi;
    }

    /**
     * Creates a function and returns it. Use this instead of the constructor
     * @param partition the partition this function will be implemented in
     * @param transformable the port/port-element to invert the transformation chain of
     * @param rvdi the element, if input mapping is applicable
     * @return the function
     */
    public static InvSRXfrmChainFunc newInstance(Partition partition, Transformable transformable, RVariableDataInstance rvdi) {
        // The function is stored on the element only when its raw buffer is strictly larger than
        // the one already stored, so the largest buffer wins and ties keep the earlier function.
        InvSRXfrmChainFunc func = new InvSRXfrmChainFunc(partition, transformable, rvdi.getPortInstance(), rvdi,
                transformable.getTransformerChain().createChainedInvTransformers(rvdi, rvdi.getPortInstance()));
        if (func.isRawDataTypeSizeLarger(rvdi.getInvSRXfrmChainFunc())) { rvdi.setInvSRXfrmChainFunc(func); }
        return func;
    }

    /**
     * Creates a function and returns it. Use this instead of the constructor
     * @param partition the partition this function will be implemented in
     * @param transformable the port/port-element to invert the transformation chain of
     * @param reqTrg the trigger whose port the function is created for
     * @return the function
     */
    public static InvSRXfrmChainFunc newInstance(Partition partition, Transformable transformable, SwcExternalRTrigger reqTrg) {
        // Same as the element variant, but with no element, so the function has no value
        // out-parameter.
        InvSRXfrmChainFunc func = new InvSRXfrmChainFunc(partition, transformable, reqTrg.getPortInstance(), null,
                transformable.getTransformerChain().createChainedInvTransformers((RVariableDataInstance) null, reqTrg.getPortInstance()));
        if (func.isRawDataTypeSizeLarger(reqTrg.getInvSRXfrmChainFunc())) { reqTrg.setInvSRXfrmChainFunc(func); }
        return func;
    }

    /**
     * Order matters: the length must be initialised and the local variables declared before the
     * chain calls that use them are generated.
     */
    @Override
    protected void generateCFunctionImplementation() {
        // Initialize length
        m_deserializer.getComInterfacingTransformer().getBufferLengthVar(function).setInitValue(getRawValueLength());
        
        // Declare required local variables:
        CPrimitiveVariable errorCodeVariable = XfrmUtils.getErrorCodeVariable(function);
        CPrimitiveVariable status = getStatusVariable();
        XfrmErrorVariable errorVariable = XfrmUtils.getErrorVariable(function);

        // Chain local transformers first
        m_deserializer.getPrecedingInvChain().forEach(t -> t.generateWrapCall(function, t.generateCall(function, getRawValueForXfrmCall()), status, errorVariable, errorCodeVariable));
        
        // Final transformation
        if (m_rvdi != null && m_rvdi.getInterECUMappedDataTypeElements().size() > 0) {
            
            // Deserialize original data for the element, but into a variable of the data type of the outer port
            CVariable deserialized_data = addLocalVariable(m_rvdi.getDataTypesOfOuterPort(), "Rte_deserializedData", null);
            // Copying the application data type onto the out-parameter lets the mapped leaves
            // below resolve against the inner port's type.
            getValue().setApplDataType(m_rvdi.getApplicationDataType());
            IfBlock xfrmBlock = m_deserializer.generateWrapCall(
                function, m_deserializer.generateCall(function, deserialized_data, getRawValueForXfrmCall()), status, errorVariable, errorCodeVariable);
            
            // Map back proxy data type elements to inner port data type
            for (Map.Entry<VariableDescriptor, VariableDescriptor> mapping : m_rvdi.getInterECUMappedDataTypeElements().entrySet()) {
                
                // Mappings whose leaf cannot be found on either side are skipped without
                // generating an assignment.
                CVariable mappedDataTypeElementOuter = mapping.getKey().findLeaf(deserialized_data);
                
                CVariable mappedDataTypeElementInner;
                // A null inner descriptor maps the outer leaf onto the whole value parameter.
                if (mapping.getValue() != null) {
                    mappedDataTypeElementInner = mapping.getValue().findLeaf(getValue());
                } else {
                    mappedDataTypeElementInner = getValue();
                }
                
                if (mappedDataTypeElementOuter == null || mappedDataTypeElementInner == null) {
                    continue;
                }
                // Assignments go inside the block returned by the wrap call, so they only run when
                // that block's condition holds.
                xfrmBlock.appendsn(mappedDataTypeElementInner.assignValue(mappedDataTypeElementOuter));
            }
        } else { // no data type mapping
            m_deserializer.generateWrapCall(function, m_deserializer.generateCall(function, getValue(), getRawValueForXfrmCall()), status, errorVariable, errorCodeVariable);
        }
        
        // Done
        function.setReturn(errorVariable);
    }
    
    /**
     * Find a local variable declaration of status that is already present, or define a new one
     * @return a variable of type Rte_Status that is available in the function block
     */
    private CPrimitiveVariable getStatusVariable() {
        // The name is fixed, so repeated calls are expected to return the existing Rte_Status
        // rather than declaring a second one.
        return (CPrimitiveVariable)function.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", IRteErrorCodes.RTE_E_OK);
    }
    
    /**
     * @return the data type of the raw value
     */
    public ArrayImplementationDataType getRawDataType() {
    	return getRawValue().getDataType();
    }
    
    public boolean isExecuteDespiteDataUnavailability() {
    	return m_chain.isExecuteDespiteDataUnavailability();
    }
    
    /**
     * @return true if the raw data types size of this function is larger than the one of other
     */
    private boolean isRawDataTypeSizeLarger(InvSRXfrmChainFunc other) {
        // A null other counts as smaller, so the first function created is always stored.
        return other == null || other.getRawDataType().getTotalSize() < getRawDataType().getTotalSize();
    }

    @Override
    public String toString() {
        return getName();
    }
    
    public List<AbstractInvTransformer> getReTransformers() {
        // Copying into a new list keeps the deserializer's preceding chain unchanged when the
        // deserializer is appended last.
        List<AbstractInvTransformer> ret = new LinkedList<>(m_deserializer.getPrecedingInvChain());
        ret.add(m_deserializer);
        return ret;
    }
}
