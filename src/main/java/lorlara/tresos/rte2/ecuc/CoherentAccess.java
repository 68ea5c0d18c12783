/*
 * Ties a set of component prototypes and the variable accesses they read and write to one
 * data-model node, and answers whether a given access by a given component instance falls in this
 * group. The sets are kept as passed, not copied, so later changes by the caller show here.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;

import java.util.Set;

/**
 * <pre>
 * CoherentAccess contains a list of *consistent* signal groups, which consists of 
 * the a list of swc prototypes and the following list:
 * 1) Variable Accesses
 * </pre>
 */
public class CoherentAccess
{
	private final Set<ISwComponentPrototype> softwareComponentPrototypes;
	private final Set<IVariableAccess> readVariableAccesses;
	private final Set<IVariableAccess> writeVariableAccesses;
	private final DCtxt dctxt;

	public CoherentAccess(Set<ISwComponentPrototype> swcPrototypes,
		Set<IVariableAccess> readVarAccess, Set<IVariableAccess> writeVarAccess, DCtxt dctxt)
	{
		this.softwareComponentPrototypes = swcPrototypes;
		this.readVariableAccesses = readVarAccess;
		this.writeVariableAccesses = writeVarAccess;
		this.dctxt = dctxt;
	}

	/**
	 * True only when the access is in the read set and the instance's prototype is in the
	 * prototype set; a listed access made by an unlisted component gives false.
	 */
	public boolean referencesReadAccess(IVariableAccess readAccess,
		AtomicSoftwareComponentInstance swci)
	{
		return readVariableAccesses.contains(readAccess)
			&& softwareComponentPrototypes.contains(swci.getSoftwareComponentInstance());
	}

	/**
	 * Same two-part check as the read case, against the write set.
	 */
	public boolean referencesWriteAccess(IVariableAccess writeAccess,
		AtomicSoftwareComponentInstance swci)
	{
		return writeVariableAccesses.contains(writeAccess)
			&& softwareComponentPrototypes.contains(swci.getSoftwareComponentInstance());
	}

	public DCtxt getDCtxt()
	{
		return dctxt;
	}

	@Override
	public String toString()
	{
		// Write accesses come first, then read accesses on a new line using the platform
		// separator.
		return getDCtxt().getName() + ": WriteAccesses: " + writeVariableAccesses.toString()
			+ System.getProperty("line.separator") + "ReadAccesses: "
			+ readVariableAccesses.toString();
	}
}
