package lorlara.tresos.rte2.generator;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.GeneratorWriter;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.engines.JetGenEngine;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * RTE generator context.
 *
 */
public class RteGenContext {

    private final GenerationPhase m_generationPhase;
    private GeneratorWriter m_fileWriter = null;
    /** name of file which is currently under generation */
    private String m_outputFileName = null;
    /** true, if current file under generation is a header file, false otherwise */
    private boolean m_isHeader = false;
    /** header comment for each file */
    private String m_headerComment = null;
    
    private AtomicSoftwareComponentInstance m_atomicSoftwareComponentInstance = null;
    private Partition m_currentPartition = null;

    private BswModuleInstance m_currentBswModuleInstance = null;
    
    private List <BswSchedulerNamePrefix> m_bsnps;
    
	private final JavaGenContext m_javaGenContext;
    private final JetGenEngine m_jetEngine;

	public JavaGenContext getJavaGenContext() {
		return m_javaGenContext;
	}
    /**
     * Constructor
     *
     * @param context the code generator context
     * @param autosarRoot the AUTOSAR root of the system model
     * @param generationPhase the generation phase
     */
    private RteGenContext(CodeGeneratorContext context, IAUTOSAR autosarRoot, GenerationPhase generationPhase) {
        m_generationPhase = generationPhase;
        m_javaGenContext = new JavaGenContext(context);
        // Templates reach this object through the rte.genContext variable; a second context for
        // the same generator would replace it.
        m_javaGenContext.gen.setVariable("rte.genContext", this);
        m_jetEngine = m_javaGenContext.jet;
        IntermediateModel.getInstance().setRteGenContext( this );
    }

    /**
     * Creates the RteGenContext for the specified CodeGeneratorContext. This method should only be
     * called once for a single code generator context. The RteGenContext object is stored in the
     * "rte.genContext" variable of the generator.
     * 
     * @param context the code generator context to create the RTE generator for.
     * @return the created RTE generator context.
     */
    public static RteGenContext createRteGenContext(CodeGeneratorContext context, IAUTOSAR autosarRoot, GenerationPhase generationPhase) {
        return new RteGenContext(context, autosarRoot, generationPhase);
    }

    public GenerationPhase getGenerationPhase() {
        return m_generationPhase;
    }

    public GeneratorWriter getWriter() {
        return m_fileWriter;
    }
    
    @Deprecated
    public void setOutputFileName(String outputFileName) throws IOException {
        m_outputFileName = outputFileName;
        m_fileWriter = m_javaGenContext.gen.getWriter(m_outputFileName);
    }
    
    public JetGenEngine getJetEngine() {
        return m_jetEngine;
    }

    /**
     * Returns name of current file under generation
     * 
     * @return output file name
     */
    public String getOutputFileName() {
        return m_outputFileName;
    }

    /**
     * Returns "true", if current file under generation is a header file, otherwise "false" is
     * returned
     * 
     * @return "true": current file is a header file
     */
    public boolean isHeader() {
        return m_isHeader;
    }

    /**
     * Sets the current file under generation to be a header file
     * 
     * @param isHeader "true" in case current file under generation is a header file
     */
    public void setHeader(boolean isHeader) {
        m_isHeader = isHeader;
    }

    /**
     * Returns the date of code generation
     * 
     * @return current date as String
     */
    public String getGenerationDate() {
        return (new Date()).toString();
    }

    /**
     * Returns the header comment used for all generated output files.
     * 
     * @return the header comment for each generated file
     */
    public String getHeaderComment() {
        return m_headerComment;
    }

    /**
     * Sets default header text for all generated output files.
     * 
     * @param headerComment is the global header text
     */
    public void setHeaderComment(String headerComment) {
        m_headerComment = headerComment;
    }

	/**
     * Returns the complete model structure
     * 
     * @return the IntermediateModel model
     */
	public IntermediateModel getImModel() {
		return IntermediateModel.getInstance();
	}
	
	/**
     * Returns the ECUC model accessor
     * 
     * @return the EcuCDataModelAccessor
     */
	public EcuCDataModelAccessor getEcucAccessor() {
		return IntermediateModel.getInstance().getEcucAccessor();
	}

    public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance() {
        return m_atomicSoftwareComponentInstance;
    }

    /**
     * Sets the AtomicSoftwareComponentInstance (SWCB) that is currently under code generation.
     * 
     * @param atomicSoftwareComponentInstance the currently generated AtomicSoftwareComponentInstance, 
     * <i>null</i> for no active AtomicSoftwareComponentInstance.
     */
    public void setAtomicSoftwareComponentInstance(AtomicSoftwareComponentInstance atomicSoftwareComponentInstance) {
        m_atomicSoftwareComponentInstance = atomicSoftwareComponentInstance;
    }

    /**
     * Gets the current partition under generation. If no partition is currently
     * under generation, <i>null</i> is returned.
     * 
     * @return the current partition under generation or <i>null</i>
     */
    public Partition getPartition() {
        return m_currentPartition;
    }

    /**
     * Sets the current partition for generation. If {@code null} is passed, this
     * indicates that no partition generation is currently under way.
     * 
     * @param partition - the partition that is to be generated or <i>null</i> to reset
     */
    public void setPartition(Partition partition) {
        this.m_currentPartition = partition;
    }

    /**
     * Sets the current BswModuleInstance 
     * 
     * @param bswModuleInstance - the BswModuleInstance that is to be generated.
     */
    public void setBswModuleInstance(BswModuleInstance bswModuleInstance) {
        this.m_currentBswModuleInstance = bswModuleInstance;
    }

    /**
     * Gets the current BswModuleInstance 
     * 
     * @return the BswModuleInstance that is to be generated.
     */
    public BswModuleInstance getBswModuleInstance() {
        return this.m_currentBswModuleInstance ;
    }


	/**
	 * Only RTE_CONTRACT counts as the contract phase; BSW_SCHED_CONTRACT returns false.
	 */
	public boolean isContractPhase() {
		return GenerationPhase.RTE_CONTRACT.equals(m_generationPhase);
	}

    /**
     * The list is stored as given, not copied; it stays null until set.
     */
    public void setBsnps(List <BswSchedulerNamePrefix> bsnps) {
        this.m_bsnps = bsnps;
    }

    public List <BswSchedulerNamePrefix>  getBsnps( ) {
        return this.m_bsnps;
    }
}
