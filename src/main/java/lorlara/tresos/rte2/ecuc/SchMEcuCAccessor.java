/*
 * Reads settings out of the SchM module configuration, whose node is fetched once from the
 * EcuCDataModelAccessor at construction and kept in m_ctxtSchM. Most queries walk that node with
 * xpath expressions or container lookups. Lookups by implementation reference go through
 * getBswModuleInstance, which scans every RteBswModuleInstance entry on each call. Two lazily
 * built maps, keyed by (exclusive area path, implementation ref), hold user callout API names and
 * RIPS containers; each is filled on its first request and not rebuilt afterwards. Missing nodes
 * or parameters mostly yield a default such as null, an empty list, 0, -1 or a fixed value.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;

/**
 * Class that defines the accessor to get values out of the SchM module configuration
 */
public class SchMEcuCAccessor {

    /**
     * Supplies the SchM and OS configuration nodes, plus the rte settings used for RIPS support
     * and the RIPS container lookup.
     */
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;
    /** the SchM configuration context */
    private final DCtxt m_ctxtSchM;

    /** Map for caching the <code>schMUserCalloutEnterExitApis</code> data <br>
     * Key: [EA ASPath + BswImplRef] <br>
     * Value: EA UC Enter Exit Apis */
    private Map<Pair<String, String>, Pair<String, String>> schMEaUserCalloutApisCache = null;

    /** Map for caching the <code>schmEaRipsContainerCache</code> data <br>
     * Key: [EA ASPAth + BswImplRef] <br>
     * Value: corresponding {@link RipsContainer} */
    private Map<Pair<String, String>, RipsContainer> schmEaRipsContainerCache = null;

    /**
     * The SchM node is read once here; if it is null, the list getters that check it return empty
     * lists.
     */
    public SchMEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor) {
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
        m_ctxtSchM = m_ecuCDataModelAccessor.getSchMConfigurationNode();
    }

    /**
     * On the first call, builds the cache from every exclusive area implementation with mechanism
     * USER_CALLOUT across all module instances. The key is the EA reference with AS prefixes
     * stripped, paired with the instance's implementation ref. The value is the (enter, exit)
     * callout names. Returns null when the pair has no entry.
     */
    public Pair<String, String> getSchMUserCalloutEnterExitApis(IExclusiveArea ea, BswModuleInstance bswModuleInst) {
        if (this.schMEaUserCalloutApisCache == null) {
            this.schMEaUserCalloutApisCache = new LinkedHashMap<>();

            for (Pair<DCtxt, DCtxt> eai : this.getPairsOfBswExclsuiveAreaImplAndBswModuleInstanceForEAMechanism("USER_CALLOUT")) {
                String eaRef = EcuCDataModelAccessor.stripASPrefixes(eai.getFirst().get("RteBswExclusiveAreaRef").var.getValue());

                /** Key */
                Pair<String, String> key = new Pair<>(eaRef, EcuCDataModelAccessor.getRefString(eai.getLast(), "RteBswImplementationRef"));

                // Stored values are never null, so the first entry for a key wins and later
                // duplicates are ignored.
                if (this.schMEaUserCalloutApisCache.get(key) == null) {
                    /** Value */
                    Pair<String, String> eaUCApis = new Pair<>(eai.getFirst().get("ExclusiveAreaUserCalloutEnter").var.getValue(),
                            eai.getFirst().get("ExclusiveAreaUserCalloutExit").var.getValue());

                    this.schMEaUserCalloutApisCache.put(key, eaUCApis);
                }
            }
        }

        // The key is built from the entity's AS path, so a hit requires that path to match the
        // stripped form stored in the map.
        return this.schMEaUserCalloutApisCache.get(new Pair<>(DataModelAccess.getASPath(ea), bswModuleInst.getImplementationRef()));
    }

    /**
     * The cache is built once. If RIPS support is disabled at that moment it stays empty, and
     * every later call returns null, even if the setting changes. Only RTE_PLUGIN implementations
     * are considered. The value comes from the rte RIPS container cache, indexed by the referenced
     * plugin node, and may itself be null.
     */
    public RipsContainer getRipsContainerForExclusiveArea(IExclusiveArea ea, BswModuleInstance bswModuleInst) {
        if (this.schmEaRipsContainerCache == null) {
            this.schmEaRipsContainerCache = new LinkedHashMap<>();
            if (this.m_ecuCDataModelAccessor.rte.isRteRipsSupportEnabled()) {
                for (Pair<DCtxt, DCtxt> eai : this.getPairsOfBswExclsuiveAreaImplAndBswModuleInstanceForEAMechanism("RTE_PLUGIN")) {
                    String eaRef = EcuCDataModelAccessor.stripASPrefixes(eai.getFirst().get("RteBswExclusiveAreaRef").var.getValue());

                    DCtxt ripsRef = eai.getFirst().get("RteBswExclusiveAreaResponsibleRipsPluginRef");

                    // Entries with no responsible RIPS plugin reference are skipped, so lookups
                    // for them return null.
                    if (ripsRef != null && ripsRef.ref.getRef() != null) {
                        // Unlike the user callout cache, a later duplicate key overwrites the
                        // earlier value here.
                        this.schmEaRipsContainerCache.put(new Pair<>(eaRef, EcuCDataModelAccessor.getRefString(eai.getLast(),
                                "RteBswImplementationRef")), this.m_ecuCDataModelAccessor.rte.getRipsDcTxtToRipsContainerCache().get(ripsRef.ref.getRef()));
                    }
                }
            }
        }

        return this.schmEaRipsContainerCache.get(new Pair<>(DataModelAccess.getASPath(ea), bswModuleInst.getImplementationRef()));
    }

    /**
     * For getting each {@link RteBswExclusiveAreaImpl} subcontainer for all the {@link RteBswModuleInstance}
     *
     * @param implMechanism the mechanism, i.e the one mentioned in
     *            {@code //RteBswModuleInstance/RteBswExclusiveAreaImpl/*[./RteExclusiveAreaImplMechanism='implMechanism']}
     * @return {@code //RteBswModuleInstance/RteBswExclusiveAreaImpl/*[./RteExclusiveAreaImplMechanism='implMechanism']}, a list of
     *         Pair<RteBswExclusiveAreaImpl, RteBswModuleInstance>
     */
    private List<Pair<DCtxt, DCtxt>> getPairsOfBswExclsuiveAreaImplAndBswModuleInstanceForEAMechanism(String implMechanism) {
        // Result order follows the module instance order, then the xpath match order within each
        // instance. Each pair is (exclusive area impl, owning module instance).
        List<Pair<DCtxt, DCtxt>> instances = new LinkedList<>();

        for (DCtxt bswi : this.getBswModuleInstances()) {
            // The mechanism text is placed directly inside the xpath predicate, so it must not
            // contain a quote character.
            for (DCtxt eai : bswi.xpath.getAll("RteBswExclusiveAreaImpl/*[RteExclusiveAreaImplMechanism='" + implMechanism + "']")) {
                instances.add(new Pair<>(eai, bswi));
            }
        }

        return instances;
    }

    /**
     * Get all the bsw module instances from the SchM configuration. It does NOT use caching of the results. If you use this
     * method often, then create a map with the bsw module instances
     *
     * @return the bsw module instances
     */
    public List<DCtxt> getBswModuleInstances() {
        // With no SchM node, an empty immutable list is returned.
        if (this.m_ctxtSchM != null) {
            return this.m_ctxtSchM.ctr.getEntries("RteBswModuleInstance");
        }

        return Collections.emptyList();
    }

    /**
     * Linear scan that returns the first instance whose RteBswImplementationRef equals the
     * argument. Instances without that reference are skipped, and null is returned when nothing
     * matches, including for a null argument.
     */
    public DCtxt getBswModuleInstance(String bswModuleImplementationRef) {
        for (DCtxt bswmi : this.getBswModuleInstances()) {
            String ref = this.getBswModuleImplementationRef(bswmi);
            if (ref != null && ref.equals(bswModuleImplementationRef)) {
                return bswmi;
            }
        }

        return null;
    }

    public String getBswModuleImplementationRef(DCtxt bswModuleInstance) {
        return EcuCDataModelAccessor.getRefString(bswModuleInstance, "RteBswImplementationRef");
    }

    /**
     * The second argument is an implementation ref, passed to getBswModuleInstance. The event ref
     * gets its AS path prefix added so it matches the stored RteBswEventRef values. If several
     * mappings match, the first is returned.
     */
    public DCtxt getBswEventToTaskMapping(String bswEventRef, String bswModuleInstanceRef) {
        DCtxt eventToTaskMapping = null;

        DCtxt bswModuleInstance = getBswModuleInstance(bswModuleInstanceRef);
        if (bswModuleInstance != null) {
            List<DCtxt> eventToTaskMappings = bswModuleInstance.xpath.getAll("RteBswEventToTaskMapping/*[RteBswEventRef='" + EcuCDataModelAccessor.addASPathPrefix(bswEventRef) + "']");
            if ((eventToTaskMappings != null) && (!eventToTaskMappings.isEmpty())) {
                eventToTaskMapping = eventToTaskMappings.get(0);
            }
        }

        return eventToTaskMapping;
    }

    /**
     * Builds the full task path as the OS configuration node's ASPath, then "/", then taskName.
     * With OS node path P and task T, for example, it matches mappings whose task ref equals P/T.
     * Both nodes must exist, otherwise the list is empty.
     */
    public List<DCtxt> getBswEventToTaskMappings(String taskName) {
        if ((this.m_ctxtSchM != null) && (this.m_ecuCDataModelAccessor.getOsConfigurationNode() != null)) {
            return this.m_ctxtSchM
                    .xpath.getAll("RteBswModuleInstance/*/RteBswEventToTaskMapping/*[RteBswMappedToTaskRef='" + this.m_ecuCDataModelAccessor.getOsConfigurationNode().getPath("ASPath") + "/" + taskName
                            + "']");
        }

        return Collections.emptyList();
    }

    /**
     * Returns every event-to-task mapping of every module instance, in xpath order.
     */
    public List<DCtxt> getBswEventToTaskMappings() {
        if (this.m_ctxtSchM != null) {
            return this.m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswEventToTaskMapping/*");
        }

        return Collections.emptyList();
    }

    /**
     * Returns the full reference string. getTaskNameOfMapping below returns only the referenced
     * task's name.
     */
    public String getTaskRefOfMapping(DCtxt bswEventToTaskMapping) {
        return EcuCDataModelAccessor.getRefString(bswEventToTaskMapping, "RteBswMappedToTaskRef");
    }

    public String getTaskNameOfMapping(DCtxt bswEventToTaskMapping) {
        return EcuCDataModelAccessor.getRefName(bswEventToTaskMapping, "RteBswMappedToTaskRef");
    }

    /**
     * A missing activation offset is reported as 0.
     */
    public double getBswActivationOffsetOfMapping(DCtxt bswEventToTaskMapping) {
        Double ret = EcuCDataModelAccessor.getDouble(bswEventToTaskMapping, "RteBswActivationOffset");

        return ((ret == null) ? 0 : ret.doubleValue());
    }

    /**
     * Returns -1 when the mapping is null or has no position. The int value widens to long.
     */
    public long getPosititionInTaskOfMapping(DCtxt bswEventToTaskMapping) {
        long retVal = -1;

        if (bswEventToTaskMapping != null) {
            DCtxt positition = bswEventToTaskMapping.get("RteBswPositionInTask");
            if (positition != null) {
                retVal = positition.var.getInt();
            }
        }

        return retVal;
    }

    /**
     * The mapping must be non-null. A missing queue length gives 0.
     */
    public long getServerQueueLengthOfMapping(DCtxt bswEventToTaskMapping) {
        DCtxt length = bswEventToTaskMapping.get("RteBswServerQueueLength");

        return (length != null) ? length.var.getInt() : 0;
    }

    /**
     * Same lookup as getBswEventToTaskMapping, applied to ISR mappings: implementation ref first,
     * prefixed event ref, first match.
     */
    public DCtxt getBswEventToIsrMapping(String bswEventRef, String bswModuleInstanceRef) {
        DCtxt eventToIsrMapping = null;

        DCtxt bswModuleInstance = getBswModuleInstance(bswModuleInstanceRef);
        if (bswModuleInstance != null) {
            List<DCtxt> eventToIsrMappings = bswModuleInstance.xpath.getAll("RteBswEventToIsrMapping/*[RteBswEventRef='" + EcuCDataModelAccessor.addASPathPrefix(bswEventRef) + "']");
            if ((eventToIsrMappings != null) && (!eventToIsrMappings.isEmpty())) {
                eventToIsrMapping = eventToIsrMappings.get(0);
            }
        }

        return eventToIsrMapping;
    }

    public List<DCtxt> getBswEventToIsrMappings() {
        if (this.m_ctxtSchM != null) {
            return this.m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswEventToIsrMapping/*");
        }

        return Collections.emptyList();
    }

    public String getIsrRefOfMapping(DCtxt bswEventToIsrMapping) {
        return EcuCDataModelAccessor.getRefString(bswEventToIsrMapping, "RteBswMappedToIsrRef");
    }

    public String getIsrNameOfMapping(DCtxt bswEventToIsrMapping) {
        return EcuCDataModelAccessor.getRefName(bswEventToIsrMapping, "RteBswMappedToIsrRef");
    }

    /**
     * The mapping must be non-null. A missing position gives -1.
     */
    public long getPositionInIsrOfMapping(DCtxt bswEventToIsrMapping) {
        DCtxt positition = bswEventToIsrMapping.get("RteBswPositionInIsr");

        return (positition == null) ? -1 : positition.var.getInt();
    }

    /**
     * Defaults to RELATIVE. Only a value whose upper-case form equals the ABSOLUTE constant's name
     * switches it, so "absolute" gives ABSOLUTE while any other text, or a missing parameter,
     * stays RELATIVE.
     */
    @XmlElement(name = "schMOsScheduleTableActivationMechanism")
    public EcuCDataModelAccessor.ScheduleTableActivation getOsScheduleTableActivationMechanism() {
        EcuCDataModelAccessor.ScheduleTableActivation retVal = EcuCDataModelAccessor.ScheduleTableActivation.RELATIVE;
        DCtxt node;

        if ((this.m_ctxtSchM != null) && ((node = this.m_ctxtSchM.get("RteBswGeneral/RteSchMOsScheduleTableActivationMechanism")) != null)) {
            String schedTablActivation = node.var.getValue();
            if ((schedTablActivation != null) && EcuCDataModelAccessor.ScheduleTableActivation.ABSOLUTE.toString().equals(schedTablActivation.toUpperCase())) {
                retVal = EcuCDataModelAccessor.ScheduleTableActivation.ABSOLUTE;
            }
        }

        return retVal;
    }

    /**
     * Defaults to 0.1 when the node or parameter is missing. The float value widens to double.
     */
    public double getOsScheduleTableOffset() {
        double retVal = 0.1d;
        DCtxt node;

        if ((this.m_ctxtSchM != null) && ((node = this.m_ctxtSchM.get("RteBswGeneral/RteSchMOsScheduleTableOffset")) != null)) {
            retVal = node.var.getFloat();
        }

        return retVal;
    }

    /**
     * False when there is no SchM node or no version info parameter; otherwise the parameter's
     * boolean value.
     */
    @XmlElement
    public boolean isSchMVersionAPIUsed() {
        DCtxt node;

        return (this.m_ctxtSchM != null) && (((node = this.m_ctxtSchM.get("RteBswGeneral/RteSchMVersionInfoApi")) != null) && node.var.getBool());
    }

    /**
     * The instance is found by implementation ref. False if no instance exists or the parameter is
     * unset.
     */
    public boolean isASR31SchMExclusiveAreaAPISupport(String bswmImplementationRef) {
        DCtxt bswModuleInstance = getBswModuleInstance(bswmImplementationRef);

        DCtxt eaApiSupport = (bswModuleInstance != null) ? bswModuleInstance.get("ASR31SchMExclusiveAreaAPISupport") : null;

        return eaApiSupport != null && eaApiSupport.var.getBool();
    }

    /**
     * Same pattern as the method above, reading the use-instance-parameter flag.
     */
    public boolean isASR31SchMExclusiveAreaAPIUseInstanceParameter(String bswmImplementationRef) {
        DCtxt bswModuleInstance = getBswModuleInstance(bswmImplementationRef);

        DCtxt useInstanceParameter = (bswModuleInstance != null) ? bswModuleInstance.get("ASR31SchMExclusiveAreaAPIUseInstanceParameter") : null;

        return useInstanceParameter != null && useInstanceParameter.var.getBool();
    }

    /**
     * Get all the required trigger connections
     *
     * @return the required trigger connections
     */
    public List<DCtxt> getAllRequiredTriggerConnections() {
        // A null xpath result is replaced by a new empty list.
        List<DCtxt> allRequiredTriggerConnections = m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswRequiredTriggerConnection/*");
        return allRequiredTriggerConnections != null ? allRequiredTriggerConnections : new ArrayList<>();
    }

    public String getRequiredTriggerRef(DCtxt ctrRteBswRequiredTriggerConnection) {
        return EcuCDataModelAccessor.getRefString(ctrRteBswRequiredTriggerConnection, "RteBswRequiredTriggerRef");
    }

    /**
     * Follows the RteBswReleasedTriggerModInstRef reference to the module instance it targets and
     * returns that instance's implementation ref. Returns null if the parameter is absent.
     */
    public String getBswReleasedTriggerModInstRef(DCtxt ctrRteBswRequiredTriggerConnection) {
        final DCtxt node = ctrRteBswRequiredTriggerConnection.get("RteBswReleasedTriggerModInstRef");
        if(node == null) {
            return null;
        }
        return this.getBswModuleImplementationRef(node.ref.toRef());
    }
    
    public String getBswRequiredTriggerModInstRef(DCtxt ctrRteBswRequiredTriggerConnection) {
        final DCtxt node = ctrRteBswRequiredTriggerConnection.getParent().getParent();
        if(node == null) {
            return null;
        }
        return this.getBswModuleImplementationRef(node);
    }

    public String getReleasedTriggerRef(DCtxt ctrRteBswRequiredTriggerConnection) {
        return EcuCDataModelAccessor.getRefString(ctrRteBswRequiredTriggerConnection, "RteBswReleasedTriggerRef");
    }

    /**
     * xpath.get returns a single node. The mode group ref gets its AS path prefix added before the
     * comparison. Returns null when the instance or the connection is missing.
     */
    public DCtxt getRequiredModeGroupConnection(final String bswModuleImplementationRef, final String requiredModeGroupRef) {
        DCtxt bswmInstance = getBswModuleInstance(bswModuleImplementationRef);
        if(bswmInstance != null) {
            DCtxt connection = bswmInstance.xpath.get("RteBswRequiredModeGroupConnection/*[RteBswRequiredModeGroupRef='"+EcuCDataModelAccessor.addASPathPrefix(requiredModeGroupRef)+"']");
            return connection;
        }
        return null;
    }

    /**
     * @param modeGroupConnection
     * @return the module instance configured for mode group uc
     */
    public DCtxt getProvidedModeGroupModuleInstance(final DCtxt modeGroupConnection) {
        // Returns the RteBswProvidedModeGrpModInstRef parameter node as found; the reference is
        // not followed here, unlike getBswReleasedTriggerModInstRef.
        DCtxt moduleInstance = null;
        if(modeGroupConnection != null) {
            moduleInstance = modeGroupConnection.get("RteBswProvidedModeGrpModInstRef");
        }
        return moduleInstance;
    }
    
    /**
     * @param modeGroupConnection
     * @return the provided mode declaration group prototype reference configured for the connection, or an empty string
     */
    public String getProvidedModeDeclarationGroupPrototypeRef(final DCtxt modeGroupConnection) {
        // An empty string, not null, signals a missing connection or parameter. Found values have
        // their AS prefixes stripped.
        String mdgp = "";
        if(modeGroupConnection != null) {
            DCtxt moduleInstance = modeGroupConnection.get("RteBswProvidedModeGroupRef");
            if(moduleInstance != null) {
                mdgp = EcuCDataModelAccessor.stripASPrefixes(moduleInstance.ref.getValue());
            }
        }
        return mdgp;
    }
    
    /**
     * Follows RteMappedToOsApplicationRef to the OS application node. Returns null if there is no
     * instance or no reference.
     */
    public DCtxt getMappedOsApplication(String bswModuleImplementationRef) {
        DCtxt bswmInstance = getBswModuleInstance(bswModuleImplementationRef);

        if(bswmInstance != null) {
            DCtxt osApplicationRef = bswmInstance.xpath.get("RteMappedToOsApplicationRef");
            if(osApplicationRef != null) {
                return osApplicationRef.ref.toRef();
            }  
        }
        return null;
    }

    /**
     * Loads the AUTOSAR root from the entry's own database. It then takes the first required
     * connection whose stripped required-entry ref equals the entry's AS path, and resolves that
     * connection's provided-entry ref within the root. Connections that do not resolve to an
     * IBswModuleClientServerEntry are skipped; null is returned if none remain.
     */
    public IBswModuleClientServerEntry getConnectedProvidedClientServerEntry(IBswModuleClientServerEntry csEntry) {
        final IEntity asr = csEntry.dbGetTresosDB().load(IAUTOSAR.class);
        final String csEntryASPath = DataModelAccess.getASPath(csEntry);
        Optional<IBswModuleClientServerEntry> connectedEntry = getRequiredClientServerConnections().stream()
            .filter(conn -> csEntryASPath.equals(this.getRequiredCsEntryRef(conn)))
            .map(conn -> DataModelAccess.getEntityByASPath(asr, this.getProvidedCsEntryRef(conn)))
            .filter(entry -> entry instanceof IBswModuleClientServerEntry)
            .map(entry -> (IBswModuleClientServerEntry) entry)
            .findFirst();
        return connectedEntry.orElse(null);
    }

    public Collection<DCtxt> getRequiredClientServerConnections() {
        return m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswRequiredClientServerConnection/*");
        
    }
    
    /**
     * Stripping the AS prefixes gives the same form as DataModelAccess.getASPath, which the lookup
     * above depends on for both the comparison and the path resolution.
     */
    public String getProvidedCsEntryRef(DCtxt requiredClientServerConnection) {
        return EcuCDataModelAccessor.stripASPrefixes(requiredClientServerConnection.ref.getValue("RteBswProvidedClientServerEntryRef"));
    }
    
    public String getRequiredCsEntryRef(DCtxt requiredClientServerConnection) {
        return EcuCDataModelAccessor.stripASPrefixes(requiredClientServerConnection.ref.getValue("RteBswRequiredClientServerEntryRef"));
    }
    
    /**
     * A null xpath result is replaced by a new empty list.
     */
    public Collection<DCtxt> getRequiredSenderReceiverConnections() {
        final List<DCtxt> allRequiredSenderReceiverConnections = m_ctxtSchM.xpath
                .getAll("RteBswModuleInstance/*/RteBswRequiredSenderReceiverConnection/*");
        return allRequiredSenderReceiverConnections != null ? allRequiredSenderReceiverConnections : new ArrayList<>();
    }

    /**
     * providedRefName names the reference parameter to read. The reference is followed to a module
     * instance, whose implementation ref is returned; null if the parameter is absent.
     */
    public String getProvidedDataModInstRef(
            DCtxt ctrRteBswRequiredConnection, 
            String providedRefName) {
        final var node = ctrRteBswRequiredConnection.get(providedRefName);
        if(node == null) {
            return null;
        }
        return this.getBswModuleImplementationRef(node.ref.toRef());
    }
    
    public String getProvidedVariableDataPrototypeRef(DCtxt ctrRteBswRequiredSenderReceiverConnection) {
        return EcuCDataModelAccessor.getRefString(ctrRteBswRequiredSenderReceiverConnection, "RteBswProvidedVariableDataPrototypeRef");
    }

    public String getRequiredDataModInstRef(DCtxt ctrRteBswRequiredSenderReceiverConnection) {
        // As for trigger connections, the grandparent of the connection is the module instance
        // that owns it.
        final DCtxt node = ctrRteBswRequiredSenderReceiverConnection.getParent().getParent();
        if(node == null) {
            return null;
        }
        return this.getBswModuleImplementationRef(node);        
    }

    public String getRequiredVariableDataPrototypeRef(DCtxt ctrRteBswRequiredSenderReceiverConnection) {
        return EcuCDataModelAccessor.getRefString(ctrRteBswRequiredSenderReceiverConnection, "RteBswRequiredVariableDataPrototypeRef");
    }

    /**
     * Looks in the external trigger configurations for an entry whose source is this trigger.
     */
    public long getRteBswExternalTriggerSourceQueueLength(BswModuleInstance bswmi, ITrigger trigger) {
        return getRteBswTriggerSourceQueueLength(bswmi, trigger, "RteBswExternalTriggerConfig");
    }    
    
    /**
     * Same lookup over the internal trigger configurations, matched against the triggering point.
     */
    public long getRteBswInternalTriggerSourceQueueLength(BswModuleInstance bswmi, IBswInternalTriggeringPoint triggerPoint) {
        return getRteBswTriggerSourceQueueLength(bswmi, triggerPoint, "RteBswInternalTriggerConfig");
    }

    /**
     * Finds the configured instance through the runtime instance's implementation ref. It then
     * walks the given trigger config container, resolving each RteBswTriggerSourceRef to an entity
     * and comparing it with trigger. The first match returns its queue length, or 0 if that
     * parameter is unset. No instance or no match also gives 0.
     */
    private long getRteBswTriggerSourceQueueLength(BswModuleInstance bswmi, IEntity trigger, String triggerConfigCtr) {
        final var instanceRef = bswmi.getImplementationRef();
        final var bswInstance = this.getBswModuleInstance(instanceRef);
        if(bswInstance != null) {
            final var entries = bswInstance.ctr.getEntries(triggerConfigCtr);
            if(entries != null) {
                for (final var rteBswTriggerConfig : entries) {
                    final var target = rteBswTriggerConfig.get("RteBswTriggerSourceRef");
                    final IEntity targetEntity = target != null ? DataModelAccess.getReferencedEntity(target) : null;
                    if(GeneralHelpers.nullSafeEquals(targetEntity, trigger)) {
                        final var rteBswTriggerSourceQueueLength = rteBswTriggerConfig.get("RteBswTriggerSourceQueueLength");
                        return rteBswTriggerSourceQueueLength != null ? rteBswTriggerSourceQueueLength.var.getInt() : 0;
                    }
                }
            }
        }
        return 0;
        
    }

    /**
     * Returns the full reference string. getBswUsedOsEventName returns only the referenced OS
     * event's name.
     */
    public String getBswUsedOsEventRefOfMapping(DCtxt eventToTaskMapping) {
        return EcuCDataModelAccessor.getRefString(eventToTaskMapping, "RteBswUsedOsEventRef");
    }

    public String getBswUsedOsEventName(DCtxt eventToTaskMapping) {
        return EcuCDataModelAccessor.getRefName(eventToTaskMapping, "RteBswUsedOsEventRef");
    }
}
