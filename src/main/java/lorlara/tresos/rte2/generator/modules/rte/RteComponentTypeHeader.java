/*
 * Generates Rte_<componentType>_Type.h for one atomic software component instance, using the
 * memory sections of that instance's partition. The constructor adds an include of Rte_Type.h,
 * then five macro sections in fixed order: enumeration literals, range limits, invalid values,
 * mode declarations and data type API macros. It then adds the mode declaration group types to the
 * type declaration section. Each section starts with a subsection comment followed by an #ifndef
 * RTE_CORE block, so its contents are seen only when a software component includes the header. A
 * section whose source collection is empty still emits its comment and an empty guard.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.datatypes.AbstractDataType;
import lorlara.tresos.rte2.model.datatypes.Range;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

public class RteComponentTypeHeader extends RteCHeader {

	/**
	 * Supplies every collection the sections are built from.
	 */
	private final AtomicSoftwareComponentInstance softwareComponentInstance;

	/**
	 * The final super argument is the partition name, so memory sections follow the instance's
	 * partition; the header file name comes from the component type name.
	 */
	public RteComponentTypeHeader(String folder, JavaGenContext javaGenContext, GenerationPhase genPhase, AtomicSoftwareComponentInstance aSCI) {
		super(folder, String.format("%s%s_Type.h", "Rte_", aSCI.getComponentTypeName()), String.format("This file contains the application-specific types for component type %s",
				aSCI.getComponentTypeName()), javaGenContext, genPhase, aSCI.getPartition().getName());

		// Has to be assigned before the add* calls, since each of them reads this field.
		this.softwareComponentInstance = aSCI;

		addInclusions();
		addMacros();
		addTypeDefinitions();
	}

	/**
	 * Places the header in the "include" folder.
	 */
	public RteComponentTypeHeader(JavaGenContext javaGenContext, GenerationPhase genPhase, AtomicSoftwareComponentInstance aSCI) {
		this("include", javaGenContext, genPhase, aSCI);
	}

	private void addInclusions() {
		addIncludeDirective("Rte_Type.h");
	}

	/**
	 * The call order fixes the order of the sections in the generated header.
	 */
	private void addMacros() {
		addEnumConstants();
		addRangeDefines();
		addInvalidValues();
		addModeDeclarations();
		addApis();
	}

	private void addEnumConstants() {
		CFileStatements enumSection = new CFileStatements();
		enumSection.addComment(subSectionComment("enumeration constants"));
		m_macrosSection.appendsn(enumSection);

		// Every section uses this same RTE_CORE guard, so RTE core code that includes the header
		// skips these definitions.
		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		enumSection.addMacro(rteCoreMacro);

		softwareComponentInstance.getEnumerationLiterals().values().forEach(literal -> {
			rteCoreMacro.appendsn(literal.generateDefinition(true));
		});
	}

	private void addRangeDefines() {
		CFileStatements rangeDefSection = new CFileStatements();
		rangeDefSection.addComment(subSectionComment("range definitions"));
		m_macrosSection.appendsn(rangeDefSection);

		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		rangeDefSection.addMacro(rteCoreMacro);

		for (Range range : softwareComponentInstance.getRanges().values()) {
			// For a range named R this emits R_LowerLimit and R_UpperLimit, carrying the range's
			// limit values.
			rteCoreMacro.appendsn(new CDefineMacro(range.getName() + "_LowerLimit", new CPrimitiveValue(range.getLowerLimit())));
			rteCoreMacro.appendsn(new CDefineMacro(range.getName() + "_UpperLimit", new CPrimitiveValue(range.getUpperLimit())));
		}
	}

	private void addInvalidValues() {
		CFileStatements invalidValueSection = new CFileStatements();
		invalidValueSection.addComment(subSectionComment("invalid values"));
		m_macrosSection.appendsn(invalidValueSection);

		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		invalidValueSection.addMacro(rteCoreMacro);

		for (AbstractDataType datatype : softwareComponentInstance.getProcessedDataTypes()) {
			// Data types with no invalid value for this instance return null and are skipped; a
			// type named T with one gets the define InvalidValue_T.
			CValue invalidValue = datatype.getInvalidValue(softwareComponentInstance, APIOperationStatus.getOkStatus());
			if (invalidValue != null) {
				rteCoreMacro.appendsn(new CDefineMacro("InvalidValue_" + datatype.getName(), invalidValue));
			}
		}
	}

	private void addModeDeclarations() {
		CFileStatements modeDeclarationSection = new CFileStatements();
		modeDeclarationSection.addComment(subSectionComment("mode declarations"));
		m_macrosSection.appendsn(modeDeclarationSection);

		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		modeDeclarationSection.addMacro(rteCoreMacro);

		// For each external mode declaration group set, the mode transition define comes first,
		// followed by the mode declaration defines in sorted order.
		for (ModeDeclarationDefineSet modeDeclDefineSet : softwareComponentInstance.getExternalModeDeclarationDefineSets().values()) {
			rteCoreMacro.appendsn(modeDeclDefineSet.getModeTransitionDefine().generateDefinition(true));
			modeDeclDefineSet.getSortedModeDeclarationDefines().forEach(define -> rteCoreMacro.appendsn(define.generateDefinition(true)));
		}
	}

	private void addApis() {
		CFileStatements apiSection = new CFileStatements();
		apiSection.addComment(subSectionComment("API"));
		m_macrosSection.appendsn(apiSection);

		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		apiSection.addMacro(rteCoreMacro);

		softwareComponentInstance.getDataTypeAPIs().forEach(macro -> rteCoreMacro.appendsn(macro.getApiMacro()));
	}

	/**
	 * Unlike the macro sections, this one goes into the type declaration section.
	 */
	private void addTypeDefinitions() {
		CFileStatements modeTypeSection = new CFileStatements();
		modeTypeSection.addComment(subSectionComment("mode declaration group types"));
		m_typeDeclSection.appendsn(modeTypeSection);

		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		modeTypeSection.addMacro(rteCoreMacro);

		for (ModeDeclarationDefineSet modeDeclDefineSet : softwareComponentInstance.getExternalModeDeclarationDefineSets().values()) {
			// Each mode type is wrapped in its own #ifndef/#define guard named by the set's mode
			// type define, so its typedef is emitted only once even if another header defines the
			// same guard.
			CIfEndifMacro modeTypeDefine = new CIfEndifMacro(new CIfNotDefMacro(modeDeclDefineSet.getModeTypeDefine()));
			rteCoreMacro.appendsn(modeTypeDefine);
			modeTypeDefine.appendsn(new CDefineMacro(modeDeclDefineSet.getModeTypeDefine()));
			// The mode type is declared as a reference to the set's implementation data type under
			// the mode type name.
			modeTypeDefine.addType(modeDeclDefineSet.getImplementationDataType().createTypeReference(modeDeclDefineSet.getModeType()));
		}
	}
}
