/*
 * Adapts the library's SwDataDefPropsResolver to the RTE instance model. The three-argument
 * constructor takes the data type mapping sets and instantiation data def props from the component
 * instance that owns the data prototype. It passes them, together with the flat instance
 * descriptor and the prototype, to the library constructor, while the other constructors forward
 * their arguments unchanged.
 */
package lorlara.tresos.rte2.helpers.swdatadefpropsresolver;

import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.instantiationdatadefprops.IInstantiationDataDefProps;

import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;

import java.util.Set;

public class SwDataDefPropsResolver extends eb.tresos.swcutils.api.asr40.swdatadefprops.SwDataDefPropsResolver
{
	public SwDataDefPropsResolver(IFlatInstanceDescriptor fid) {
		super(fid);
	}

	public SwDataDefPropsResolver(IApplicationDataType adt, HybridImplementationDataType idt, IAutosarDataPrototype adp, IInstantiationDataDefProps iddp) {
		super(adt, idt, adp, iddp);
	}

	/**
	 * The helpers are static because they run inside the super call, before this object exists.
	 */
	public SwDataDefPropsResolver(IFlatInstanceDescriptor fid, IAutosarDataPrototype adp, AbstractSwcBswInstance parent) {
		super(fid, adp, getDataTypeMappings(parent), getInstantiationDataDefProps(parent));
	}

	/**
	 * An atomic component supplies the mappings of its internal behavior, and a parameter
	 * component supplies those of its component type. Any other parent, null included, or an
	 * atomic component without internal behavior yields null.
	 */
	private static Set<? extends IDataTypeMappingSet> getDataTypeMappings(AbstractSwcBswInstance parent) {
		
		if(parent instanceof AtomicSoftwareComponentInstance) {
			ISwcInternalBehavior ib = ((AtomicSoftwareComponentInstance)parent).getInternalBehavior();
			if (ib != null) {
				return ib.getDataTypeMappings();
			}
		} else if (parent instanceof ParameterComponentInstance) {
			IParameterSwComponentType parameterSwcType = ((ParameterComponentInstance)parent).getComponentType();
			return parameterSwcType.getDataTypeMappings();
		}

		return null;
	}

	/**
	 * Follows the same parent cases as getDataTypeMappings, so both values passed to the
	 * superclass come from the same model element.
	 */
	private static Set<? extends IInstantiationDataDefProps> getInstantiationDataDefProps(AbstractSwcBswInstance parent) {

		if(parent instanceof AtomicSoftwareComponentInstance) {
			ISwcInternalBehavior ib = ((AtomicSoftwareComponentInstance)parent).getInternalBehavior();
			if (ib != null) {
				return ib.getInstantiationDataDefPropss();
			}
		} else if (parent instanceof ParameterComponentInstance) {
			IParameterSwComponentType parameterSwcType = ((ParameterComponentInstance)parent).getComponentType();
			return parameterSwcType.getInstantiationDataDefPropss();
		}

		return null;
	}
}
