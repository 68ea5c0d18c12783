package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CTypedPimType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

/**
 * Class CTypedPerInstanceMemory.
 *
 */
public class CTypedPerInstanceMemory extends AbstractPerInstanceMemory
{
	private final ISwDataDefProps m_effectiveSwDataDefProps;
	private String m_internalType;
	private String m_typeDefinition;

	/**
	 * Constructor for CTypedPerInstanceMemory.
	 *
	 */
	public CTypedPerInstanceMemory(AtomicSoftwareComponentInstance parent, IPerInstanceMemory pim) {
		// The PIM's short name is used as the PIM name.
		super(parent, pim.getShortName());
		
		setSwcServiceDependencyRef(findSwcServiceDependency(pim));
		// Unlike the AUTOSAR-typed variant, the properties are taken straight from the PIM, with
		// no resolver involved.
		m_effectiveSwDataDefProps = pim.getSwDataDefProps();
	}

	private String findSwcServiceDependency(IPerInstanceMemory pim){
		ISwcInternalBehavior intBeh = getAtomicSoftwareComponentInstance().getInternalBehavior();
		
		for(ISwcServiceDependency serviceDependency: intBeh.getServiceDependencys().values()){
			// The match is by identity with the per-instance memory resolved from the dependency's
			// permanent RAM block.
			if (pim == DataTypeUtils.resolvePerInstMemForPermanentRAMBlock(serviceDependency)){
				return DataModelAccess.getASPath(serviceDependency);
			}
		}
		
		return null;
	}
	
	/**
	 * Set the internal type name of the Per-Instance Memory.
	 *
	 * @param type
	 *            the internal type name of the Per-Instance Memory.
	 */
	public void setType(String type)
	{
		m_internalType = type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractImplementationDataType getImplementationDataType()
	{
		// A new type object is built on every call. For component type "Ctrl" and type "Buf" the
		// name is "Rte_PimType_Ctrl_Buf"; when setType was never called, the name ends in "null".
		return new CTypedPimType("Rte_PimType_" + getAtomicSoftwareComponentInstance().getComponentTypeName()
				+ "_" + m_internalType);
	}

	/**
	 * Get the internal type name of the Per-Instance Memory.
	 *
	 * @return the internal type name of the Per-Instance Memory.
	 */
	public String getUserType()
	{
		return m_internalType;
	}

	/**
	 * Get the Rte-typedef of the per-instance memory.
	 *
	 * @return the Rte-typedef of the per-instance memory.
	 */
	public String getRteTypeDefinition()
	{
		// With the same names and definition "uint8[4]" the result is "typedef uint8[4]
		// Rte_PimType_Ctrl_Buf;". When no definition is set, the text contains "null".
		return "typedef " + getTypeDefinition() + " " + getImplementationDataType().getName() + ";";
	}

	/**
	 * @param typeDefinition
	 *            Type definition content string.
	 *
	 */
	public void setTypeDefinition(String typeDefinition)
	{
		m_typeDefinition = typeDefinition;
	}

	/**
	 * Gets the type definition text content.
	 * 
	 * @return Type definition text content string or null if no type definition is needed.
	 */
	public String getTypeDefinition()
	{
		return m_typeDefinition;
	}

	@Override
	public ISwDataDefProps getEffectiveSwDataDefProps() {
		return m_effectiveSwDataDefProps;
	}
}
