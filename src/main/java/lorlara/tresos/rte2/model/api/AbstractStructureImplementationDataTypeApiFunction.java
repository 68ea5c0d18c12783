/*
 * Base for macros that work on one optional element of a structure implementation data type. The
 * macro name joins the API name, structure type name and element name with underscores, and
 * equality and hashing use only that name. getApiMacro locates the bitfield element of the
 * structure that holds the optional element's flag and hands it, with the element index, to the
 * subclass mapping.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStructureImplementationDataTypeApiFunction {

	public AbstractStructureImplementationDataTypeApiFunction(
			String apiName,
			StructureImplementationDataType structImplDataType,
			CVariable structElementVariable) {
		// E.g. API name A, structure type T and element e give A_T_e.
		m_name = String.format("%s_%s_%s", apiName, structImplDataType.getName(), structElementVariable.getName());
		m_structImplDataType = structImplDataType;
		m_structElementVariable = structElementVariable;
	}
	
	private final String m_name;
	private final StructureImplementationDataType m_structImplDataType;
	private final CVariable m_structElementVariable;
	
	public CFunctionLikeMacro getApiMacro() {
		List<CVariable> arguments = getArguments();
		// Subclasses overriding getArguments must keep the structure argument at index 0, or this
		// cast fails; the structure must have an element named availabilityBitfield.
		CStructure structVariable = (CStructure) arguments.get(0);
		CArray availabilityBitFieldVariable = (CArray) structVariable.getElement("availabilityBitfield");
		int optionalElementIndex = m_structImplDataType.getOptionalElementIndex(m_structElementVariable);
		// Each bitfield element covers eight optional elements, so index 10 selects element 1 by
		// integer division.
		CPrimitiveVariable availabilityVariable = (CPrimitiveVariable) availabilityBitFieldVariable.getElement(optionalElementIndex / 8);
		
		CFunctionLikeMacro macro = new CFunctionLikeMacro(
				m_name,
				getApiMapping(arguments, availabilityVariable, optionalElementIndex),
				getReturnType(),
				arguments.toArray(new CVariable[arguments.size()]));
		return macro;
	}
	
	@Override
	public int hashCode() {
		return m_name.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Any two instances with the same name are equal, even of different subclasses, consistent
		// with hashCode.
		if (super.equals(obj)) {
			return true;
		} else if (obj instanceof AbstractStructureImplementationDataTypeApiFunction) {
			return m_name.equals(((AbstractStructureImplementationDataTypeApiFunction) obj).m_name);
		} else {
			return false;
		}
	}

	protected List<CVariable> getArguments() {
		List<CVariable> result = new ArrayList<CVariable>(2);
		// The default argument list holds one INOUT macro argument named data of the structure
		// type.
		result.add(new Argument(m_structImplDataType, "data", ArgumentDirectionType.INOUT).createMacroArgument().getCVariable());
		return result;
	}
	
	protected abstract ICValue getApiMapping(List<CVariable> arguments, CPrimitiveVariable availabilityVariable, int optionalElementIndex);
	protected abstract AbstractImplementationDataType getReturnType();

}
