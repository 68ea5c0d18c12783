package lorlara.tresos.rte2.model.swcbswinstance.bsw;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.SchMResultAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMEnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMExitAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAckAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMSendAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SchMActMainFunctionAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SchMTriggerAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswInterruptInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * BswScheduler NamePrefix.
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
public class BswSchedulerNamePrefix {

	/**
	 * Serialized through field access, since the class uses XmlAccessType.NONE and only annotated
	 * members reach the XML.
	 */
	@XmlElement(name = "name")
	private final String m_name;

	/**
	 * Class constructor.
	 *
	 * @param parent
	 *               Parent (BswModuleInstance)
	 * @param name
	 *               Scheduler prefix name
	 */
	public BswSchedulerNamePrefix(final BswModuleInstance parent, final String name) {
		// Both arguments are checked at construction so every later getter can use parent and name
		// without a null check; getIncludeDirective dereferences the parent directly.
		Assert.assertNotNull("parent", parent);
		Assert.assertNotNull("name", name);
		m_bswModuleInstance = parent;
		m_name = name;
	}

	/**
	 * Returns the Name (Infix or 3-Chars Prefix).
	 *
	 * @return Name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * The XML element name for each entity depends on its concrete subclass, so a new
	 * AbstractBswModuleEntity subclass must also be listed here or it cannot be mapped.
	 */
	@XmlElementWrapper(name = "bswModuleEntities")
	@XmlElements({@XmlElement(name = "bswCalledInstance", type = BswCalledInstance.class),
			@XmlElement(name = "bswInterruptInstance", type = BswInterruptInstance.class),
			@XmlElement(name = "bswSchedulableInstance", type = BswSchedulableInstance.class)})
	private Set<AbstractBswModuleEntity> m_bswModuleEntitys = new LinkedHashSet<>();

	/**
	 * Returns an unmodifiable view of all BswModuleEntity elements.
	 *
	 * @return Returns a set of BswModuleEntity elements.
	 */
	public Set<AbstractBswModuleEntity> getBswModuleEntitys() {
		// NOTE: unmodifiableSet is still a view on the set m_bswModuleEntitys
		return Collections.unmodifiableSet(m_bswModuleEntitys);
	}

	/**
	 * Adds a bswModuleInstance.
	 *
	 * @param bswModuleEntity
	 *                        bswModuleInstance
	 */
	public void addBswModuleEntity(final AbstractBswModuleEntity bswModuleEntity) {
		// Null entities are silently ignored, and a duplicate by equals is dropped, so the
		// insertion order of the first add is kept.
		if ((bswModuleEntity != null) && (!m_bswModuleEntitys.contains(bswModuleEntity))) {
			m_bswModuleEntitys.add(bswModuleEntity); // uniqueness is guaranteed
		}
	}

	/**
	 * Keyed by API function name, and the LinkedHashMap keeps insertion order so serialized and
	 * generated output stays stable between runs. This map is not annotated, so it only reaches
	 * the XML through getSchMAPIFunctionValues.
	 */
	private Map<String, AbstractSchMAPIFunction> m_schMAPIFunctions = new LinkedHashMap<>();

	/**
	 * Returns all SchM API function calls of an scheduled task of a bsw module instance.
	 *
	 * @return SchM API function calls
	 */
	public Map<String, AbstractSchMAPIFunction> getSchMAPIFunctions() {
		// Returns the live map and not a copy, so callers that change it change this prefix's
		// state directly.
		return m_schMAPIFunctions;
	}

	/**
	 * Returns the values of the SchM API function map.
	 *
	 * @return SchM API function calls
	 */
	@XmlElementWrapper(name = "apis")
	@XmlElements({@XmlElement(name = "schMCallAsynchronousAPIFunction", type = SchMCallAsynchronousAPIFunction.class),
			@XmlElement(name = "schMCallSynchronousAPIFunction", type = SchMCallSynchronousAPIFunction.class),
			@XmlElement(name = "schMResultAPIFunction", type = SchMResultAPIFunction.class),
			@XmlElement(name = "schMEnterAPIFunction", type = SchMEnterAPIFunction.class),
			@XmlElement(name = "schMExitAPIFunction", type = SchMExitAPIFunction.class),
			@XmlElement(name = "schMModeAPIFunction", type = SchMModeAPIFunction.class),
			@XmlElement(name = "schMSwitchAckAPIFunction", type = SchMSwitchAckAPIFunction.class),
			@XmlElement(name = "schMSwitchAPIFunction", type = SchMSwitchAPIFunction.class),
			@XmlElement(name = "schMReceiveAPIFunction", type = SchMReceiveAPIFunction.class),
			@XmlElement(name = "schMSendAPIFunction", type = SchMSendAPIFunction.class),
			@XmlElement(name = "schMActMainFunctionAPIFunction", type = SchMActMainFunctionAPIFunction.class),
			@XmlElement(name = "schMTriggerAPIFunction", type = SchMTriggerAPIFunction.class)})
	public Collection<AbstractSchMAPIFunction> getSchMAPIFunctionValues() {
		// The values view is live, so the serialized list always reflects the current map contents
		// in insertion order.
		return m_schMAPIFunctions.values();
	}

	/**
	 * Returns all {@link AbstractSchMExclusiveAreaAPIFunction} of this name prefix.
	 *
	 * @return Set of {@link AbstractSchMExclusiveAreaAPIFunction} of this name prefix
	 */
	public Set<AbstractSchMExclusiveAreaAPIFunction> getSchMExclusiveAreaAPIFunctions() {
		// The order of the map is kept. A new LinkedHashSet is built on each call, so changes to
		// the result do not affect this prefix.
		return getSchMAPIFunctions().values().stream()
				// Get all AbstractSchMExclusiveAreaAPIFunction instances
				.filter(apiFunc -> apiFunc instanceof AbstractSchMExclusiveAreaAPIFunction).map(apiFunc -> (AbstractSchMExclusiveAreaAPIFunction)apiFunc)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Adds a SchM API function calls;.
	 *
	 * @param schMAPIFunction
	 *                        schMAPIFunction
	 * @param name
	 *                        name of the schMAPIFunction
	 * @return added or already existing SchMAPIFunction.
	 */
	public AbstractSchMAPIFunction addOrGetSchMAPIFunction(final AbstractSchMAPIFunction schMAPIFunction, final String name) {
		// First registration wins. A later call with the same name returns the stored function and
		// discards the argument, so callers must use the returned object. A null function is
		// stored and then treated as absent on the next lookup.
		AbstractSchMAPIFunction existingFunction = m_schMAPIFunctions.get(name);

		if (existingFunction == null) {
			m_schMAPIFunctions.put(name, schMAPIFunction);
			existingFunction = schMAPIFunction;
		}
		return existingFunction;
	}

	private final BswModuleInstance m_bswModuleInstance;

	/**
	 * Returns the parent BswModuleInstance.
	 *
	 * @return parent
	 */
	public BswModuleInstance getBswModuleInstance() {
		return m_bswModuleInstance;
	}

	/**
	 * Searches the BswCalledInstance for the given entity from all BswModuleEntitys.
	 *
	 * @param bswCalledEntity
	 *                        BswEntity
	 * @return BswCalledInstance
	 */
	public Optional<BswCalledInstance> getCalledInstance(final IBswModuleEntity bswCalledEntity) {
		// Only the first match is returned, because the entity set can hold several instances with
		// the same executable entity. The element passed in is the receiver of equals, so a null
		// argument gives an empty result and no exception.
		return getBswModuleEntitys().stream()
				// filter BswCalledInstance only
				.filter(ment -> ment instanceof BswCalledInstance)
				// filter by executable entity
				.filter(ment -> ment.getExecutableEntity().equals(bswCalledEntity))
				// cast to BswCalledInstance
				.map(ment -> (BswCalledInstance)ment)
				// take the first found entry
				.findFirst();
	}

	/**
	 * Returns all BswSchedulableInstances.
	 *
	 * @return all BswSchedulableInstances
	 */
	public Set<BswSchedulableInstance> getSchedulableInstances() {
		return getBswModuleEntitys().stream()
				// filter BswSchedulableInstance only
				.filter(e -> e instanceof BswSchedulableInstance)
				// cast
				.map(e -> (BswSchedulableInstance)e)
				// return as LinkedHashSet
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Returns all BswEntites which are Schedulable BswCalled Requires Operation or mapped to a Runnable with an Operation
	 *
	 * @return all modifiable BswEntities
	 */
	public Set<AbstractBswModuleEntity> getExecutableEntities() {
		// An entity is kept if it is schedulable, or if it is a called instance that has an
		// operation invoked event itself or through its mapped runnable instance. The null check
		// guards the mapped runnable before it is dereferenced.
		return getBswModuleEntitys().stream()
				// filter BswEntities
				.filter(e -> (e instanceof BswSchedulableInstance)
						|| ((e instanceof BswCalledInstance) && ((BswCalledInstance)e).hasOperationInvokedEvent())
						|| ((e instanceof BswCalledInstance) && (e.getMappedRunnableInstance() != null)
								&& e.getMappedRunnableInstance().hasOperationInvokedEvent()))
				// return as LinkedHashSet
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Search the bswSchedulableInstance from all BswEntitys.
	 *
	 * @param bswModuleEntity
	 *                        BswEntity
	 * @return BswSchedulableInstance
	 */
	public BswSchedulableInstance getBswSchedulableEntity(final IBswModuleEntity bswModuleEntity) {
		// This is a linear scan in insertion order and returns the first match. It returns null
		// rather than Optional, unlike getCalledInstance.
		for (AbstractBswModuleEntity moduleEntity : getBswModuleEntitys()) {
			if (moduleEntity instanceof BswSchedulableInstance) {
				if (moduleEntity.getExecutableEntity().equals(bswModuleEntity)) {
					return (BswSchedulableInstance)moduleEntity;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the include directive for the corresponding SchM header file.
	 *
	 * @return the include directive for this AbstractSchM_Type
	 */
	public String getIncludeDirective() {
		// The file name is built as SchM_ + name + module postfix + .h. With name "CanIf" and an
		// empty postfix the result is "SchM_CanIf.h".
		final BswModuleInstance myBswModuleInstance = getBswModuleInstance();
		// e.g. SchM_Canif.h
		return "SchM_" + getName() + myBswModuleInstance.getPostfix() + ".h";
	}
}
