/*
 * Represents one instance-level parameter of an atomic component instance. At construction it
 * resolves its flat-map descriptor, effective data definition properties, calibration flag and
 * converted initial value. It then searches the parent's internal behavior for a service
 * dependency whose RAM block is this parameter and whose per-instance memory exists on the parent;
 * only in that branch does it register itself with its group and its parent. When calibration
 * support is NONE, the NV ROM block name from EcuC, keyed by that dependency, replaces the default
 * buffer name. isAccessed depends on a C data API function set later.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.Map;

public class LocalParameterDataInstance extends AbstractParameterDataInstance {

	private final IFlatInstanceDescriptor m_flatInstanceDescriptor;
	private final ISwDataDefProps m_effectiveSwDataDefProps;
	private final boolean m_isCalibrationEnabled;
	private final ISwcServiceDependency m_swcServiceDependency;

	public LocalParameterDataInstance(AtomicSoftwareComponentInstance parent, IParameterDataPrototype parameter)
			throws OperationStatusException {
		// The last argument marks the parameter as shared when it belongs to an internal behavior
		// as a shared parameter.
		super(parent, parameter, parameter.getShortName(), parameter.getSwcInternalBehaviorOfSharedParameter() != null);
		// Uses the getters, so it relies on super having already stored the prototype and the
		// component instance.
		m_flatInstanceDescriptor = IntermediateModel.getInstance().getFlatMap().find(getParameterDataPrototype(),
				getSoftwareComponentInstance());
		m_effectiveSwDataDefProps = new SwDataDefPropsResolver(m_flatInstanceDescriptor, parameter, parent)
				.getEffectiveSwDataDefProps();
		// Calibration is decided once, from the resolved properties rather than the raw prototype
		// ones.
		m_isCalibrationEnabled = calculateIsCalibrationEnabled(m_effectiveSwDataDefProps);

		// Without an init value, no value is set here. Conversion errors propagate as
		// OperationStatusException.
		if (parameter.getInitValue() != null) {
			setInitValue(parent.getImplInitValueOfDataPrototype(parameter.getInitValue(), parameter,
					getApplicationDataType(), getImplementationDataType()));
		}
		if (parent.getInternalBehavior() != null) {
			ISwcServiceDependency serviceDep = null;
			for (ISwcServiceDependency serviceDependency : parent.getInternalBehavior().getServiceDependencys().values()) {
				// A dependency matches when its RAM block parameter is this exact prototype and
				// its PIM exists on the parent. The C-typed PIM is found by name; failing that, an
				// AUTOSAR-typed PIM is found by name, provided its variable belongs to the
				// parent's own behavior. If several dependencies match, the last one wins.
				if (parameter == DataTypeUtils.resolvePDPForRAMBlock(serviceDependency)) {
					AbstractPerInstanceMemory tmpPim = null;
					IPerInstanceMemory resolvedPim;
					if ((resolvedPim = DataTypeUtils.resolvePerInstMemForPermanentRAMBlock(serviceDependency)) != null) {
						tmpPim = parent.getCTypedPerInstanceMemorys().get(resolvedPim.getShortName());
					} else {
						IVariableDataPrototype vdp;
						if ((vdp = DataTypeUtils.resolveVDPForPermanentRAMBlock(serviceDependency)) != null &&
							vdp.getSwcInternalBehaviorOfArTypedPerInstanceMemory() ==
								parent.getInternalBehavior()) {
							tmpPim = parent.getArTypedPerInstanceMemorys().get(vdp.getShortName());
						}
					}
					if (tmpPim != null) {
						serviceDep = serviceDependency;
					}
				}
			}
			m_swcServiceDependency = serviceDep;
			// Group and parent registration happen only here; with no internal behavior, the
			// instance is not added to the parent's parameter set.
			addParameterInstanceToGroup();
			parent.addParameterDataInstance(this);
		} else {
			// There are no PIMs -> no serviceDependency at all
			m_swcServiceDependency = null;
		}
	}

	private CDataAPIFunction m_CDataAPIFunction = null;

	public ISwcServiceDependency getSwcServiceDependencyRef() {
		return m_swcServiceDependency;
	}

	public CDataAPIFunction getCDataAPIFunction() {
		return m_CDataAPIFunction;
	}

	public void setCDataAPIFunction(CDataAPIFunction cDataAPIFunction) {
		m_CDataAPIFunction = cDataAPIFunction;
	}

	@Override
	public boolean isCalibrationEnabled() {
		return m_isCalibrationEnabled;
	}

	@Override
	public AtomicSoftwareComponentInstance getSoftwareComponentInstance() {
		return (AtomicSoftwareComponentInstance) super.getSoftwareComponentInstance();
	}

	/**
	 * Looks up the AUTOSAR path of the service dependency in the EcuC map for this component
	 * instance; returns null without a dependency or without an entry.
	 */
	public String getMappedNvRomBlockName() {
		if (m_swcServiceDependency != null) {
			AtomicSoftwareComponentInstance swci = getSoftwareComponentInstance();
			Map<String, String> nvBlocks = IntermediateModel.getInstance().getEcucAccessor().rte
					.getBlockNeedsRomLocationSymbol(swci.getSoftwareComponentInstanceRef());
			return nvBlocks.get(DataModelAccess.getASPath(m_swcServiceDependency));
		}
		return null;
	}

	@Override
	public boolean isAccessed() {
		// True only after setCDataAPIFunction was given a non-null function.
		return m_CDataAPIFunction != null;
	}

	@Override
	public String getBufferName() {
		EcuCDataModelAccessor.CalibrationSupportType calibrationSupport = IntermediateModel.getInstance()
				.getEcucAccessor().rte.getCalibrationSupport();
		// The NV ROM block name overrides the buffer name only when calibration support is NONE;
		// otherwise, or when there is no mapping, the base name is used.
		String bufferName = EcuCDataModelAccessor.CalibrationSupportType.NONE.equals(calibrationSupport)
				? getMappedNvRomBlockName() : null;
		return (bufferName != null) ? bufferName : super.getBufferName();
	}

	@Override
	public boolean isMappedToNvRom() {
		// Independent of calibration support, unlike getBufferName.
		return getMappedNvRomBlockName() != null;
	}

	@Override
	public ISwDataDefProps getEffectiveSwDataDefProps() {
		return m_effectiveSwDataDefProps;
	}
}
