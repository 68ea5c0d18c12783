/*
 * Describes the C structure type of a transformer receive queue. On top of the base receive queue
 * for the data type, it adds four arrays with one entry per queue slot: raw value, raw value
 * length, deserializer pointer and transformer error. They are named by the constants below, which
 * TransformerReceiveQueueInstance uses to reach the same members. Element types come from the
 * chain function's raw data type, the buffer length type, the prototype's pointer type and the
 * transformer error type.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

public class TransformerReceiveQueueType extends ReceiveQueueType
{
    public static final String RAW_VALUE = "rawValue";
    public static final String RAW_VALUE_LENGTH = "rawValueLength";
    public static final String DESERIALIZER = "deserializer";
    public static final String TRANSFORMER_ERROR = "transformerError";
    
    public TransformerReceiveQueueType(RVariableDataInstance rvdi, String namePrefix)
    {
	    super(rvdi.getQueueLength(), namePrefix, rvdi.getImplementationDataType());
		// All four arrays share the queue length, so one head or tail index picks matching
		// entries. For example, a queue length of 4 gives four raw values, four lengths, four
		// pointers and four errors.
		final long arraySize = rvdi.getQueueLength();
		final InvSRXfrmChainFunc invSRXfrmChainFunc = rvdi.getInvSRXfrmChainFunc();

		// construct variable for raw value
		final ArrayImplementationDataType rawValueType = new ArrayImplementationDataType(invSRXfrmChainFunc.getRawDataType(),  arraySize);
		addElement(RAW_VALUE, rawValueType);

		// construct variable for raw value length
		final ArrayImplementationDataType rawValueLengthType = new ArrayImplementationDataType(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), arraySize);
		addElement(RAW_VALUE_LENGTH, rawValueLengthType);

		// construct variable for deserializer function pointer
		final ArrayImplementationDataType deserializerType = new ArrayImplementationDataType(invSRXfrmChainFunc.getFunctionPrototype().getPointerDataType(), arraySize);
		addElement(DESERIALIZER, deserializerType);

		// construct variable for transformer error
		final ArrayImplementationDataType transformerErrorType = new ArrayImplementationDataType(RteTransformerErrorType.getInstance(), arraySize);
		addElement(TRANSFORMER_ERROR, transformerErrorType);
	}
}
