/*
 * Creates the BSW module instances for the ECU and links their mode groups, sender-receiver data,
 * client-server operations and triggers in the intermediate model. allocate does nothing unless at
 * least one BSW implementation exists under m_autosarRoot. It adds the BSW partition and module
 * instances first, because every connect step reads module instances back from the partitions of
 * IntermediateModel. Most connect steps index the instances of all partitions by a pair of
 * implementation reference and element reference, then walk the matching connection containers
 * from m_ecucAccessor.schM and look up both ends. Connections whose ends are not found are skipped
 * without a status entry.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * m_autosarRoot, m_ecucAccessor and m_bswImplRefToModuleInstance come from the superclass that the
 * constructor fills from autosarRoot and ecuId.
 */
public class BswModuleInstanceAllocator extends AbstractBswModuleInstanceAllocator {
    
    public BswModuleInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
        super(autosarRoot, ecuId);
    }

    /**
     * Problems are collected in status rather than thrown. The mode, data and operation steps run
     * even when status already holds an error, but trigger connections are built only while
     * status.isOk() is still true.
     */
    public void allocate(APIOperationStatus status) {
        Set<IEntity> bswImplementations = DataModelAccess.getEntitiesByType (m_autosarRoot, IBswImplementation. class);
        // With no BSW implementation the method returns at once, so not even the BSW partition is
        // added.
        if (bswImplementations.size() > 0) {
            addBswPartition();
            addBswModuleInstances(bswImplementations, status);
            
            connectModeDeclarationGroupInstances(m_bswImplRefToModuleInstance);
            connectVariableDataInstances();
            connectOperationInstances();
            
            if (status.isOk() == true) {
                allocateTriggerConnections(status);                
            }
        }        
    }

    /**
     * Links each configured required trigger to one released trigger. Both maps are keyed by
     * (implementation reference, trigger reference). If two instances share a key, the later put
     * replaces the earlier one, so only the last one can be connected.
     */
    private void allocateTriggerConnections(APIOperationStatus status) {
        Map<Pair<String, String>, BswExternalPTrigger> releasedTriggers = new LinkedHashMap<>();
        Map<Pair<String, String>, BswExternalRTrigger> requiredTriggers = new LinkedHashMap<>();
        
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
                // requiring trigger instances
                for (BswRPortInstance rpi : bswModuleInstance.getRequirePortInstances()) {
                    for (BswExternalRTrigger requiredTriggerInstance : rpi.getTriggerInstances()) {
                        requiredTriggers.put (new Pair<> (bswModuleInstance.getImplementationRef(), requiredTriggerInstance.getTriggerRef()), requiredTriggerInstance);
                    }
                }
                
                // released trigger instances
                for (BswPPortInstance ppi : bswModuleInstance.getProvidePortInstances()) {
                    for (BswExternalPTrigger releasedTriggerInstance : ppi.getTriggerInstances()) {
                        releasedTriggers.put (new Pair<> (bswModuleInstance.getImplementationRef(), releasedTriggerInstance.getTriggerRef()), releasedTriggerInstance);
                    }
                }
            }            
        }
        
        // Each required trigger connection container gives the module instance reference and
        // trigger reference for both ends. These are looked up as pairs of the same shape as the
        // keys built above.
        for (DCtxt ctrRteBswRequiredTriggerConnection : m_ecucAccessor.schM.getAllRequiredTriggerConnections()) {
            String bswReleasedTriggerModInst = m_ecucAccessor.schM.getBswReleasedTriggerModInstRef(ctrRteBswRequiredTriggerConnection);
            String releasedTriggerRef = m_ecucAccessor.schM.getReleasedTriggerRef(ctrRteBswRequiredTriggerConnection);
            
            String bswRequiredTriggerModInst = m_ecucAccessor.schM.getBswRequiredTriggerModInstRef(ctrRteBswRequiredTriggerConnection);
            String requiredTriggerRef = m_ecucAccessor.schM.getRequiredTriggerRef(ctrRteBswRequiredTriggerConnection);
            
            BswExternalRTrigger requiredTriggerInstance = requiredTriggers.get(new Pair<> (bswRequiredTriggerModInst, requiredTriggerRef));
            BswExternalPTrigger releasedTriggerInstance = releasedTriggers.get(new Pair<> (bswReleasedTriggerModInst, releasedTriggerRef));
            
            // A connection whose either end was not indexed is dropped without a status entry.
            if (releasedTriggerInstance == null || requiredTriggerInstance == null) {
                // ignore this connection, referred entities does not exist.
                continue;
            }
            
            // A required trigger may have only one provider. When it already reports being
            // connected, the later connection is reported as MORE_THAN_ONE_BSW_PROVIDED_TRIGGER
            // and skipped, and the earlier link stays.
            if (requiredTriggerInstance.isConnected() == true) {
                // this is an error, a required trigger could be connected to only one provided trigger.
                status.addStatus(RteOperationStatus.MORE_THAN_ONE_BSW_PROVIDED_TRIGGER(requiredTriggerInstance.getName(), requiredTriggerInstance.getSwcBswInstance().toString()));
                continue;
            }

            // The partition of each end is taken from the module instance that owns its port. The
            // released trigger then records the required trigger in its intra-partition list or
            // its inter-partition list.
            Partition requiredPartition = requiredTriggerInstance.getPortInstance().getParent().getPartition();
            Partition providedPartition = releasedTriggerInstance.getPortInstance().getParent().getPartition();
            if (providedPartition.equals(requiredPartition) == true) {
                releasedTriggerInstance.addConnectedIntraPartitionRequireTrigger(requiredTriggerInstance);
            }
            else {
                releasedTriggerInstance.addConnectedInterPartitionRequireTrigger(requiredTriggerInstance);
            }         
        }
    }


    /**
     * Unlike the other steps, this one builds no index first. For each required mode group
     * instance it asks SchM for a connection by implementation reference and the AS path of the
     * group prototype. It then follows a chain: provided module instance, its implementation
     * reference, the module instance in bswImplRefToModuleInstance, the provided prototype, and
     * finally the provided group instance. A null at any link drops the connection silently.
     */
    private void connectModeDeclarationGroupInstances(Map<String, BswModuleInstance> bswImplRefToModuleInstance) {
        
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswInstance : partition.getBswModuleInstances()) {
                // create connections for all ModeDeclarationGroupInstances            
                for (BswRPortInstance rpi : bswInstance.getRequirePortInstances()) {
                    for (BswRModeDeclarationGroupInstance rmdgi : rpi.getModeDeclarationGroupInstances()) {
                        // Is it connected?
                        DCtxt modeGroupConnection = m_ecucAccessor.schM.getRequiredModeGroupConnection(bswInstance.getImplementationRef(), DataModelAccess.getASPath (rmdgi.getModeDeclarationGroupPrototype()));
                        if (modeGroupConnection != null) {
                            // connected!                            
                            // where is connected counterpart?                             
                            DCtxt moduleInstanceRef = m_ecucAccessor.schM.getProvidedModeGroupModuleInstance(modeGroupConnection);
                            if (moduleInstanceRef != null) {
                                // The reference target of the module instance container is mapped
                                // to its implementation reference, because
                                // bswImplRefToModuleInstance is keyed by that reference.
                                String implementationRef = m_ecucAccessor.schM.getBswModuleImplementationRef(moduleInstanceRef.ref.getRef());
                                
                                BswModuleInstance connectedBswmi = bswImplRefToModuleInstance.get(implementationRef);
                                if (connectedBswmi != null) {
                                    // set up a connection 
                                    IModeDeclarationGroupPrototype connectedMdgp = (IModeDeclarationGroupPrototype) DataModelAccess.getEntityByASPath (m_autosarRoot, m_ecucAccessor.schM.getProvidedModeDeclarationGroupPrototypeRef (modeGroupConnection));
                                    if (connectedMdgp != null) {
                                        BswPModeDeclarationGroupInstance pmdgi = connectedBswmi.getProvidedModeGroupInstance (connectedMdgp);
                                        if (pmdgi != null) {
                                            // check if connection is intra or inter partition and create a connection.
                                            if (pmdgi.getPartition().equals(rmdgi.getPartition())) {
                                                pmdgi.addConnectedIntraPartitionModeDeclarationGroupInstance(rmdgi);
                                            }
                                            else {
                                                pmdgi.addConnectedInterPartitionModeDeclarationGroupInstance(rmdgi);
                                            }
                                        }                                    
                                    }
                                }                                
                            }
                        }
                    }
                }
            }
        }        
    }

    /**
     * Operations are keyed by (implementation reference, AS path of the client-server operation).
     * A matched required operation is attached to the provided one with no partition split and no
     * check for duplicates.
     */
    private void connectOperationInstances() {
        Map<Pair<String, String>, BswPOperationInstance> pois = new LinkedHashMap<>();
        Map<Pair<String, String>, BswROperationInstance> rois = new LinkedHashMap<>();
    
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
                for (BswRPortInstance rpi : bswModuleInstance.getRequirePortInstances()) {
                    for (BswROperationInstance roi : rpi.getOperationInstances()) {
                        rois.put (new Pair<> (bswModuleInstance.getImplementationRef(), DataModelAccess.getASPath(roi.getClientServerOperation())), roi);
                    }
                }
                for (BswPPortInstance ppi : bswModuleInstance.getProvidePortInstances()) {
                    for (BswPOperationInstance poi : ppi.getOperationInstances()) {
                        pois.put (new Pair<> (bswModuleInstance.getImplementationRef(), DataModelAccess.getASPath(poi.getClientServerOperation())), poi);
                    }
                }
            }
        }
        
        for (DCtxt csConn : m_ecucAccessor.schM.getRequiredClientServerConnections()) {
            // The parameter name selects which reference in the container names the providing
            // module instance. The data step uses the same helper with
            // "RteBswProvidedDataModInstRef".
            String bswProvidedDataModInst = m_ecucAccessor.schM.getProvidedDataModInstRef(csConn, "RteBswProvidedClientServerEntryModInstRef");
            String providedCsEntryRef = m_ecucAccessor.schM.getProvidedCsEntryRef (csConn);
            
            String bswRequiredDataModInst = m_ecucAccessor.schM.getRequiredDataModInstRef(csConn);
            String requiredCsEntryRef = m_ecucAccessor.schM.getRequiredCsEntryRef(csConn);
            
            BswROperationInstance roi = rois.get(new Pair<> (bswRequiredDataModInst, requiredCsEntryRef));
            BswPOperationInstance poi = pois.get(new Pair<> (bswProvidedDataModInst, providedCsEntryRef));
            
            if (poi != null && roi != null) {
                poi.addConnectedOperationInstance(roi);
            }
        }        
    }
    
    /**
     * Data instances are keyed by (implementation reference, AS path of the variable data
     * prototype). Unlike triggers and mode groups, the link is stored on the required side.
     */
    private void connectVariableDataInstances() {
        Map<Pair<String, String>, BswPVariableDataInstance> providedData = new LinkedHashMap<>();
        Map<Pair<String, String>, BswRVariableDataInstance> requiredData = new LinkedHashMap<>();
    
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
                for (BswRPortInstance rpi : bswModuleInstance.getRequirePortInstances()) {
                    for (BswRVariableDataInstance rvdi : rpi.getVariableDataInstances()) {
                        requiredData.put (new Pair<> (bswModuleInstance.getImplementationRef(), DataModelAccess.getASPath(rvdi.getVariableDataPrototype())), rvdi);
                    }
                }
                for (BswPPortInstance ppi : bswModuleInstance.getProvidePortInstances()) {
                    for (BswPVariableDataInstance pvdi : ppi.getVariableDataInstances()) {
                        providedData.put (new Pair<> (bswModuleInstance.getImplementationRef(), DataModelAccess.getASPath(pvdi.getVariableDataPrototype())), pvdi);
                    }
                }
            }
        }
        
        for (DCtxt ctrRteBswRequiredSenderReceiverConnection : m_ecucAccessor.schM.getRequiredSenderReceiverConnections()) {
            String bswProvidedDataModInst = m_ecucAccessor.schM.getProvidedDataModInstRef(ctrRteBswRequiredSenderReceiverConnection, "RteBswProvidedDataModInstRef");
            String providedDataRef = m_ecucAccessor.schM.getProvidedVariableDataPrototypeRef(ctrRteBswRequiredSenderReceiverConnection);
            String bswRequiredDataModInst = m_ecucAccessor.schM.getRequiredDataModInstRef(ctrRteBswRequiredSenderReceiverConnection);
            String requiredDataRef = m_ecucAccessor.schM.getRequiredVariableDataPrototypeRef(ctrRteBswRequiredSenderReceiverConnection);
            
            BswRVariableDataInstance rvdi = requiredData.get(new Pair<> (bswRequiredDataModInst, requiredDataRef));
            BswPVariableDataInstance pvdi = providedData.get(new Pair<> (bswProvidedDataModInst, providedDataRef));
            
            // There is no check for an existing link, so a required data instance named in several
            // connections collects every matching provider.
            if (pvdi != null && rvdi != null) {
                Partition userPartition = rvdi.getPortInstance().getParent().getPartition();
                Partition providedPartition = pvdi.getPortInstance().getParent().getPartition();
                
                if (userPartition.equals(providedPartition) == true) {
                    rvdi.addConnectedIntraPartitionVariableDataInstance(pvdi);
                }
                else {
                    rvdi.addConnectedInterPartitionVariableDataInstance (pvdi);
                }
            }
        }
    }
}
