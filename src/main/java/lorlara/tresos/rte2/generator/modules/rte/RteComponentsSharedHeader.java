/*
 * Generates Rte_Components_Shared.h, which includes TSMem.h and declares the non-static global RTE
 * variables of every partition as external. For each partition, it first sets the partition's
 * upper-case name as the memory section name of the external declaration section. It then declares
 * four groups in order: data handle variables, NV RAM block dirty flags, mode switch
 * synchronisation flags and mode counter variables. Each group is sorted with
 * m_memorySectionComparator before its declarations are added.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.List;
import java.util.stream.Collectors;

public class RteComponentsSharedHeader extends RteCHeader {

	public RteComponentsSharedHeader(JavaGenContext javaGenContext, GenerationPhase generationPhase) {
		super("include", "Rte_Components_Shared.h", "This file contains external Rte declarations shared across multiple components", javaGenContext, generationPhase, "");
		addInclusions();
		addExternalDeclarations();
	}

	private void addInclusions() {
		addIncludeDirective("TSMem.h");
	}

	private void addExternalDeclarations() {

		// Process all non static data handles as well as non static
		// dirty flags for each partition
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {

			// Has to precede this partition's declarations so they use its memory sections; the
			// next partition overwrites the name.
			m_extVarDefSection.setPartitionMemSecName(partition.getName().toUpperCase());

			// Get non static data handles not managed by the RIPS plugin
			List<DataHandleVariable> dataHandleVariables = partition
																	.getDataHandleVariables().stream().filter(
																												dhv -> !dhv.isStatic()
																														&& !dhv.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin())
																	.sorted(m_memorySectionComparator).collect(Collectors.toList());

			for (DataHandleVariable dhv : dataHandleVariables) {
				addGlobalVariableDeclaration(dhv);
			}

			// add NV ram block dirty flags (global)
			List<CPrimitiveVariable> dirtyFlags = partition
															.getRVariableDataInstances().stream().filter(
																											rvdi -> (rvdi.getNvRamBlock() != null) && (rvdi.getNvRamBlock().getDirtyFlag() != null)
																													&& !rvdi.getNvRamBlock().getDirtyFlag().isStatic() &&
																													rvdi.getConnectedVariableDataInstances().stream()
																															.anyMatch(pvdi -> pvdi.getIWriteAPIs().size() > 0))
															.map(rvdi -> rvdi.getNvRamBlock().getDirtyFlag()).distinct()
															.sorted(m_memorySectionComparator).collect(Collectors.toList());

			for (CPrimitiveVariable df : dirtyFlags) {
				addGlobalVariableDeclaration(df);
			}

			// Mode switch synchronisation flags and mode counters are declared without any static
			// filter.
			List<CPrimitiveVariable> modeSwitchSynchFlags = partition
																		.getModeSwitchSynchFlags().stream()
																		.sorted(m_memorySectionComparator).collect(Collectors.toList());

			for (CPrimitiveVariable modeSwitchSynchFlag : modeSwitchSynchFlags) {
				addGlobalVariableDeclaration(modeSwitchSynchFlag);
			}

			List<CPrimitiveVariable> modeCounterVariables = partition
																		.getModeCounterVariables().stream()
																		.sorted(m_memorySectionComparator).collect(Collectors.toList());

			for (CPrimitiveVariable modeCounterVariable : modeCounterVariables) {
				addGlobalVariableDeclaration(modeCounterVariable);
			}
		}
	}

}
