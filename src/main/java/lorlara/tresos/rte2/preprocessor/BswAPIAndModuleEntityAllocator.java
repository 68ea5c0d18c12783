/*
 * Walks every partition's BSW module instances in the intermediate model and turns each entity of
 * a module's internal behavior into a generator-side entity, then attaches the SchM API functions
 * that entity needs: exclusive areas, triggers, main-function activation, mode switching, send,
 * receive, call and result. allocate first stores each module's ASR 3.1 exclusive-area flags, then
 * builds that module's entities, and only after all modules are done adds per-partition and global
 * lifecycle APIs. API functions are built through the APIFunctionFactory singleton. Within one
 * module, a shared LinkedHashMap links asynchronous call points to operation instances so that
 * result points can find them later.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.lifecycle.SchMDeinit;
import lorlara.tresos.rte2.model.api.lifecycle.SchMGetVersionInfo;
import lorlara.tresos.rte2.model.api.lifecycle.SchMInit;
import lorlara.tresos.rte2.model.api.lifecycle.SchMPartitionDebugInit;
import lorlara.tresos.rte2.model.api.lifecycle.SchMPartitionDeinit;
import lorlara.tresos.rte2.model.api.lifecycle.SchMPartitionInit;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.SchMModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAckAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswInterruptInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswAsynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswAsynchronousServerCallResultPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInterruptEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulableEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswVariableAccess;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Create Bsw API and Module Entities
 * 
 */
public class BswAPIAndModuleEntityAllocator extends AbstractAllocator {

	/**
	 * m_ecucAccessor, used throughout for SchM configuration queries, is inherited from
	 * AbstractAllocator and is set up by this super call.
	 */
	public BswAPIAndModuleEntityAllocator(IAUTOSAR autosarRoot, String ecuId) {
		super(autosarRoot, ecuId);
	}

	/**
	 * Problems reported as OperationStatusException by one module become entries in status, and
	 * the loop carries on with the remaining modules and partitions.
	 */
	public void allocate(APIOperationStatus status) {
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (BswModuleInstance bswmi: partition.getBswModuleInstances()) {
				// The implementation reference is the key for both SchM configuration lookups and
				// is the argument of the status message.
				String bswmImplementationRef = bswmi.getImplementationRef();
				
				// get schm autosar 3.1 support
				bswmi.setASR31SchMExclusiveAreaAPISupport(m_ecucAccessor.schM.isASR31SchMExclusiveAreaAPISupport(bswmImplementationRef));
				// This flag is stored independently of the support flag, so it is recorded even
				// when ASR 3.1 support is off.
				bswmi.setASR31SchMExclusiveAreaAPIUseInstanceParameter(m_ecucAccessor.schM.isASR31SchMExclusiveAreaAPIUseInstanceParameter(bswmImplementationRef));
				// Emits an informational status only for modules with ASR 3.1 exclusive-area
				// support. createASR31WrapperAPI later reads the same flag from bswmi.
				if (bswmi.isASR31SchMExclusiveAreaAPISupport()) {
					status.addStatus(RteOperationStatus.ASR31_SCHM_EXCLUSIVE_AREA_SUPPORT_ACTIVE(bswmImplementationRef));
				}

				// create bsw module entities
				try {
					allocateBswModuleEntities(bswmi);
				} catch (OperationStatusException ose) {
					status.addStatus(ose.getStatus());
				}

			}
		}
		
		// create LifecycleAPIs
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			// This runs as a second pass over all partitions, after every module instance in every
			// partition has had its entities allocated.
			allocatePartitionLifecycleAPIs(partition);
		}
		allocateGlobalLifecycleAPIs();
	}
	
	/* globale LifecycleAPIs instanzieren */
	private void allocateGlobalLifecycleAPIs() {
		// Init and Deinit are always added. The version-info API is added only when the SchM
		// configuration enables it.
		IntermediateModel.getInstance().addLifecycleAPI(new SchMInit());
		IntermediateModel.getInstance().addLifecycleAPI(new SchMDeinit());
		if (m_ecucAccessor.schM.isSchMVersionAPIUsed()) {
			IntermediateModel.getInstance().addLifecycleAPI(new SchMGetVersionInfo());
		}
	}

	/* partitionierte LifecycleAPIs instanzieren */
	private void allocatePartitionLifecycleAPIs(Partition partition) {
		// A partition without SchM lifecycle APIs gets none of the three functions, including the
		// debug init.
		if (partition.hasSchMLifecycleAPIs()) {
			partition.addLifecycleAPI(new SchMPartitionInit(partition));
			partition.addLifecycleAPI(new SchMPartitionDeinit(partition));
			// The debug init is added only when the intermediate model is in RTE debug mode.
			if (IntermediateModel.isRteDebug()) {
				partition.addLifecycleAPI(new SchMPartitionDebugInit(partition));
			}
		}
	}

	/**
	 * Create BSW module enities
	 * @param bswmi 
	 * @throws OperationStatusException
	 */
	private void allocateBswModuleEntities(BswModuleInstance bswmi) throws OperationStatusException {
		// create schm api functions and bsw module enities
		IBswInternalBehavior intBeh = bswmi.getInternalBehavior();
		// One map is shared by all entities of this module. A result point therefore only finds an
		// asynchronous call point registered by the same entity or by an entity processed earlier
		// in this loop.
		LinkedHashMap<IBswModuleCallPoint, BswROperationInstance> ascps2rois = new LinkedHashMap<>();
		// Entities are handled in the iteration order of the behavior's entity map. Each entity's
		// call API runs before its result API.
		for (IBswModuleEntity entity : intBeh.getEntitys().values()) {
			// create bsw module entity
			AbstractBswModuleEntity bswModuleEntity = createBswModuleEntity(entity, bswmi);
			// Entities that are not schedulable, called or interrupt entities come back as null
			// and get no API functions at all.
			if (bswModuleEntity != null) {
				// create exclusive area api
				createExclusiveAreaAPI(bswmi, entity, bswModuleEntity);
				// create runs inside exclusive area
				createRunsInExclusiveArea(bswmi, entity, bswModuleEntity);
				// create trigger api function
				createTriggerAPI(bswmi, entity, bswModuleEntity);
				// create internal trigger point and activate main function api function
				createActMainFunctionAPI(bswmi, entity, bswModuleEntity);
				// create mode switch api functions
				createModeSwitchAPI(bswmi, entity, bswModuleEntity);
				// create send api 
				createSendAPI(bswmi, entity, bswModuleEntity);
				// create receive api
				createReceiveAPI(bswmi, entity, bswModuleEntity);
				// create call api
				createCallAPI(bswmi, entity, bswModuleEntity, ascps2rois);
				// create result api
				createResultAPI(bswmi, entity, bswModuleEntity, ascps2rois);
				// create asr3.1 wrapper api function
				createASR31WrapperAPI(bswmi, intBeh);
			}
		}
	}

	/**
	 * For each call point, the called entry is looked up as a required operation instance of this
	 * module. Call points with no matching instance produce nothing.
	 */
	private void createCallAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity,
			LinkedHashMap<IBswModuleCallPoint, BswROperationInstance> ascps2rois) {
		for (IBswModuleCallPoint cp : entity.getCallPointMap().values()) {
			// Result points and other call point kinds yield a null entry here, and neither
			// instanceof branch below matches them.
			IBswModuleClientServerEntry calledEntry = getCalledEntry(cp);
			BswROperationInstance roi = bswmi.getROperationInstance(calledEntry);
			if (roi != null) {
				// create client SchM_Call_{AsynchronousServerCallPoint|SynchronousServerCallPoint} API function
				if (cp instanceof IBswAsynchronousServerCallPoint) {
					// An asynchronous call gets a SchM call API function and an AsynchronousClient
					// for the entity. It is also recorded in ascps2rois so that createResultAPI
					// can resolve its result points.
					APIFunctionFactory.getInstance().createSchMCallAsynchronousAPIFunction(bswmi, bswModuleEntity, roi);
					AsynchronousClient client = new AsynchronousClient(roi);
					client.addExecutableInstance(bswModuleEntity);
					ascps2rois.put(cp, roi);
				} else if (cp instanceof IBswSynchronousServerCallPoint) {
					// Synchronous calls are not put in the map, because only asynchronous call
					// points can be referenced by a result point.
					APIFunctionFactory.getInstance().createSchMCallSynchronousAPIFunction(bswmi, bswModuleEntity, roi);
					SynchronousClient client = new SynchronousClient(roi);
					client.addExecutableInstance(bswModuleEntity);
				}
			}
		}
	}

	/**
	 * Keeps only asynchronous result points whose referenced call point is already in ascps2rois.
	 * Each one gets a SchM result function for that call point's operation instance. For example,
	 * if result point R refers to call point C, and C was registered with instance I, one result
	 * function is created for I; an unregistered C is skipped silently.
	 */
	private void createResultAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity,
			LinkedHashMap<IBswModuleCallPoint, BswROperationInstance> ascps2rois) {
		// The stream is collected into a list first, and the factory calls are made afterwards
		// while iterating over that list.
		for (BswROperationInstance roi : entity.getCallPointMap().values().stream()
				.filter(cp -> cp instanceof IBswAsynchronousServerCallResultPoint)
				.map(cp -> (IBswAsynchronousServerCallResultPoint) cp)
				.filter(ascrp -> ascps2rois.containsKey(ascrp.getAsynchronousServerCallPoint()))
				.map(ascrp -> ascps2rois.get(ascrp.getAsynchronousServerCallPoint()))
				.collect(Collectors.toList())) {
			APIFunctionFactory.getInstance().createSchMResultAPIFunction(bswmi, bswModuleEntity, roi);
		}
	}

	/**
	 * Extracts the called client-server entry from the two server call point kinds.
	 */
	private IBswModuleClientServerEntry getCalledEntry(IBswModuleCallPoint cp) {
		if (cp instanceof IBswAsynchronousServerCallPoint) {
			return ((IBswAsynchronousServerCallPoint) cp).getCalledEntry();
		} else if (cp instanceof IBswSynchronousServerCallPoint) {
			return ((IBswSynchronousServerCallPoint) cp).getCalledEntry();
		} 
		// Any other call point kind, such as a result point, gives null.
		return null;
	}

	/**
	 * A receive point produces a SchM receive function only when its accessed variable matches a
	 * required variable data instance of this module.
	 */
	private void createReceiveAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		for (IBswVariableAccess iBswVariableAccess : entity.getDataReceivePointMap().values()) {
			BswRVariableDataInstance rvdi = bswmi.getRequiredVariableDataInstance(iBswVariableAccess.getAccessedVariable());
			if (rvdi != null) {
				APIFunctionFactory.getInstance().createSchMReceiveAPIFunction(bswmi, rvdi, bswModuleEntity);
			}
		}
	}

	/**
	 * A send point produces a SchM send function only when its accessed variable matches a
	 * provided variable data instance of this module.
	 */
	private void createSendAPI(BswModuleInstance bswmi, IBswModuleEntity entity,
			AbstractBswModuleEntity bswModuleEntity) {
		for (IBswVariableAccess iBswVariableAccess : entity.getDataSendPointMap().values()) {
			BswPVariableDataInstance pvdi = bswmi.getProvidedVariableDataInstance(iBswVariableAccess.getAccessedVariable());
			if (pvdi != null) {
				APIFunctionFactory.getInstance().createSchMSendAPIFunction(bswmi, pvdi, bswModuleEntity);
			}
		}
	}

	/**
	 * Issued triggers that this module does not release as an external trigger are skipped.
	 */
	private void createTriggerAPI(BswModuleInstance bswmi, IBswModuleEntity entity,
			AbstractBswModuleEntity bswModuleEntity) {
		for (ITrigger trigger : entity.getIssuedTriggers()) {
			BswExternalPTrigger releasedTrigger = bswmi.getReleasedTrigger(trigger);
			if (releasedTrigger != null) {
				APIFunctionFactory.getInstance().createTriggerAPIFunction(bswmi, releasedTrigger, bswModuleEntity);
			}
		}
	}

	/**
	 * Every activation point gets an internal trigger point, reused if it already exists, and an
	 * activate-main-function API function. There is no filtering here.
	 */
	private void createActMainFunctionAPI(BswModuleInstance bswmi, IBswModuleEntity entity,
			AbstractBswModuleEntity bswModuleEntity) {
		for (IBswInternalTriggeringPoint activationPoint : entity.getActivationPoints()) {
			BswInternalPTrigger internalTriggerPoint = bswmi.addOrGetInternalTriggerPoint(activationPoint);
			APIFunctionFactory.getInstance().createActMainFunctionAPIFunction(bswmi, internalTriggerPoint, bswModuleEntity);
		}
	}

	/**
	 * Each managed mode group is expected to have a provided instance here, because mdgi is used
	 * without a null check. The switch function is fetched or created and this entity is added to
	 * its executables.
	 */
	private void createModeSwitchAPI(BswModuleInstance bswmi, IBswModuleEntity entity,
			AbstractBswModuleEntity bswModuleEntity) {
		for (IModeDeclarationGroupPrototype mdgp : entity.getManagedModeGroups()) {
			BswPModeDeclarationGroupInstance mdgi = bswmi.getProvidedModeGroupInstance(mdgp);
			// create mode switch api function 
			SchMSwitchAPIFunction apiFunction = APIFunctionFactory.getInstance().getOrCreateSchMSwitchAPIFunction(bswmi, mdgi, bswModuleEntity);
			apiFunction.addExecutable(bswModuleEntity);
			// The acknowledgement function exists only for mode groups whose instance is flagged
			// for mode switch acknowledgement.
			if (mdgi.isModeSwitchedAck()) {
				// create mode switch ack api function 
				SchMSwitchAckAPIFunction switchAckApiFunction = APIFunctionFactory.getInstance().getOrCreateSchMSwitchAckAPIFunction(bswmi, mdgi, bswModuleEntity);
				switchAckApiFunction.addExecutable(bswModuleEntity);
			}
		}
		// An accessed mode group can match both a provided and a required instance, and then gets
		// two mode API functions, one for each.
		for (IModeDeclarationGroupPrototype mdgp : entity.getAccessedModeGroups()) {
			BswPModeDeclarationGroupInstance pmdgi = bswmi.getProvidedModeGroupInstance(mdgp);
			BswRModeDeclarationGroupInstance rmdgi = bswmi.getRequiredModeGroupInstance(mdgp);
			if (pmdgi != null) {
				// create mode api function for provided mode group instance
				SchMModeAPIFunction apiFunction = APIFunctionFactory.getInstance().getOrCreateSchMModeAPIFunction(bswmi, pmdgi, bswModuleEntity);
				apiFunction.addExecutable(bswModuleEntity);
			}
			if (rmdgi != null) {
				// create mode api function for required mode group instance
				SchMModeAPIFunction apiFunction = APIFunctionFactory.getInstance().getOrCreateSchMModeAPIFunction(bswmi, rmdgi, bswModuleEntity);
				apiFunction.addExecutable(bswModuleEntity);
			}
		}
	}

	/**
	 * Applies only when the ASR 3.1 flag was set in allocate. It then creates Enter and Exit
	 * wrapper functions for every exclusive area of the behavior.
	 */
	private void createASR31WrapperAPI(BswModuleInstance bswmi, IBswInternalBehavior intBeh) {
		if (bswmi.isASR31SchMExclusiveAreaAPISupport()) {
			for (IExclusiveArea ea : intBeh.getExclusiveAreas().values()) {
				ExclusiveArea eaInstance = bswmi.addOrGetExclusiveArea(ea);
				APIFunctionFactory.getInstance().getOrCreateEnterAPIFunctionForAutosar31(bswmi, eaInstance);
				APIFunctionFactory.getInstance().getOrCreateExitAPIFunctionForAutosar31(bswmi, eaInstance);
			}
		}
	}

	/**
	 * create BSW module entity
	 * @param entity bsw module entity (from arxml model)
	 * @param bswmi bsw module instance
	 * @return the bsw module entity modelled for the generator
	 * @throws OperationStatusException
	 */
	private AbstractBswModuleEntity createBswModuleEntity(IBswModuleEntity entity, BswModuleInstance bswmi) throws OperationStatusException {

		// get or create bswscheduler name prefix
		BswSchedulerNamePrefix bsnp = getBswSchedulerNamePrefix(entity, bswmi);

		// create bsw module entity
		AbstractBswModuleEntity bswModuleEntity;
		// The kind checks run in this order: schedulable, called, interrupt. An entity
		// implementing more than one of these interfaces gets the first matching kind.
		if (entity instanceof IBswSchedulableEntity) {
			bswModuleEntity = new BswSchedulableInstance(bsnp, (IBswSchedulableEntity) entity);
		} else if (entity instanceof IBswCalledEntity) {
			bswModuleEntity = new BswCalledInstance(bsnp, (IBswCalledEntity) entity);
		} else if (entity instanceof IBswInterruptEntity) {
			bswModuleEntity = new BswInterruptInstance(bsnp, (IBswInterruptEntity) entity);
		} else {
			// By this point the scheduler name prefix may already have been created and registered
			// on bswmi, even though no entity is added to it.
			return null;
		}

		// add bsw module entity
		bsnp.addBswModuleEntity(bswModuleEntity);

		return bswModuleEntity;
	}

	/**
	 * Uses the entity's own scheduler name prefix symbol, or falls back to the module description
	 * name. Two entities without a prefix in the same module therefore share one prefix object.
	 */
	private BswSchedulerNamePrefix getBswSchedulerNamePrefix(IBswModuleEntity entity, BswModuleInstance bswmi) {
		String bsnp;
		if (entity.getSchedulerNamePrefix() != null) {
			bsnp = entity.getSchedulerNamePrefix().getSymbol();
		} else {
			bsnp = bswmi.getModuleDescriptionName();
		}
		BswSchedulerNamePrefix bswSchedulerNamePrefix = bswmi.getBsnp(bsnp);
		// A new prefix is created and registered only on the first lookup. Later entities with the
		// same name reuse it.
		if (bswSchedulerNamePrefix == null) {
			bswSchedulerNamePrefix = new BswSchedulerNamePrefix(bswmi, bsnp);
			bswmi.addBsnp(bswSchedulerNamePrefix);
		}
		return bswSchedulerNamePrefix;
	}

	/**
	 * Each exclusive area the entity can enter is added to or fetched from the module, and gets
	 * both an Enter and an Exit SchM function for this entity.
	 */
	private void createExclusiveAreaAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		for (IExclusiveArea ea : entity.getCanEnterExclusiveAreas()) {
			ExclusiveArea imEa = bswmi.addOrGetExclusiveArea(ea);
			APIFunctionFactory.getInstance().createSchMExclusiveAreaAPIFunction(bswmi, imEa, bswModuleEntity, "Enter");
			APIFunctionFactory.getInstance().createSchMExclusiveAreaAPIFunction(bswmi, imEa, bswModuleEntity, "Exit");
		}
	}

	/**
	 * Areas the entity runs inside are only recorded on the entity. No API function is created for
	 * them here.
	 */
	private void createRunsInExclusiveArea(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		for (IExclusiveArea ea : entity.getRunsInsideExclusiveAreas()) {
			ExclusiveArea imEa = bswmi.addOrGetExclusiveArea(ea);
			bswModuleEntity.addRunsInExclusiveArea(imEa);
		}
	}

}
