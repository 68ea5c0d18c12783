// Stand-in for the SWC utility library's AUTOSAR 4.0 data type utilities: type mappings, categories, value and RAM block resolution.
package eb.tresos.swcutils.api.asr40;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantReference;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeHandlingEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeSemanticsEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMap;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarParameterRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedDataAssignment;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

/**
 * Resolution of AUTOSAR 4.0 data types: the implementation type of an application type, the
 * categories of implementation types along their type references, variable size arrays, constant
 * references and the data assigned to the NvRAM roles of a service dependency.
 */
public final class DataTypeUtils {

	/** Category of an implementation data type that refers to another one. */
	static final String CATEGORY_TYPE_REFERENCE = "TYPE_REFERENCE";

	/** Category of a primitive implementation data type. */
	static final String CATEGORY_VALUE = "VALUE";

	/** Category of an array implementation data type. */
	static final String CATEGORY_ARRAY = "ARRAY";

	/** Category of a structure implementation data type. */
	static final String CATEGORY_STRUCTURE = "STRUCTURE";

	/** Role of the RAM block in a service dependency of an NvM block. */
	static final String ROLE_RAM_BLOCK = "ramBlock";

	/** Role of the ROM block (the default value of the RAM block) in a service dependency of an NvM block. */
	static final String ROLE_DEFAULT_VALUE = "defaultValue";

	/** Property of the array size semantics of an element (ARRAY-SIZE-SEMANTICS). */
	private static final String ARRAY_SIZE_SEMANTICS = "arraySizeSemantics";

	/** Base type encodings of signed values: two's complement, one's complement, sign magnitude, floats. */
	private static final Set<String> SIGNED_ENCODINGS = Set.of("2C", "1C", "SM", "IEEE754");

	private DataTypeUtils() {
	}

	// ------------------------------------------------------------------ type mappings

	/**
	 * The implementation data type of a data type: an implementation data type is its own; an
	 * application data type gives the implementation type that the first data type map of the
	 * mapping sets maps it to, or null when none maps it.
	 */
	public static IImplementationDataType getImplementationDataType(IAutosarDataType type,
			Collection<? extends IDataTypeMappingSet> dataTypeMappingSets) {
		if (type instanceof IImplementationDataType) {
			return (IImplementationDataType) type;
		}
		if (type == null || dataTypeMappingSets == null) {
			return null;
		}
		for (IDataTypeMappingSet mappingSet : dataTypeMappingSets) {
			if (mappingSet == null) {
				continue;
			}
			for (IDataTypeMap map : mappingSet.getDataTypeMaps()) {
				if (type.equals(map.getApplicationDataType()) && map.getImplementationDataType() != null) {
					return map.getImplementationDataType();
				}
			}
		}
		return null;
	}

	/**
	 * Sorts the two data prototypes of a data prototype mapping into (inner, outer): the inner one
	 * is the one among the inner interface's data prototypes.
	 */
	public static Pair<IAutosarDataPrototype, IAutosarDataPrototype> getInnerAndOuterDataPrototype(
			IDataPrototypeMapping dataMapping, Map<String, ? extends IAutosarDataPrototype> innerDataPrototypes,
			Map<String, ? extends IAutosarDataPrototype> outerDataPrototypes) {
		final IAutosarDataPrototype first = dataMapping.getFirstDataPrototype();
		final IAutosarDataPrototype second = dataMapping.getSecondDataPrototype();
		if (innerDataPrototypes.containsValue(first) && !innerDataPrototypes.containsValue(second)) {
			return new Pair<>(first, second);
		}
		if (innerDataPrototypes.containsValue(second) && !innerDataPrototypes.containsValue(first)) {
			return new Pair<>(second, first);
		}
		// both or neither in the inner interface (e.g. the same interface on both sides): the
		// outer side decides
		if (outerDataPrototypes.containsValue(first) && !outerDataPrototypes.containsValue(second)) {
			return new Pair<>(second, first);
		}
		return new Pair<>(first, second);
	}

	// ------------------------------------------------------------------ categories

	/**
	 * The category of the implementation data type as written.
	 */
	public static String getCategoryOfImplementationDataType(IImplementationDataType type) {
		return type != null ? type.getCategory() : null;
	}

	/**
	 * The category of the implementation data type element as written.
	 */
	public static String getCategoryOfImplementationDataType(IImplementationDataTypeElement element) {
		return element != null ? element.getCategory() : null;
	}

	/**
	 * The category of the implementation data type after following its type references: a
	 * TYPE_REFERENCE to a STRUCTURE gives STRUCTURE. A reference that leads nowhere (or in a
	 * circle) stays TYPE_REFERENCE.
	 */
	public static String resolveCategoryOfImplementationDataType(IImplementationDataType type) {
		if (type == null) {
			return null;
		}
		return resolveCategory(type.getCategory(), type.getSwDataDefProps());
	}

	/**
	 * The category of the implementation data type element after following its type references.
	 */
	public static String resolveCategoryOfImplementationDataType(IImplementationDataTypeElement element) {
		if (element == null) {
			return null;
		}
		return resolveCategory(element.getCategory(), element.getSwDataDefProps());
	}

	private static String resolveCategory(String category, ISwDataDefProps swDataDefProps) {
		if (!CATEGORY_TYPE_REFERENCE.equals(category)) {
			return category;
		}
		final IImplementationDataType referenced = getFinalReferencedType(swDataDefProps);
		return referenced != null ? referenced.getCategory() : category;
	}

	/**
	 * The last implementation data type of the chain of type references that starts at the given
	 * properties, or null when they refer to none.
	 */
	static IImplementationDataType getFinalReferencedType(ISwDataDefProps swDataDefProps) {
		final Set<IImplementationDataType> visited = new HashSet<>();
		IImplementationDataType current = swDataDefProps != null ? swDataDefProps.getImplementationDataType() : null;
		while (current != null && visited.add(current) && CATEGORY_TYPE_REFERENCE.equals(current.getCategory())) {
			final ISwDataDefProps props = current.getSwDataDefProps();
			final IImplementationDataType next = props != null ? props.getImplementationDataType() : null;
			if (next == null) {
				break;
			}
			current = next;
		}
		return current;
	}

	/**
	 * For a TYPE_REFERENCE: the referenced implementation data type that defines the data
	 * constraint, i.e. the first type along the chain of type references that has one, or the
	 * last type of the chain when none has one. Null for other categories or when nothing is
	 * referenced.
	 */
	public static IImplementationDataType resolveTypeReference(String category, ISwDataDefProps swDataDefProps) {
		if (!CATEGORY_TYPE_REFERENCE.equals(category) || swDataDefProps == null) {
			return null;
		}
		final Set<IImplementationDataType> visited = new HashSet<>();
		IImplementationDataType current = swDataDefProps.getImplementationDataType();
		while (current != null && visited.add(current)) {
			final ISwDataDefProps props = current.getSwDataDefProps();
			if (props != null && props.getDataConstr() != null) {
				return current;
			}
			final IImplementationDataType next = (props != null && CATEGORY_TYPE_REFERENCE.equals(current.getCategory()))
					? props.getImplementationDataType()
					: null;
			if (next == null) {
				return current;
			}
			current = next;
		}
		return current;
	}

	// ------------------------------------------------------------------ variable size arrays

	/**
	 * Whether the application array is a one-dimensional variable size array: its element has
	 * VARIABLE-SIZE semantics and is not itself an array.
	 */
	public static boolean isVSALinear(IApplicationArrayDataType arrayType) {
		final IApplicationArrayElement element = arrayType != null ? arrayType.getElement() : null;
		return element != null && element.getArraySizeSemantics() == ArraySizeSemanticsEnum.VARIABLESIZE
				&& !(element.getType() instanceof IApplicationArrayDataType);
	}

	/**
	 * Whether the application array is a multi-dimensional variable size array whose dimensions
	 * all have the same size (ALL-INDICES-SAME-ARRAY-SIZE).
	 */
	public static boolean isVSASquare(IApplicationArrayDataType arrayType) {
		final IApplicationArrayElement element = arrayType != null ? arrayType.getElement() : null;
		return element != null && element.getArraySizeSemantics() == ArraySizeSemanticsEnum.VARIABLESIZE
				&& element.getArraySizeHandling() == ArraySizeHandlingEnum.ALLINDICESSAMEARRAYSIZE
				&& element.getType() instanceof IApplicationArrayDataType;
	}

	/**
	 * Whether the implementation data type is the structure of a one-dimensional variable size
	 * array: a STRUCTURE of exactly two elements, the size indicator (a value) first and then an
	 * ARRAY of VARIABLE-SIZE semantics whose element is not an array.
	 */
	public static boolean isVSALinear(IImplementationDataType type) {
		if (type == null || !CATEGORY_STRUCTURE.equals(resolveCategoryOfImplementationDataType(type))) {
			return false;
		}
		final Collection<? extends IImplementationDataTypeElement> elements = type.getSubElements().values();
		if (elements.size() != 2) {
			return false;
		}
		final Iterator<? extends IImplementationDataTypeElement> it = elements.iterator();
		final IImplementationDataTypeElement sizeIndicator = it.next();
		final IImplementationDataTypeElement payload = it.next();
		final String sizeIndicatorCategory = resolveCategoryOfImplementationDataType(sizeIndicator);
		if (!CATEGORY_VALUE.equals(sizeIndicatorCategory)) {
			return false;
		}
		if (!CATEGORY_ARRAY.equals(payload.getCategory()) || !hasVariableSizeSemantics(payload)) {
			return false;
		}
		for (IImplementationDataTypeElement payloadElement : payload.getSubElements().values()) {
			if (CATEGORY_ARRAY.equals(resolveCategoryOfImplementationDataType(payloadElement))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the implementation data type element has VARIABLE-SIZE array size semantics, read
	 * through the generic model view (the element's interface has no getter for it).
	 */
	private static boolean hasVariableSizeSemantics(IImplementationDataTypeElement element) {
		if (element instanceof IClassEntity) {
			for (Object value : ((IClassEntity) element).modelGetAttribute(ARRAY_SIZE_SEMANTICS)) {
				final String literal = String.valueOf(value).trim();
				if (ArraySizeSemanticsEnum.VARIABLESIZE.toString().equals(literal)
						|| ArraySizeSemanticsEnum.VARIABLESIZE.name().equals(literal)) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ values

	/**
	 * The value specification itself, or for a constant reference the value of the referenced
	 * constant, following references to references. A reference without constant (or a circle of
	 * references) gives the last reference.
	 */
	public static IValueSpecification resolveValueSpecification(IValueSpecification valueSpec) {
		final Set<IValueSpecification> visited = new HashSet<>();
		IValueSpecification current = valueSpec;
		while (current instanceof IConstantReference && visited.add(current)) {
			final IConstantSpecification constant = ((IConstantReference) current).getConstant();
			if (constant == null || constant.getValueSpec() == null) {
				break;
			}
			current = constant.getValueSpec();
		}
		return current;
	}

	/**
	 * Parses an integer as written in AUTOSAR models and C: decimal with optional sign, "0x"
	 * hexadecimal, "0b" binary, or a leading "0" for octal.
	 *
	 * @throws NumberFormatException if the text is not such an integer
	 */
	public static BigInteger parseBigInteger(String text) {
		String value = text.trim();
		boolean negative = false;
		if (value.startsWith("-") || value.startsWith("+")) {
			negative = value.startsWith("-");
			value = value.substring(1);
		}
		final BigInteger magnitude;
		final String lower = value.toLowerCase();
		if (lower.startsWith("0x")) {
			magnitude = new BigInteger(value.substring(2), 16);
		} else if (lower.startsWith("0b")) {
			magnitude = new BigInteger(value.substring(2), 2);
		} else if (value.length() > 1 && value.startsWith("0")) {
			magnitude = new BigInteger(value.substring(1), 8);
		} else {
			magnitude = new BigInteger(value);
		}
		return negative ? magnitude.negate() : magnitude;
	}

	/**
	 * Whether the mask's set bits form one contiguous run (0x38 yes, 0x28 no); false for zero and
	 * negative masks.
	 */
	public static boolean isSingleContiguousBitField(BigInteger mask) {
		if (mask == null || mask.signum() <= 0) {
			return false;
		}
		final BigInteger shifted = mask.shiftRight(mask.getLowestSetBit());
		// a run of ones plus one is a power of two
		return shifted.add(BigInteger.ONE).bitCount() == 1;
	}

	/**
	 * Whether the base type holds unsigned values: every encoding except two's complement, one's
	 * complement, sign magnitude and IEEE 754 floats (no encoding means unsigned). False for no
	 * base type.
	 */
	public static boolean isUnsigned(ISwBaseType baseType) {
		if (baseType == null) {
			return false;
		}
		final String encoding = baseType.getBaseTypeEncoding();
		return encoding == null || !SIGNED_ENCODINGS.contains(encoding.trim().toUpperCase());
	}

	/**
	 * Whether the two property sets convert values the same way: the same compu method, unit and
	 * base type (two missing property sets are equal).
	 */
	public static boolean haveEqualConversionProps(ISwDataDefProps first, ISwDataDefProps second) {
		if (first == null || second == null) {
			return first == second;
		}
		return same(first.getCompuMethod(), second.getCompuMethod()) && same(first.getUnit(), second.getUnit())
				&& same(first.getBaseType(), second.getBaseType());
	}

	private static boolean same(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}

	// ------------------------------------------------------------------ NvRAM blocks

	/**
	 * The AUTOSAR typed per instance memory (a variable data prototype) assigned to the RAM block
	 * role of the service dependency, or null.
	 */
	public static IVariableDataPrototype resolveVDPForPermanentRAMBlock(ISwcServiceDependency serviceDependency) {
		final IRoleBasedDataAssignment assignment = getAssignedData(serviceDependency, ROLE_RAM_BLOCK);
		if (assignment != null) {
			final IAutosarVariableRef usedData = assignment.getUsedDataElement();
			if (usedData != null && usedData.getLocalVariable() instanceof IVariableDataPrototype) {
				return (IVariableDataPrototype) usedData.getLocalVariable();
			}
		}
		return null;
	}

	/**
	 * The C typed per instance memory assigned to the RAM block role of the service dependency, or
	 * null.
	 */
	public static IPerInstanceMemory resolvePerInstMemForPermanentRAMBlock(ISwcServiceDependency serviceDependency) {
		final IRoleBasedDataAssignment assignment = getAssignedData(serviceDependency, ROLE_RAM_BLOCK);
		return assignment != null ? assignment.getUsedPim() : null;
	}

	/**
	 * The parameter data prototype assigned to the ROM block role (the default value of the RAM
	 * block) of the service dependency, or null.
	 */
	public static IParameterDataPrototype resolvePDPForRAMBlock(ISwcServiceDependency serviceDependency) {
		final IRoleBasedDataAssignment assignment = getAssignedData(serviceDependency, ROLE_DEFAULT_VALUE);
		if (assignment != null) {
			final IAutosarParameterRef usedParameter = assignment.getUsedParameterElement();
			if (usedParameter != null && usedParameter.getLocalParameter() instanceof IParameterDataPrototype) {
				return (IParameterDataPrototype) usedParameter.getLocalParameter();
			}
		}
		return null;
	}

	private static IRoleBasedDataAssignment getAssignedData(ISwcServiceDependency serviceDependency, String role) {
		if (serviceDependency == null) {
			return null;
		}
		for (IRoleBasedDataAssignment assignment : serviceDependency.getAssignedDatas()) {
			if (role.equals(assignment.getRole())) {
				return assignment;
			}
		}
		return null;
	}
}
