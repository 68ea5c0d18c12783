package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;

import java.util.LinkedHashSet;

/**
 * Base for implicit write APIs; narrows accessors to P-side types and adds the P-port dirty flag
 * entry to the component data structure.
 */
public abstract class AbstractIWriteAPIFunction extends
      AbstractImplicitSRAPIFunction
{

	public AbstractIWriteAPIFunction(
			AtomicSoftwareComponentInstance swci, String name,
			PVariableDataInstance pvdi)
	{
		super(swci, name, pvdi);
	
	}
	@Override
	public PVariableDataInstance getVariableDataInstance()
	{
		return (PVariableDataInstance) super.getVariableDataInstance();
	}

	@Override
	public void allocateOsObjects()
	{
		// nothing is required for IWrite
	}

	@Override
	public SwcPPortInstance getPortInstance()
	{
		return (SwcPPortInstance) super.getPortInstance();
	}

	/**
	 * Creates access to dirty flags pointing to the current nvRam block according to the P-port or the
	 * associated R-ports. Each dirty flag is accessed only once.
	 * The assigned value is true.
	 *
	 * @return created access or null if not required
	 */
	protected ICValue setDirtyFlagsToTrue(Arguments macroArguments)
	{
		// A LinkedHashSet drops a dirty flag shared by several connected R-ports, so each is
		// assigned only once, in encounter order.
		LinkedHashSet<CVariable> dirtyFlagsToSet = new LinkedHashSet<>();

		if (getPortInstance().getProvidePortDirtyFlag() != null)
		{
			// if configured, use dirty flag from P-port. For all DataHandle this is
			// the same dirty flag, so only once dirty flag
			dirtyFlagsToSet.add(((CPointer) getInstanceHandle(macroArguments).getElement(getPortInstance().getDFSectionEntryName())).followRef());
		}
		else
		{
			// without a port dirty flag, use the dirty flags of the NvRAM blocks
			// of the connected R-ports
			for (RVariableDataInstance rvdi : getVariableDataInstance().getConnectedVariableDataInstances())
			{
				NvRamBlock nvRamBlock = rvdi.getNvRamBlock();
				if (nvRamBlock != null)
				{
					CVariable dirtyFlag = nvRamBlock.getDirtyFlag();
					if(dirtyFlag != null)
					{
						dirtyFlagsToSet.add(dirtyFlag);
					}
				}
			}
		}

		// Stays null when no flag is found, so callers get null rather than an empty expression;
		// two flags A and B yield "A = TRUE, B = TRUE".
		ICValue assignedDirtyFlags = null;
		for (CVariable dirtyFlagToSet : dirtyFlagsToSet)
		{
			ICValue assignedDirtyFlag = dirtyFlagToSet.assignValue(CDefine.TRUE);
			assignedDirtyFlags = (assignedDirtyFlags == null)?assignedDirtyFlag: assignedDirtyFlags.comma(assignedDirtyFlag);
		}

		return assignedDirtyFlags;
	}

   @Override
   public void allocateSectionEntry()
   {
      // The data handle entry is added before the dirty flag entry, so the entries keep that order
      // in the structure.
      super.allocateSectionEntry();
      ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
      CPrimitiveVariable df = getPortInstance().getProvidePortDirtyFlag();
      if (df != null)
      {
         cds.addDirtyFlagSectionEntry(getPortInstance().getDFSectionEntryName());
      }
   }

   @Override
   public void allocateSectionEntryInit()
   {
      // Must run after allocateSectionEntry, because the element looked up by name below is only
      // there once that entry was added.
      super.allocateSectionEntryInit();
      ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
      CPrimitiveVariable df = getPortInstance().getProvidePortDirtyFlag();
      if (df != null)
      {
         CVariable cdsInstanceEntry = instance.getElement(getPortInstance().getDFSectionEntryName());
         cdsInstanceEntry.setInitValue(df.getAddress());
      }
   }
}
