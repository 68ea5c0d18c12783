/*
 * Models a per-instance memory typed by an AUTOSAR variable data prototype and taking its name
 * from that prototype's short name. The constructor resolves the effective data-def properties and
 * looks up the service dependency whose permanent RAM block is this prototype; the base class uses
 * that reference to decide NvRAM mapping. The implementation data type and measurement buffer are
 * set later by callers and stay null until then.
 */
package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

/**
 * Class ArTypedPerInstanceMemory.
 *
 */
public class ArTypedPerInstanceMemory extends AbstractPerInstanceMemory implements IMeasurable
{

	private AbstractImplementationDataType m_implementationDataType = null;

	private MeasurementBufferInstance m_measurementBuffer = null;
	private final ISwDataDefProps m_effectiveSwDataDefProps;

	/**
	 * Constructor for ArTypedPerInstanceMemory.
	 *
	 */
	public ArTypedPerInstanceMemory(AtomicSoftwareComponentInstance parent, IVariableDataPrototype arPim) {
		super(parent, arPim.getShortName());
		
		// The resolver reads the parent instance through the getter, so this must run after
		// super() has stored it.
		SwDataDefPropsResolver swDataDefPropsResolver = new SwDataDefPropsResolver(null, arPim, getAtomicSoftwareComponentInstance());
		m_effectiveSwDataDefProps = swDataDefPropsResolver.getEffectiveSwDataDefProps();
		// The reference stays null when no dependency matches, so NvRAM lookups then use a null
		// key.
		setSwcServiceDependencyRef(findSwcServiceDependency(arPim));
	}
	
	private String findSwcServiceDependency(IVariableDataPrototype arPim){
		ISwcInternalBehavior intBeh = getAtomicSoftwareComponentInstance().getInternalBehavior();
		
		for(ISwcServiceDependency serviceDependency: intBeh.getServiceDependencys().values()){
			// The match is by object identity, so it holds only when the resolver returns this
			// same prototype instance.
			if (arPim == DataTypeUtils.resolveVDPForPermanentRAMBlock(serviceDependency)){
				return DataModelAccess.getASPath(serviceDependency);
			}
		}
		
		// Null means no service dependency of the internal behavior claims this prototype.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMeasurementBuffer(MeasurementBufferInstance buffer) {
		m_measurementBuffer = buffer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MeasurementBufferInstance getMeasurementBuffer() {
		return m_measurementBuffer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public INSTANCE_TYPE getInstanceType() {
		// Measurement treats every prototype-typed PIM as a plain variable.
		return INSTANCE_TYPE.VARIABLE;
	}

	/**
	 * Set the {@link AbstractImplementationDataType} of the Per-Instance Memory.
	 *
	 * @param implementationDataType
	 *            the {@link AbstractImplementationDataType} of the Per-Instance Memory.
	 */
	public void setImplementationDataType(AbstractImplementationDataType implementationDataType)
	{
		m_implementationDataType = implementationDataType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractImplementationDataType getImplementationDataType()
	{
		// Returns null until setImplementationDataType has been called.
		return m_implementationDataType;
	}

	@Override
	public ISwDataDefProps getEffectiveSwDataDefProps() {
		return m_effectiveSwDataDefProps;
	}

}
