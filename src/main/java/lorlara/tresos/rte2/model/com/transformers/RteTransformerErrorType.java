package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.TransformerClassEnum;

import java.util.EnumSet;

public class RteTransformerErrorType extends StructureImplementationDataType {

	public static final CDefine DEFAULT_VALUE_TRANSFORMER_CLASS = RteTransformerClassType.RTE_TRANSFORMER_UNSPECIFIED;
	public static final CDefine DEFAULT_VALUE_ERROR_CODE = IRteErrorCodes.RTE_E_OK;

	private static final String TYPE_NAME = "Rte_TransformerError";

	/**
	 * Specifies the implementation data type of the element errorCode.<br/>
	 */
	private RteTransformerErrorCodeType m_errorCodeType;
	/**
	 * Specifies the implementation data type of the element transformerClass.<br/>
	 */
	private RteTransformerClassType m_transformerClassType;

	
	/**
	 * Returns the singleton instance of the {@link RteTransformerErrorType}.<br/>
	 * 
	 * @return the singleton instance
	 */
	public static RteTransformerErrorType getInstance() {
		ImplementationDataTypes implementationDataTypes = ImplementationDataTypes.getInstance();
		// Lazily created and registered by name, so the first call also registers the two element
		// types; the cast fails if another type was stored under this name.
		RteTransformerErrorType inst = (RteTransformerErrorType)implementationDataTypes.get(RteTransformerErrorType.TYPE_NAME);
		if(null == inst) {
			inst = new RteTransformerErrorType(implementationDataTypes);
			implementationDataTypes.put(RteTransformerErrorType.TYPE_NAME, inst);
		}
		return inst;
	}

	private RteTransformerErrorType(ImplementationDataTypes implementationDataTypes) {
		super(RteTransformerErrorType.TYPE_NAME, true);
		// build component types
		PrimitiveImplementationDataType uint8 = implementationDataTypes.getUint8();
		// build children
		m_errorCodeType = new RteTransformerErrorCodeType("Rte_TransformerErrorCode", uint8);
		// Child types are registered under their own names so they can be looked up like other
		// implementation data types.
		implementationDataTypes.put(m_errorCodeType.getName(), m_errorCodeType);
		// append children to structure type
		addElement("errorCode", m_errorCodeType);
		// build children
		m_transformerClassType = new RteTransformerClassType("Rte_TransformerClass", uint8);
		implementationDataTypes.put(m_transformerClassType.getName(), m_transformerClassType);
		// append children to structure type
		addElement("transformerClass", m_transformerClassType);
	}

	
	/**
	 * Returns the implementation data type of the element errorCode of the implementation data type {@link RteTransformerErrorType}.
	 * 
	 * @return the implementation data type of the element errorCode of the implementation data type {@link RteTransformerErrorType}
	 */
	public RteTransformerErrorCodeType getTransformerErrorCodeType() {
		return m_errorCodeType;
	}

	/**
	 * Returns the implementation data type of the element transformerClass of the implementation data type {@link RteTransformerErrorType}.
	 * 
	 * @return the implementation data type of the element transformerClass of the implementation data type {@link RteTransformerErrorType}
	 */
	public RteTransformerClassType getTransformerClassType() {
		return m_transformerClassType;
	}
	
	
	/**
	 * <p><b>Title:</b> Rte Transformer Error Code Implementation Data Type</p>
	 * <p><b>Description:</b></p>
	 * <div>
	 * 	Transformer error code implementation data type. It is a simple primitive data type and is used for the data type
	 * 	{@link RteTransformerErrorType} to specify the element errorCode (Rte_TransformerError.errorCode)
	 * </div>
	 * 
	 */
	public class RteTransformerErrorCodeType extends PrimitiveImplementationDataType {

		protected RteTransformerErrorCodeType(String typeName, PrimitiveImplementationDataType referencedType) {
			super(typeName, referencedType, true);
		}
	}
	
	/**
	 * <p><b>Title:</b> Rte Transformer Class Implementation Data Type</p>
	 * <p><b>Description:</b></p>
	 * <div>
	 * 	Transformer class implementation data type. It is a simple primitive data type and is used for the data type
	 * 	{@link RteTransformerErrorType} to specify the element transformerClass (Rte_TransformerError.transformerClass)
	 * </div>
	 * 
	 */
	public static class RteTransformerClassType extends PrimitiveImplementationDataType {
		
		/**
		 * RTE_TRANSFORMER_CUSTOM is 0xFF rather than 0x04, so the values are not contiguous.
		 */
		public static final CDefine RTE_TRANSFORMER_UNSPECIFIED = new CDefine("RTE_TRANSFORMER_UNSPECIFIED", 0x00L);
		public static final CDefine RTE_TRANSFORMER_SERIALIZER = new CDefine("RTE_TRANSFORMER_SERIALIZER", 0x01L);
		public static final CDefine RTE_TRANSFORMER_SAFETY = new CDefine("RTE_TRANSFORMER_SAFETY", 0x02L);
		public static final CDefine RTE_TRANSFORMER_SECURITY = new CDefine("RTE_TRANSFORMER_SECURITY", 0x03L);
		public static final CDefine RTE_TRANSFORMER_CUSTOM = new CDefine("RTE_TRANSFORMER_CUSTOM", 0xFFL);

		protected RteTransformerClassType(String typeName, PrimitiveImplementationDataType referencedType) {
			super(typeName, referencedType, true);
		}
		
		/**
		 * A null or unlisted class gives RTE_TRANSFORMER_UNSPECIFIED.
		 */
		public static CDefine getRteConstant(TransformerClassEnum transformerClass) {
			
			CDefine xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_UNSPECIFIED;
			
			if (transformerClass != null) {
				switch (transformerClass) {
				case SERIALIZER:
					xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_SERIALIZER;
					break;
				case SAFETY:
				    xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_SAFETY;
					break;
				case SECURITY:
			        xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_SECURITY;
					break;
				case CUSTOM:
	                xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_CUSTOM;
					break;
				default:
					break;
				}
			}
			
			return xfrmClassSymbol;
		}
	}
	
	/**
	 * @return the default value of the data type Rte_TransformerError
	 */
	public static CComplexValue getDefaultValue() {
	    // Arguments go in element order: errorCode first, then transformerClass.
	    return new CComplexValue(DEFAULT_VALUE_ERROR_CODE, DEFAULT_VALUE_TRANSFORMER_CLASS);
	}

	@Override
	public XfrmErrorVariable createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
		// Variables of this type are always XfrmErrorVariable, initialised with RTE_E_OK and
		// RTE_TRANSFORMER_UNSPECIFIED.
		return new XfrmErrorVariable(this, name, getDefaultValue(), options, scope);
	}
}
