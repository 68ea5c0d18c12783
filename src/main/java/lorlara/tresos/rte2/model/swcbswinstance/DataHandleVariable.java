/*
 * Holds the C structure variable behind one data handle, typed by a DataHandleType, and decides
 * whether it keeps static linkage. Callers register reader partitions, the writer partition and
 * the implicit sender/receiver APIs that use it, and may raise its accessibility. Each of these
 * calls feeds sticky flags and then runs recalculateLinkage, which can only remove the STATIC
 * option and never adds it back. The registered APIs are later queried by kind and by partition to
 * decide read and write buffer handling.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.IAccessibleBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class DataHandleVariable extends CStructure implements IAccessibleBuffer {
    /**
     * Reader partitions in insertion order; registering the same partition twice leaves one entry.
     */
    private final Set<Partition> m_readerPartitions = new LinkedHashSet<>(8);
    private boolean m_hasExplicitReaders = false;
    /**
     * Set by the first setWriterPartition call; later calls must pass the same partition unless
     * the buffer is managed by the Rips plugin.
     */
    private Partition m_writerPartition;
    private boolean m_hasExplicitWriter = false;
    private boolean m_isAPIWriter = false;
    /**
     * This flag and the one below only ever turn from false to true, in addImplicitSRAPI.
     */
    private boolean m_isCdsOptimizationPossibleForAnyApi = false;
    private boolean m_isManagedByRipsPlugin = false;

    /**
     * Starts at Local and only moves to a later Accessibility constant, through setAccessibility.
     */
    private Accessibility m_accessibility = Accessibility.Local;

    // all implicit s/r apis associated to this dhv
    private Set<AbstractImplicitSRAPIFunction> m_ISRAPIs = new LinkedHashSet<>();

    /**
     * Set at most once; a second set fails the assertion in setReferenceRVdi.
     */
    private RVariableDataInstance m_referenceRvdi;

    /**
     * Uses the shortened name as the C identifier, keeps the original name as the comment and
     * starts as STATIC, so recalculateLinkage can drop that option later.
     */
    public DataHandleVariable(ShortenedName variableName, DataHandleType type, ISwDataDefProps swDataDefProps) {
        super(type, variableName.getShortenedName(), null, null, CScope.GLOBAL);
        setComment(variableName.getOriginalName());
        setEffectiveSwDataDefProps(swDataDefProps);
        this.options.add(Options.STATIC);
    }

    /**
     * @param name     name of new structure.
     * @param type     data handle type of this structure.
     * @param options  i.e. pre-initialised, static, auto, extern
     * @param scopeEnm i.e. global, file
     */
    public DataHandleVariable(final CharSequence name, final DataHandleType type,
                              final EnumSet<Options> options, final CScope scopeEnm) {
        // Options are passed through as given, so the variable is static only if the caller
        // included STATIC.
        super(type, name, null, options, scopeEnm);
    }

    /**
     * The "status" element exists only when the type's specs require status, which covers DEX,
     * R_DES and P_DES.
     */
    public CPrimitiveVariable getStatus() {
        return (CPrimitiveVariable) getElement("status");
    }

    /**
     * The "feedback" element exists only for extended status, which only DEX requires.
     */
    public CPrimitiveVariable getSenderStatus() {
        return (CPrimitiveVariable) getElement("feedback");
    }

    public CVariable getValue() {
        return getElement("value");
    }

    public RVariableDataInstance getReferenceRVdi() {
        return m_referenceRvdi;
    }

    public void setReferenceRVdi(RVariableDataInstance rvdi) {
        Assert.assertTrue("Illegal attempt to reset referenceRvdi", m_referenceRvdi == null);
        m_referenceRvdi = rvdi;
    }

    /**
     * Acts only while the variable is still static. It removes STATIC if any holds: some API needs
     * no CDS entry, accessibility is not Local, explicit access with an API writer while function
     * elision is on, inter-partition use, or Rips-managed buffering. The option is never restored.
     */
    private void recalculateLinkage() {
        if (isStatic()) {
            // static -> not extern fct argument or extern
            boolean isDeclaredExtern = isCdsOptimizationPossibleForAnyApi() || (getAccessibility() != Accessibility.Local) ||
                    ((m_hasExplicitWriter || m_hasExplicitReaders) && m_isAPIWriter &&
                            IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision()) || isInterPartitionVariable() ||
                    isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin();
            if (isDeclaredExtern) {
                this.options.remove(Options.STATIC);
            }
        }
    }

    private boolean isCdsOptimizationPossibleForAnyApi() {
        // Optimization possible means: Cds entry is not required for at least one associated api
        return m_isCdsOptimizationPossibleForAnyApi;
    }

    /**
     * Readers {A} and writer A gives false; readers {A} and writer B gives true; readers {A, B}
     * gives true whatever the writer; no readers gives false.
     */
    private boolean isInterPartitionVariable() {
        return m_readerPartitions.size() > 1 || (m_readerPartitions.size() > 0 && this.m_writerPartition != null && !m_readerPartitions.contains(this.m_writerPartition));
    }

    @Override
    public Accessibility getAccessibility() {
        return m_accessibility;
    }

    @Override
    public void setAccessibility(Accessibility accessibility) {
        // compareTo < 1 means the new value is the same or later in enum order; an earlier value
        // is ignored, so accessibility can only rise.
        if (this.m_accessibility.compareTo(accessibility) < 1) {
            this.m_accessibility = accessibility;
            recalculateLinkage();
        }
    }

    @Override
    public DataHandleType getDataType() {
        return (DataHandleType) super.getDataType();
    }

    public void addReaderPartition(Partition partition, boolean isExplicitReader) {
        m_readerPartitions.add(partition);
        // Sticky: once any reader is explicit the flag stays true.
        m_hasExplicitReaders = m_hasExplicitReaders | isExplicitReader;
        recalculateLinkage();
    }

    public void setWriterPartition(Partition partition, boolean isAPIWriter, boolean isExplicitWriter) {
        if (this.m_writerPartition == null) {
            this.m_writerPartition = partition;
            // The variable registers with its partition only on the first set, so the partition
            // never sees it twice.
            partition.addDataHandleVariable(this);
        } else {
            Assert.assertTrue("Illegal attempt to reset writer partition", this.m_writerPartition == partition || isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin());
        }
        this.m_isAPIWriter |= isAPIWriter;
        // An explicit writer counts only when it is also an API writer.
        this.m_hasExplicitWriter |= (isAPIWriter && isExplicitWriter);
        recalculateLinkage();
    }

    public Partition getWriterPartition() {
        return this.m_writerPartition;
    }

    public void addImplicitSRAPI(AbstractImplicitSRAPIFunction implicitSRAPIFunction) {
        this.m_ISRAPIs.add(implicitSRAPIFunction);
        // Becomes true as soon as one registered API does not need a CDS entry, and stays true.
        this.m_isCdsOptimizationPossibleForAnyApi = this.m_isCdsOptimizationPossibleForAnyApi || (!implicitSRAPIFunction.isCdsEntryRequired());
        this.m_isManagedByRipsPlugin = this.m_isManagedByRipsPlugin || implicitSRAPIFunction.getVariableDataInstance().isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin();
        recalculateLinkage();
    }

    public boolean isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
        return this.m_isManagedByRipsPlugin;
    }

    public boolean isCdsOptimizationPossibleForBufferHandledByRipsPlugin() {
        return this.isCdsOptimizationPossibleForAnyApi() && this.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin();
    }

    /**
     * Builds a new set on each call with the write APIs, in the order they were added.
     */
    public Set<IWriteAPIFunction> getIWriteAPIs() {
        return this.m_ISRAPIs.stream()
                .filter(iSrApi -> iSrApi instanceof IWriteAPIFunction)
                .map(iSrApi -> (IWriteAPIFunction) iSrApi)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Builds a new set on each call with the read APIs, in the order they were added.
     */
    public Set<IReadAPIFunction> getIReadAPIs() {
        return this.m_ISRAPIs.stream()
                .filter(iSrApi -> iSrApi instanceof IReadAPIFunction)
                .map(iSrApi -> (IReadAPIFunction) iSrApi)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * True if any read API in exactly this partition (compared by identity) needs a copy from the
     * receive buffer, IP channel or parameter buffer.
     */
    public boolean isCopyFromReceiveBufferOrIPChannelRequired(Partition partition) {
        return this.m_ISRAPIs.stream().anyMatch(iSrApi ->
                (iSrApi instanceof IReadAPIFunction) && (iSrApi.getPartition() == partition) &&
                        ((IReadAPIFunction) iSrApi).isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired());
    }
}
