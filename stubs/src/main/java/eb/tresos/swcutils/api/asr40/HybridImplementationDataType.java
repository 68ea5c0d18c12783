// Stand-in for the SWC utility library's hybrid implementation data type: a type or type element seen through its type references.
package eb.tresos.swcutils.api.asr40;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eb.tresos.swcutils.api.asr40.swdatadefprops.MergedSwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;

/**
 * An implementation data type or an element of one, treated alike: a TYPE_REFERENCE is followed
 * to the referenced type, so the category, the sub elements and the properties are those of the
 * type that the data finally has, while properties set on the referring level win over those of
 * the referenced types.
 */
public class HybridImplementationDataType {

	private final IImplementationDataType m_type;

	private final IImplementationDataTypeElement m_element;

	public HybridImplementationDataType(IImplementationDataType type) {
		m_type = type;
		m_element = null;
	}

	public HybridImplementationDataType(IImplementationDataTypeElement element) {
		m_type = null;
		m_element = element;
	}

	/** The short name of the type or element. */
	public String getShortName() {
		return m_type != null ? m_type.getShortName() : (m_element != null ? m_element.getShortName() : null);
	}

	private String getOwnCategory() {
		return m_type != null ? m_type.getCategory() : (m_element != null ? m_element.getCategory() : null);
	}

	private ISwDataDefProps getOwnSwDataDefProps() {
		return m_type != null ? m_type.getSwDataDefProps() : (m_element != null ? m_element.getSwDataDefProps() : null);
	}

	/**
	 * The chain of implementation data types that the type references lead to, in order (empty
	 * unless the category is TYPE_REFERENCE).
	 */
	private List<IImplementationDataType> getReferencedTypes() {
		final List<IImplementationDataType> chain = new ArrayList<>();
		final Set<IImplementationDataType> visited = new HashSet<>();
		if (m_type != null) {
			visited.add(m_type);
		}
		String category = getOwnCategory();
		ISwDataDefProps props = getOwnSwDataDefProps();
		while (DataTypeUtils.CATEGORY_TYPE_REFERENCE.equals(category) && props != null) {
			final IImplementationDataType next = props.getImplementationDataType();
			if (next == null || !visited.add(next)) {
				break;
			}
			chain.add(next);
			category = next.getCategory();
			props = next.getSwDataDefProps();
		}
		return chain;
	}

	/**
	 * The category after following the type references (a reference to a STRUCTURE gives
	 * STRUCTURE).
	 */
	public String getCategory() {
		final List<IImplementationDataType> referenced = getReferencedTypes();
		return referenced.isEmpty() ? getOwnCategory() : referenced.get(referenced.size() - 1).getCategory();
	}

	/**
	 * The effective SwDataDefProps: each property from the first level along the type references
	 * (starting with this type or element) that sets it.
	 */
	public ISwDataDefProps getSwDataDefProps() {
		final List<ISwDataDefProps> levels = new ArrayList<>();
		levels.add(getOwnSwDataDefProps());
		for (IImplementationDataType referenced : getReferencedTypes()) {
			levels.add(referenced.getSwDataDefProps());
		}
		return MergedSwDataDefProps.of(levels);
	}

	/**
	 * The sub elements of the type the data finally has, in their order.
	 */
	public List<HybridImplementationDataType> getHybridSubElements() {
		final List<IImplementationDataType> referenced = getReferencedTypes();
		final Collection<? extends IImplementationDataTypeElement> subElements;
		if (!referenced.isEmpty()) {
			subElements = referenced.get(referenced.size() - 1).getSubElements().values();
		} else if (m_type != null) {
			subElements = m_type.getSubElements().values();
		} else if (m_element != null) {
			subElements = m_element.getSubElements().values();
		} else {
			subElements = Collections.emptyList();
		}
		final List<HybridImplementationDataType> result = new ArrayList<>();
		for (IImplementationDataTypeElement subElement : subElements) {
			result.add(new HybridImplementationDataType(subElement));
		}
		return result;
	}

	/** Whether the data is an array. */
	public boolean isArray() {
		return DataTypeUtils.CATEGORY_ARRAY.equals(getCategory());
	}

	/** Whether the data is a structure, a union or an array. */
	public boolean isStructureUnionOrArray() {
		final String category = getCategory();
		return DataTypeUtils.CATEGORY_ARRAY.equals(category) || DataTypeUtils.CATEGORY_STRUCTURE.equals(category)
				|| "UNION".equals(category);
	}

	/** The element of an array (its one sub element), or null for anything else. */
	public HybridImplementationDataType getArrayElement() {
		if (!isArray()) {
			return null;
		}
		final List<HybridImplementationDataType> subElements = getHybridSubElements();
		return subElements.isEmpty() ? null : subElements.get(0);
	}

	/**
	 * The number of elements of an array: the array size given on its element, or null when the
	 * data is no array or no size is given.
	 */
	public Long getArraySize() {
		final HybridImplementationDataType arrayElement = getArrayElement();
		if (arrayElement == null || arrayElement.m_element == null) {
			return null;
		}
		return arrayElement.m_element.getArraySize();
	}

	@Override
	public String toString() {
		return getShortName() + " (" + getCategory() + ")";
	}
}
