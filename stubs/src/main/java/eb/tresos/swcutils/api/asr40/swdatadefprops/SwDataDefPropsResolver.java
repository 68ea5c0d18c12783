// Stand-in for the SWC utility library's SwDataDefProps resolver: the effective data definition properties of a data instance.
package eb.tresos.swcutils.api.asr40.swdatadefprops;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref.IAnyInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarParameterRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.instantiationdatadefprops.IInstantiationDataDefProps;

/**
 * Computes the effective SwDataDefProps of a data instance. The levels, from the most specific:
 * the instantiation data def props of the data prototype, the data prototype, its application
 * data type, and its implementation data type along the type references (down to the base type's
 * level). Each property is taken from the most specific level that sets it.
 */
public class SwDataDefPropsResolver {

	private final ISwDataDefProps m_effectiveSwDataDefProps;

	/**
	 * For a flat instance: its data prototype is the target of its ECU extract reference; the data
	 * type mappings and instantiation props are those of the component type of the innermost
	 * component prototype in the reference's context.
	 */
	public SwDataDefPropsResolver(IFlatInstanceDescriptor fid) {
		this(fid, null, getDataTypeMappings(fid), getInstantiationDataDefProps(fid));
	}

	/**
	 * For an application data type (may be null), its implementation data type (may be null), the
	 * data prototype (may be null) and its instantiation props (may be null).
	 */
	public SwDataDefPropsResolver(IApplicationDataType adt, HybridImplementationDataType idt, IAutosarDataPrototype adp,
			IInstantiationDataDefProps iddp) {
		m_effectiveSwDataDefProps = resolve(adt, idt, adp, iddp);
	}

	/**
	 * For a data prototype (or, when null, the target of the flat instance's ECU extract
	 * reference): its type is mapped to an implementation data type with the given data type
	 * mappings, and the instantiation props among the given ones that refer to it are used.
	 */
	public SwDataDefPropsResolver(IFlatInstanceDescriptor fid, IAutosarDataPrototype adp,
			Collection<? extends IDataTypeMappingSet> dataTypeMappings,
			Collection<? extends IInstantiationDataDefProps> instantiationDataDefProps) {
		final IAutosarDataPrototype prototype = adp != null ? adp : getDataPrototype(fid);
		if (prototype == null) {
			m_effectiveSwDataDefProps = null;
			return;
		}
		final IAutosarDataType type = prototype.getType();
		final IApplicationDataType adt = type instanceof IApplicationDataType ? (IApplicationDataType) type : null;
		final IImplementationDataType implType = DataTypeUtils.getImplementationDataType(type, dataTypeMappings);
		final HybridImplementationDataType idt = implType != null ? new HybridImplementationDataType(implType) : null;
		m_effectiveSwDataDefProps = resolve(adt, idt, prototype, findInstantiationDataDefProps(prototype, instantiationDataDefProps));
	}

	/**
	 * A copy of the entity (e.g. of effective properties) that can be changed without changing
	 * the original.
	 */
	public static <T extends IEntity> T cloneEntity(T entity) {
		return entity == null ? null : MergedSwDataDefProps.copy(entity);
	}

	/**
	 * The effective properties (a copy: changing them changes nothing in the model), or null when
	 * no level has any.
	 */
	public ISwDataDefProps getEffectiveSwDataDefProps() {
		return m_effectiveSwDataDefProps;
	}

	private static ISwDataDefProps resolve(IApplicationDataType adt, HybridImplementationDataType idt,
			IAutosarDataPrototype adp, IInstantiationDataDefProps iddp) {
		final List<ISwDataDefProps> levels = new ArrayList<>();
		if (iddp != null) {
			levels.add(iddp.getSwDataDefProps());
		}
		if (adp != null) {
			levels.add(adp.getSwDataDefProps());
		}
		if (adt != null) {
			levels.add(adt.getSwDataDefProps());
		}
		if (idt != null) {
			levels.add(idt.getSwDataDefProps());
		}
		return MergedSwDataDefProps.of(levels);
	}

	private static IInstantiationDataDefProps findInstantiationDataDefProps(IAutosarDataPrototype adp,
			Collection<? extends IInstantiationDataDefProps> candidates) {
		if (candidates == null) {
			return null;
		}
		for (IInstantiationDataDefProps candidate : candidates) {
			final IAutosarVariableRef variable = candidate.getVariableInstance();
			if (variable != null && (variable.getLocalVariable() == adp
					|| (variable.getAutosarVariable() != null && variable.getAutosarVariable().getAutosarDataPrototype() == adp))) {
				return candidate;
			}
			final IAutosarParameterRef parameter = candidate.getParameterInstance();
			if (parameter != null && (parameter.getLocalParameter() == adp
					|| (parameter.getAutosarParameter() != null && parameter.getAutosarParameter().getTargetAutosarDataPrototype() == adp))) {
				return candidate;
			}
		}
		return null;
	}

	private static IAutosarDataPrototype getDataPrototype(IFlatInstanceDescriptor fid) {
		final IAnyInstanceRef reference = fid != null ? fid.getEcuExtractReference() : null;
		final IEntity target = reference != null ? reference.getTarget() : null;
		return target instanceof IAutosarDataPrototype ? (IAutosarDataPrototype) target : null;
	}

	/** The component type of the innermost component prototype in the flat instance's context. */
	private static ISwComponentType getComponentType(IFlatInstanceDescriptor fid) {
		final IAnyInstanceRef reference = fid != null ? fid.getEcuExtractReference() : null;
		ISwComponentType componentType = null;
		if (reference != null) {
			for (IEntity context : reference.getContextElements()) {
				if (context instanceof ISwComponentPrototype) {
					componentType = ((ISwComponentPrototype) context).getType();
				}
			}
		}
		return componentType;
	}

	private static Collection<? extends IDataTypeMappingSet> getDataTypeMappings(IFlatInstanceDescriptor fid) {
		final ISwComponentType componentType = getComponentType(fid);
		if (componentType instanceof IAtomicSwComponentType) {
			final ISwcInternalBehavior behavior = ((IAtomicSwComponentType) componentType).getInternalBehavior();
			return behavior != null ? behavior.getDataTypeMappings() : null;
		}
		if (componentType instanceof IParameterSwComponentType) {
			return ((IParameterSwComponentType) componentType).getDataTypeMappings();
		}
		return null;
	}

	private static Collection<? extends IInstantiationDataDefProps> getInstantiationDataDefProps(IFlatInstanceDescriptor fid) {
		final ISwComponentType componentType = getComponentType(fid);
		if (componentType instanceof IAtomicSwComponentType) {
			final ISwcInternalBehavior behavior = ((IAtomicSwComponentType) componentType).getInternalBehavior();
			return behavior != null ? behavior.getInstantiationDataDefPropss() : null;
		}
		if (componentType instanceof IParameterSwComponentType) {
			return ((IParameterSwComponentType) componentType).getInstantiationDataDefPropss();
		}
		return null;
	}
}
