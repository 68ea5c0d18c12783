package lorlara.tresos.rte2.generator;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.generator.api.generator.ParameterSet;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generated.templates.Rte_BufferAllocation_txt_Template;
import lorlara.tresos.rte2.generated.templates.Rte_IrvAllocation_txt_Template;
import lorlara.tresos.rte2.generated.templates.Rte_h_Template;
import lorlara.tresos.rte2.generator.modules.rte.ComponentTemplateCFile;
import lorlara.tresos.rte2.generator.modules.rte.OsStubUserHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteBufferHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteCallbackHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentHookHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentTypeHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentsSharedHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteConfigHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteDataHandleTypeHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteHookHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteMainCFile;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteNvMDataHeader;
import lorlara.tresos.rte2.generator.modules.rte.RtePartitionCFile;
import lorlara.tresos.rte2.generator.modules.rte.RtePartitioningHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteSmcDataPartitionCFile;
import lorlara.tresos.rte2.generator.modules.rte.RteSmcDataPartitionHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteSmcHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteTypesHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteUserDefinedExclusiveAreaHeader;
import lorlara.tresos.rte2.generator.modules.rte.SchMHeader;
import lorlara.tresos.rte2.generator.modules.rte.SchMModuleHookHeader;
import lorlara.tresos.rte2.generator.modules.rte.SchMTypeHeaderFile;
import lorlara.tresos.rte2.jaxb.IDCounterSingleton;
import lorlara.tresos.rte2.jaxb.RteSchemaOutputResolver;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.SmcBuffers;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.oscomconfig.RteSvcAsRequestOperation;
import lorlara.tresos.rte2.util.CodeIndent;

import eb.tresos.os.svcneeds.OsPushOperation;
import eb.tresos.svclib.api.legacy.SvcAsLegacyBackend;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;
import eb.tresos.swcutils.api.asr40.TargetDepBaseTypePropertiesAccessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Implementation of the ICodeGenerator2 interface.
 */
public class RteGenerator extends AbstractRteGenerator implements ICodeGenerator2 {

	/** The name of the system property indicating whether or not the OS should be configured. */
	private static final String CONFIGURE_OS_PARAMETER = "rte.configureOs";
	/** The value of the system property selecting the legacy ECUC configuration of the OS. */
	private static final String CONFIGURE_OS_OPTION_ECUC = "ecuc";
	
	@Override
	protected GENERATOR getCurrent() {
		return GENERATOR.RTE;
	}

	/**
	 * The generate method.
	 *
	 * <p>Prepares the internal model, checks the license and generates the Rte and
	 * Bsw scheduler files depending on the generation phase.
	 *
	 * @param context context of generation and validation.
	 */
	@Override
	public void generate(CodeGeneratorContext context) {
		try {
	
			// A null model, or a model without a generation context, ends generation silently. Any
			// reason is left to prepareModel and the context.
			IntermediateModel imModel = prepareModel(context);
			if (imModel == null || imModel.getRteGenContext() == null) {
				return;
			}
			
			// Checked before any file is written, so a configuration whose partitioning is not
			// licensed produces no output at all.
			if (!doLicenseCheck(context, imModel)) {
				/* The license is not sufficient to generate the model export, abort! */
				return;
			}
			
	        // A missing base type description is reported but does not stop generation; the later
	        // steps still run.
	        if (!TargetDepBaseTypePropertiesAccessor.isAvailable(imModel.getEcucAccessor().getRteConfigurationNode()))
	            context.addMessage(RteOperationStatus.FAILED_TO_FIND_BASETYPES_INFORMATION());
						
			/* Helper for debugging the tool itself. */
			if (IntermediateModel.isRteDebug() || imModel.getEcucAccessor().rte.isRteDataModelExportEnabled()) {
				// The model is exported before any code generation, so the export exists even if
				// generation fails later.
				serializeToXML(imModel, context);
			}

			/* Generate core files first */
			if (!generateCoreRteParts(context, imModel)) {
			    //not first class error at this point, please check context, there are some hints
			    return;
			}

			RteGenContext rteGenContext = imModel.getRteGenContext();

			/* Generate Rte specific files */
			if ((GenerationPhase.FULL.equals(rteGenContext.getGenerationPhase()) 
					|| GenerationPhase.RTE_ONLY.equals(rteGenContext.getGenerationPhase()))
					&& !generateRteParts(context, imModel)) {
			    //not first class error at this point, please check context, there are some hints
			    return;
			}
			
			/* Generate Bsw scheduler specific files */
			if ((GenerationPhase.FULL.equals(rteGenContext.getGenerationPhase()) 
					|| GenerationPhase.BSW_SCHED_ONLY.equals(rteGenContext.getGenerationPhase()))
					&& !generateBswSchedulerParts(context, imModel)) {
			    //not first class error at this point, please check context, there are some hints
			    return;
			}

            // Only after all files are generated, because the checks look at the execution history
            // recorded on the channels.
            if (IntermediateModel.isRteDebug()) {
                doSanityChecks(imModel);
            }
			
			// Runs only after every generation step succeeded, because any failure returns
			// earlier.
			if (isConfigureLegacyOs()) {
				List<AbstractSvcRequestOperation> providers = new ArrayList<>();
				providers.add(new OsPushOperation());

				List<AbstractSvcRequestOperation> requesters = new ArrayList<>();
				requesters.add(new RteSvcAsRequestOperation());

				// Every status returned by the legacy backend is forwarded to the context,
				// whatever its severity.
				List<APIOperationStatus> svcStatus = SvcAsLegacyBackend
				        .doRun(context, providers, requesters);
				for (APIOperationStatus status : svcStatus) {
					context.addMessage(status);
				}
			}
            
		} catch (RuntimeException e) {
			// In debug mode the exception is printed and rethrown so the failure is visible.
			// Otherwise it becomes a fatal message in the context and generate returns normally.
			if (IntermediateModel.isRteDebug()) {
				// #DEBUG When debugging, throw the exception again: the exception
				// gets only logged, we want to see the problem!
				//
				e.printStackTrace();
				throw e;
			} else {
				// Report the internal error of the generator as a fatal error message
				// instead of propagating the exception.
                APIOperationStatus status = APIOperationStatus.getOkStatus();
                showFatalErrorMessage(status, e);
                context.addMessage(status);
                return;
			}
		} finally {
            // Runs on every exit, including the early returns and a rethrown exception, so the
            // shared model singleton never carries state into the next generator run.
            IntermediateModel.resetInstance();
        }
	}

	private void doSanityChecks(IntermediateModel imModel) {
        for (AbstractSingleIpChannel ipChannel : imModel.getIpChannels().values()) {
            // Every channel is checked for each core index from 0 up to, but not including, the
            // configured core count. With 2 cores, that means cores 0 and 1 for each channel.
            for (long core = 0; core < imModel.getEcucAccessor().os.getNumCores(); core++) {
                ipChannel.checkRuntimeExecutionHistory(core);
            }
        }
	}

	/**
	 * Generates the core parts of the Rte, not depending on the generation phase to be one of the following:
	 * <ul>
	 * <li> Rte + Rte templates.
	 * <li> Scheduler related templates.
	 * </ul>
	 * 
	 * @param context	context object.
	 * @param imModel	internal model.
	 * @return			true, if we could generate successful our code.
	 */
    private boolean generateCoreRteParts(CodeGeneratorContext context,
            IntermediateModel imModel) {
        // With only one partition, the multi partition main files, the partitioning header and the
        // shared memory files are all left out.
        boolean multiplePartitionsDefined = imModel.getPartitions().size() > 1;
        boolean coreGenerationSuccessful = true;
        RteGenContext rteGenContext = imModel.getRteGenContext();
        SmcBuffers smcBuffers = imModel.getSmcBuffers();

        try {
			// The output file name must be set before generateTemplate, which writes and then
			// closes the context's current writer.
			rteGenContext.setOutputFileName("include/Rte.h");
			generateTemplate(Rte_h_Template.class, rteGenContext);
			
            
            // Rte_Types.h
            new RteTypesHeaderFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();

            // Rte_Cfg.h
            new RteConfigHeader(rteGenContext).generate();

            // Rte_Hook.h
            new RteHookHeader(rteGenContext).generate();

            // Rte_StubUser.h
            if (IntermediateModel.isRteDebug()) {
                new OsStubUserHeaderFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
            }

            if (multiplePartitionsDefined) {

                // Rte_Main.h
                new RteMainHeaderFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();

                // Rte_Main.c - main file for multipartition configuration
                new RteMainCFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
            }

            // Each partition gets its own main header, C file and internal header. setPartition
            // comes first because the generators may read the current partition from the shared
            // context.
            for (Partition partition : imModel.getPartitions()) {
                rteGenContext.setPartition(partition);

                // Rte_Main.h for partition
                new RteMainPartitionHeader(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), partition).generate();

                // Rte_Main.c - main file for partition
                new RtePartitionCFile(rteGenContext.getJavaGenContext(), partition, rteGenContext.getGenerationPhase()).generate();

                // Rte_Intern.h
                new RteInternHeaderFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), partition).generate();
            }

            // The RTE_CONTRACT phase does not produce the shared components header.
            if (!GenerationPhase.RTE_CONTRACT.equals(rteGenContext.getGenerationPhase())) {
                new RteComponentsSharedHeader(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
            }

            // Rte_Partitioning.h
            if (multiplePartitionsDefined) {
                new RtePartitioningHeader(rteGenContext, rteGenContext.getGenerationPhase()).generate();
            }

            // Each entry of the partition id list gives one data C file and one header. The C file
            // name adds the pair's second value as a suffix, for example a suffix "_1_2" gives
            // "src/Rte_Smc_Data_1_2.c".
            if (multiplePartitionsDefined && imModel.hasSmcChannels()) {
                for (Pair<String, String> partitionIdAndNamesList : smcBuffers.getAllPartitionIdLists()) {
                    String filePath = "src/Rte_Smc_Data" + partitionIdAndNamesList.getLast() + ".c";
                    new RteSmcDataPartitionCFile(filePath, rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), partitionIdAndNamesList).generate();
                    new RteSmcDataPartitionHeader(smcBuffers, rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), partitionIdAndNamesList).generate();
                }
                new RteSmcHeader(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
            }

            if (imModel.isUserDefinedEAConfigured()) {
                new RteUserDefinedExclusiveAreaHeader(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
            }

            if (imModel.getEcucAccessor().rte.isRteRipsSupportEnabled()) {
                new RteDataHandleTypeHeaderFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
                new RteBufferHeaderFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
            }
        } catch (IOException ex) {
            context.addMessage(RteOperationStatus.FAILED_TO_OPEN_OUTFILE_FILE(ex.getMessage()));
            coreGenerationSuccessful = false;
        }
        return coreGenerationSuccessful;
	}

    /**
     * Generates the specific parts of the Rte, depending on the generation phase to be one of the following:
     * <ul>
     * <li> Rte + Rte templates.
     * </ul>
     * 
     * @param context	context object.
     * @param imModel	internal model.
     * @return			true, if we could generate successful our code.
     */
	private boolean generateRteParts(CodeGeneratorContext context, IntermediateModel imModel) {
		boolean codeGenerationSuccessful = true;
        RteGenContext rteGenContext = imModel.getRteGenContext();
		
        try {
            // Rte_Callback.h
            new RteCallbackHeaderFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
            
            // Rte_NvMData.h
			rteGenContext.setOutputFileName("include/Rte_NvMData.h");
			new RteNvMDataHeader(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase()).generate();
			
			// Rte_<component>.c / .h files
            Set<String> processedComponentTypes = new LinkedHashSet<String>();
            
            // Component files are generated once per component type, not once per instance. The
            // first instance found, in partition order, sets the context for that type.
            for (Partition partition : imModel.getPartitions()) {
                rteGenContext.setPartition(partition);

                for (AtomicSoftwareComponentInstance aSCI : partition.getAtomicComponentInstances()) {
                    // only generate once for apps which are instantiated multiple times
                    if (!processedComponentTypes.contains(aSCI.getComponentTypeRef())) {
                        // The type reference is the key, so a second instance of the same type in
                        // another partition is skipped.
                        processedComponentTypes.add(aSCI.getComponentTypeRef());
                        rteGenContext.setAtomicSoftwareComponentInstance(aSCI);
                        new RteComponentHookHeader(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), aSCI.getComponentTypeName()).generate();
                        // Nv components get only the hook header. The component header, the type
                        // header and the C template are generated only for other component types.
                        if (!(aSCI instanceof NvSoftwareComponentInstance)) {
                            new RteComponentHeader(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), aSCI).generate();
                            new RteComponentTypeHeader(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), aSCI).generate();
                            new ComponentTemplateCFile(rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), aSCI).generate();
                        }
                    }
                }
            }
			// The allocation reports are written after all component files. Each report needs its
			// own output file name, set before the template runs.
			rteGenContext.setOutputFileName("doc/RteBufferAllocationInfo.txt");
			generateTemplate(Rte_BufferAllocation_txt_Template.class, rteGenContext);

			rteGenContext.setOutputFileName("doc/RteIrvAllocationInfo.txt");
			generateTemplate(Rte_IrvAllocation_txt_Template.class, rteGenContext);
		} catch (IOException ex) {
		    context.addMessage(RteOperationStatus.FAILED_TO_OPEN_OUTFILE_FILE(ex.getMessage()));
		    codeGenerationSuccessful = false;
		}
		
        return codeGenerationSuccessful;
	}

    /**
     * Generates the specific parts of the Bsw scheduler, depending on the generation phase to be one of the following:
     * <ul>
     * <li> Scheduler related templates.
     * </ul>
     * 
     * @param context  context object
     * @param imModel  internal model.
     * @return         true, if we could generate this part successful.
     */
    private boolean generateBswSchedulerParts(CodeGeneratorContext context, IntermediateModel imModel) {
	    boolean codeGenerationSuccessful = true;
	    RteGenContext rteGenContext = imModel.getRteGenContext();
	
        try {
        	
			// SchM/SchM_<module-short-name>[#partition-postfix]
        	
        	LinkedHashMap<String, List<BswSchedulerNamePrefix>> fileNames2bsnps = imModel.getPartitions().stream()
        		.flatMap(p -> p.getBswModuleInstances().stream())
        		.flatMap(mi -> mi.getBsnps().stream())
        		.collect(Collectors.groupingBy(
        			bsnp -> (bsnp.getName() + bsnp.getBswModuleInstance().getPostfix()), 
        			LinkedHashMap::new, 
        			Collectors.mapping(Function.identity(), Collectors.toList())));
            
			for (Map.Entry<String, List<BswSchedulerNamePrefix>> fileName2bsnps : fileNames2bsnps.entrySet()) {
                String fileNamePrefix = "SchM_" + fileName2bsnps.getKey();
		            
                // Every group holds at least one element, so next() always succeeds. The partition
                // and module instance are taken from the first element of the group.
                rteGenContext.setPartition(fileName2bsnps.getValue().iterator().next().getBswModuleInstance().getPartition());
                rteGenContext.setBswModuleInstance(fileName2bsnps.getValue().iterator().next().getBswModuleInstance());
                rteGenContext.setBsnps(fileName2bsnps.getValue());
	                
                // SchM/SchM_<module-short-name>[#partition-postfix]_Type
                new SchMTypeHeaderFile(fileNamePrefix, rteGenContext).generate();
	                
                // SchM/SchM_<module-short-name>[#partition-postfix]_Hook
                new SchMModuleHookHeader(fileNamePrefix, rteGenContext).generate(); 
	                
                // SchM/SchM_<module-short-name>[#partition-postfix]
                new SchMHeader("include", fileNamePrefix, rteGenContext, fileName2bsnps.getValue()).generate();
			}
		} catch (IOException ex) {
		    context.addMessage(RteOperationStatus.FAILED_TO_OPEN_OUTFILE_FILE(ex.getMessage()));
		    codeGenerationSuccessful = false;
		}
	
	    return codeGenerationSuccessful;
	}

	/**
	 * Generates a specific template.
	 * @param template			the template to generate.
	 * @param rteGenContext	the core generation context.
	 */
	private void generateTemplate(Class<?> template, RteGenContext rteGenContext) {
        // The template output is indented before it is written. When review instructions are
        // enabled, the HTML highlighting is removed from the generated code first.
        StringBuffer output = new StringBuffer();
        rteGenContext.getJetEngine().generate(template, output);
        CharSequence indentedOutput = CodeIndent.indent(output, rteGenContext.getJavaGenContext().gen);
        rteGenContext.getWriter().append(IntermediateModel.getInstance().getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions() ? 
        		CodeHTMLMarkup.removeHtmlHighLightingTextFromExpression(indentedOutput) : indentedOutput);
        // The writer is closed after each template. The caller must set a new output file name
        // before the next generateTemplate call.
        rteGenContext.getWriter().close();
	}
	
	/**
	 * Enables or disables the generator output depending on the current edition set in the
	 * license and the one defined in the configuration.
	 * @param context	code generation context.
	 * @param imModel	the internal model.
	 * @return			true, if we should continue generating the model export.
	 */
    private boolean doLicenseCheck(CodeGeneratorContext context,
			IntermediateModel imModel) {
    	boolean licenseValid = false;
    	
		RteEcuCAccessor.InterPartitionCommunication currentIpcMethod = imModel.getEcucAccessor().rte.getInterPartitionCommunication();
		// With partitioning disabled, only one partition is accepted. Every other partitioning
		// method needs either of the two license feature pairs checked below.
		switch (currentIpcMethod) {
			case Disabled:
				if (imModel.getPartitions().size() > 1) {
					context.addMessage(RteOperationStatus.PARTITIONING_INTER_PARTITION_COMMUNICATION_DISABLED());
				} else {
					licenseValid = true;
				}
				
				break;
			case Ioc:
			case SharedMemory:
			case Mixed:
				if (context.getDCtxtVariable().xpath.isTrue("(lic:feature('RTE_PARTITIONING') or lic:feature('EB_RTE_PARTITIONING'))") 
				|| context.getDCtxtVariable().xpath.isTrue("(lic:feature('RTE_PARTITIONING_SHARED_MEM') or lic:feature('EB_RTE_PARTITIONING_SHARED_MEM'))")) {
					licenseValid = true;
				} else {
					context.addMessage(RteOperationStatus.PARTITIONING_NO_LICENSE());
				}
				
				break;
			// Any other method leaves licenseValid false without adding a message, so generation
			// stops silently.
			default:
				break;
		}		
		
		return licenseValid;
	}

	/**
	 * Returns true if we should configure the OS using the legacy ECUC interface of the OS. This is selected
	 * by setting the system property {@value #CONFIGURE_OS_PARAMETER} to {@value #CONFIGURE_OS_OPTION_ECUC}.
	 * 
	 * @return	true if the legacy OS configuration should be used.
	 */
	private boolean isConfigureLegacyOs() {
		boolean configureOs = false;
		// Only the exact, case sensitive value "ecuc" turns on the legacy OS configuration. A
		// missing property or any other value turns it off.
		if (System.getProperty(CONFIGURE_OS_PARAMETER) != null && CONFIGURE_OS_OPTION_ECUC.equals(System.getProperty(CONFIGURE_OS_PARAMETER))) {
			configureOs = true;
		}
		return configureOs;
	}

	/**
	 * Returns the default generation mode.
	 * 
	 * @return	the default mode.
	 */
	public String getDefaultMode() {
		return "generate";
	}

	/**
	 * Returns the generation modes supported by this generator.
	 * 
	 * @param parameters	the generator parameters.
	 * @return				the available modes.
	 */
	public String[] getAvailableModes(ParameterSet parameters) {
		return new String[]{"generate", "verify"};
	}

	
	/**
	 * Serializes the given model.
	 * 
	 * @param model Rte model
	 * @param context code generation context.
	 */
	private void serializeToXML(IntermediateModel model, CodeGeneratorContext context) {
		String modelName = null;
		
		try {
		    // The ID counter is set up before marshalling and always cleared afterwards, even when
		    // the export fails.
		    IDCounterSingleton.init();

			JAXBContext jaxbContext = JAXBContext.newInstance(IntermediateModel.class);
			Marshaller mar = jaxbContext.createMarshaller();
			
			mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			
			if (IntermediateModel.isRteDebug()) {			
			    /*
			     * #DEBUG When debugging, name the exported model after the grandparent folder
				 * of the output path: <folder-name>_model.xml.
				 */
				File outputParent = context.getOutputPath().getParentFile();
				// In debug mode the file is named after the grandparent folder of the output path.
				// If that folder does not exist, the default name is used instead.
				if (null != outputParent
				    && null != outputParent.getParentFile()) {
					modelName = outputParent.getParentFile().getName() + "_model.xml";
				}
			}
			if (null == modelName) {
				modelName = "RteDataModel.xml";
			}

            mar.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "RteModel.xsd");

			File outputDir = new File(context.getOutputPath(), "doc");
            // The return value of mkdir is ignored. If the directory cannot be created, marshal
            // fails and the failure is reported as an export failure.
            outputDir.mkdir();
    		mar.marshal(model, new File(outputDir, modelName));

			File schemaFile = new File(outputDir, "RteModel.xsd");
			jaxbContext.generateSchema(new RteSchemaOutputResolver(schemaFile));
		} catch (Exception e) {
            APIOperationStatus status = APIOperationStatus.getOkStatus();
            OperationStatus childStatus = status.addStatus(
                    RteOperationStatus.RTE_DATA_MODEL_EXPORT_FAILURE());
            childStatus.setStackTrace(e.getStackTrace());
            context.addMessage(status);
            return;
        } finally {
            IDCounterSingleton.clear();
        }
    }
}
