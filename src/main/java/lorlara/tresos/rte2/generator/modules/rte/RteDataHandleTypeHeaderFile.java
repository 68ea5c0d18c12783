/*
 * Generates Rte_DataHandleType.h, which includes Rte_Type.h and adds a global copy type for each
 * variable data instance of every partition whose implicit or explicit sender-receiver buffer
 * handling is managed by the RIPS plugin. Each copy type is registered in the intermediate model
 * under the instance's copy type name and emitted with double-declaration protection.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

public class RteDataHandleTypeHeaderFile extends RteCHeader {

	public RteDataHandleTypeHeaderFile(JavaGenContext javaGenContext, GenerationPhase genPhase) {
		super("include", "Rte_DataHandleType.h", "", javaGenContext, genPhase, "");

		addInclusions();
		addTypeDefinitions();
	}

	private void addInclusions() {
		addIncludeDirective("Rte_Type.h");
	}

	private void addTypeDefinitions() {
		addRteRipsTypeDefinitions();
	}

	private void addRteRipsTypeDefinitions() {

		// forEachOrdered keeps partition and instance order, so the first instance seen for a copy
		// type name decides its referenced type.
		IntermediateModel.getInstance().getPartitions().stream().flatMap(p -> p.getBswAndSwcVdis())
							.filter(rvdi -> rvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() || rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin())
							.forEachOrdered(rvdi -> addRipsGlobalCopyType(rvdi));
	}

	/**
	 * The registry lookup skips instances whose copy type name is already registered, so instances
	 * sharing a name yield a single type.
	 */
	private void addRipsGlobalCopyType(AbstractVariableDataInstance<?> vdi) {

		// Generate each copy type only once
		if (ImplementationDataTypes.getInstance().get(vdi.getRipsGlobalCopyNameType()) == null) {
			AbstractImplementationDataType referenceType;
			// Implicit handling with at least one data handle uses the first handle's data type;
			// explicit handling, or no handles at all, falls back to the instance's implementation
			// data type.
			if ((vdi.getDataHandleVariables().size() > 0) && (vdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin())) {
				// if implicit, take the data type of the first data handle variable
				referenceType = vdi.getDataHandleVariables().iterator().next().getDataType();
			} else {
				referenceType = vdi.getImplementationDataType();
			}
			addTypeWithDoubleDeclProtection(addRteRipsGlobalCopyType(referenceType, vdi.getRipsGlobalCopyNameType()));
		}
	}

	private AbstractImplementationDataType addRteRipsGlobalCopyType(AbstractImplementationDataType referenceImplDataType, String name) {
		// Creates a type reference to the given type under the copy type name and registers it
		// through the model's addOrGetImplementationDataType.
		return IntermediateModel.getInstance().addOrGetImplementationDataType(referenceImplDataType.createTypeReference(name));
	}
}
