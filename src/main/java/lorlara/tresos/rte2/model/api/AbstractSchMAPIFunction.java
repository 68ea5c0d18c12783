/*
 * Base for SchM API functions owned by a BSW scheduler name prefix rather than a software
 * component: the constructor registers the function with that prefix and records the calling BSW
 * module entity as its first executable. Partition and partition-state checks come from the
 * prefix's BSW module instance. The internal name equals the external one, no function hooks or
 * illegal-invocation DET check are generated, and the status variable starts from SCHM_E_OK.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CExternalVoidFunctionCall;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.Set;

public abstract class AbstractSchMAPIFunction extends AbstractAPIFunction {

	public AbstractSchMAPIFunction( BswSchedulerNamePrefix bsnp, String name, AbstractBswModuleEntity entity )
	{
		super( name );
		Assert.assertNotNull( "BswSchedulerNamePrefix", bsnp );
		m_bswSchedulerNamePrefix = bsnp;
		bsnp.addOrGetSchMAPIFunction( this, name );
		// addExecutable is final, so this constructor call cannot reach a subclass override before
		// the subclass is initialised.
		addExecutable( entity );
	}


	// region BswSchedulerNamePrefix

	private final BswSchedulerNamePrefix m_bswSchedulerNamePrefix;

	public BswSchedulerNamePrefix getBswSchedulerNamePrefix()
	{
		return m_bswSchedulerNamePrefix;
	}

	// endregion


	// region internal name

	@Override
	protected String getInternalFunctionName()
	{
		return m_externalName;
	}

	// endregion


	// region Function Hooks

	@Override
	protected CExternalVoidFunctionCall getFunctionHookStart()
	{
		return null;
	}

	@Override
	protected CExternalVoidFunctionCall getFunctionHookEnd()
	{
		return null;
	}

	// endregion


	// region Partition

	@Override
	public Partition getPartition()
	{
		return getBswSchedulerNamePrefix().getBswModuleInstance().getPartition();
	}

	@Override
	protected ICBoolean getPartitionStateInactiveCondition()
	{
		// A partition counts as inactive whenever its SchM state variable differs from
		// SCHM_PARTITION_ACTIVE.
		return getPartition().getSchMStateVariable().isNotEqualTo( IRteDefines.SCHM_PARTITION_ACTIVE );
	}

	@Override
	protected void addDetIllegalInvocationCheck( CStatements parent )
	{
		// no illegal invocation check for SchM API functions
	}

	protected IfBlock generatePartitionActiveBlock( CBlock block, Partition destinationPartition )
	{
		return block.ifBlock(
				RteAPI.checkSchMPartitionActive( destinationPartition ) );
	}

	/**
	 * In the same partition the destination state is checked directly. Across partitions a local
	 * copy of the destination's SchM state variable is declared, filled by reading the
	 * destination's state IP channel within the given calling context, and the if condition tests
	 * that local copy.
	 */
	public static IfBlock generatePartitionActiveBlock( ICallingContext context, CBlock block, Partition sourcePartition, Partition destinationPartition )
	{
		if ( sourcePartition.equals( destinationPartition ) )
		{
			return block.ifBlock( RteAPI.checkSchMPartitionActive( destinationPartition ) );
		}
		else
		{
			CPrimitiveVariable partitionState = (CPrimitiveVariable) block.addLocalVariable( destinationPartition.getSchMStateVariable() );
			destinationPartition.getSchMStateIPChannel().generateIPReceiveRead( context, block, null, new CVariable[] { partitionState } );
			return block.ifBlock( RteAPI.checkSchMPartitionActive( partitionState ) );
		}
	}

	// endregion


	// region Executables calling this API function

	@Override
	public Set<AbstractBswModuleEntity> getExecutables()
	{
		// Unchecked cast; it relies on every executable being added through the typed
		// addExecutable below.
		return (Set<AbstractBswModuleEntity>) super.getExecutables();
	}

	public final void addExecutable( AbstractBswModuleEntity exe )
	{
		super.addExecutable( exe );
	}

	// endregion


	// region Types and Variables

	@Override
	public CPrimitiveVariable getStatusVariable()
	{
		return getStatusVariable( function, ISchMErrorCodes.SCHM_E_OK );
	}

	@Override
	public IConstantProvider getConstantProvider()
	{
		return SchMConstantProvider.getInstance();
	}

	/**
	 * @return true if the actual scheduler API function is being invoked in the same way by all BSW schedulers (rather than by a specific one)
	 */
	public boolean isSharedAcrossPartitions()
	{
		return false;
	}

	// endregion

}
