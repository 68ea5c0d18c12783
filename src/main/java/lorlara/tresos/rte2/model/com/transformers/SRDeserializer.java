package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.ArrayList;
import java.util.List;

public class SRDeserializer extends AbstractDeserializer {

	/**
	 * Without an element the base buffer length is 0 before the transformer's buffer computation
	 * is applied, and no output argument is added.
	 */
	public SRDeserializer(AbstractInvTransformer previousTransformer, TransformerData transformerData,
			AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, Partition partition) {

	    // super call with buffer length modified by transformer type
		super(previousTransformer, transformerData, vdi, partition,
		        XfrmUtils.applyBufferComputation(vdi == null ? 0L : vdi.getDataTypesOfOuterPort().getDataType().getSizeOf(), transformerData)
		);
		
		if (m_vdi != null) {
			m_arguments.add(new Argument(m_vdi.getDataTypesOfOuterPort().getDataType(), "orignalData", ArgumentDirectionType.OUT));
		}
	}
	
	public ICPrimitive generateCall(CBlock block, ICValue data, CArray  rawValue) {
        List<ICValue> callerValues = new ArrayList<>();
        // A null raw value makes both the buffer and length arguments a null pointer and zero;
        // otherwise the deserializer's own buffer and length variables are used.
        callerValues.add(getBufferAccessOrNullPtr(rawValue, getBufferAccess(block)));
		callerValues.add(getBufferLengthOrZeroVal(rawValue, getBufferLengthVar(block)));
		// A null data value is simply omitted, so the call matches a prototype that has no
		// orignalData argument.
		if (data != null) { callerValues.add(data); }
		return CFunctionPrototype.Builder.create(getFunction(), ImplementationDataTypes.getInstance().getUint8()).setArguments(getArguments()).build().call(callerValues.toArray(new ICValue[callerValues.size() ]));
	}
	
	/**
	 * Creates the call to re-transform the input data, assigns the result to the assignee if no hard error occurred and sets new status / error codes
	 * @param assignee variable receiving the deserialized data
	 * @param dataToReTransform to be re-transformed
	 * @param status may be null
	 * @param output block to receive generated code
	 * @param implicitReadAccessesBlock may be null
	 */
	public void generateIntraEcuCallAndOutputAssignment(CVariable assignee, CArray dataToReTransform, CVariable status, CStatements output, CBlock implicitReadAccessesBlock) {
	    CVariable deserializedData = generateIntraEcuCall(assignee.getDataType(), dataToReTransform, status, output, implicitReadAccessesBlock);
	    // The assignment runs only when status shows no hard error.
	    XfrmUtils.generateNotHardErrorBlock(output, status)  .appendsn(assignee.assignValue(deserializedData));
	}
	
	/**
	 * Calls generateCall on a buffer variable (set to the input value) and a local deserializedData variable
	 * (of type deserializedDataType)
	 * @param deserializedDataType data type of the deserialized data
	 * @param dataToReTransform to be re-transformed
	 * @param status may be null
	 * @param output block to receive generated code
	 * @param implicitReadAccessesBlock may be null
	 * @return the variable holding the deserialized data
	 */
	public CVariable generateIntraEcuCall(AbstractImplementationDataType deserializedDataType, CArray dataToReTransform, CVariable status, CStatements output, CBlock implicitReadAccessesBlock) {
	    
        CFunctionBlock function = output.getFunctionBlock();
	    
	    // The buffer is redirected to the given array, so every later buffer access reads the
	    // input directly.
	    getBuffer().setBufferVar(dataToReTransform);
	    
	    CVariable deserializedData = function.addLocalVariable(deserializedDataType, "Rte_deserializedData", null);
	    
	    // deserialize data
	    // in order to re-use this for intra ECU mapping, use a separate error code variable
	    // note the function passed to getErrorCodeVariable is the lowest possible function block, to avoid defining the error code on the map function, if not needed
	    CPrimitiveVariable errorCodeVariable = XfrmUtils.getErrorCodeVariable(implicitReadAccessesBlock != null ? implicitReadAccessesBlock.blockify() : function);
	    // Null is passed as the raw value, so the call uses the buffer just set instead of a null
	    // pointer.
	    output.appendsn(errorCodeVariable.assignValue(generateCall(function, deserializedData, null)));

        // update status and error
        if (status != null) {
            XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(function);
            XfrmUtils.generateStatusAndXfrmErrorResetForChain(status, output, localXfrmErrorVar);
            output.appendsn(XfrmUtils.generateXfrmUpdateStatusAndXfrmErrorMacro().call(errorCodeVariable, status, localXfrmErrorVar, getType()));
        }
        
        return deserializedData;
	}
}
