/*
 * Indexes flat-map instance descriptors by the data prototype their instance reference targets,
 * then finds the descriptor whose reference context matches a given port or component instance.
 * addFlatMaps must run first, because it fills the one shared cache and each find only scans the
 * list stored under the requested prototype. A descriptor's reference is its ECU extract reference
 * when that is present and its upstream reference otherwise, and descriptors with neither are
 * dropped. Context matching compares model objects by identity and needs exactly one context
 * element of the relevant kind.
 */
package lorlara.tresos.rte2.helpers.swdatadefpropsresolver;

import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractBswPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatMap;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref.IAnyInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FlatMapAccessor {

	/**
	 * Maps each targeted data prototype to its descriptors in the order they were added; that
	 * order decides which descriptor find returns when several match.
	 */
	private final Map<IAutosarDataPrototype,List<IFlatInstanceDescriptor>> m_adpCache = new LinkedHashMap<>(50);

	public void addFlatMaps(Set<IFlatMap> flatMaps) {

		// The linked set removes duplicates within one call and keeps first-seen order; repeated
		// calls append to the existing lists without checking for entries already stored.
		Set<IFlatInstanceDescriptor> fids = flatMaps.stream()
				.filter(flatMap -> flatMap != null)
				.flatMap(flatMap -> flatMap.getInstances().values().stream())
				.filter(fid -> getEcuExtractOrUpStreamReference(fid) != null)
				.collect(Collectors.toCollection(LinkedHashSet::new));

		for(IFlatInstanceDescriptor fid : fids)
		{
			IAnyInstanceRef instanceRef = getEcuExtractOrUpStreamReference(fid);
			// A reference that targets no data prototype keeps its descriptor out of the cache, so
			// find can never return it.
			if (instanceRef.getTargetAutosarDataPrototype() != null) {
				m_adpCache
				.computeIfAbsent(instanceRef.getTargetAutosarDataPrototype(), newSet -> new LinkedList<>())
				.add(fid);
			}
		}
	}

	/**
	 * Returns the first cached descriptor for the prototype whose reference context names this
	 * port, or null when the prototype is unknown or nothing matches.
	 */
	public IFlatInstanceDescriptor find(final IAutosarDataPrototype dataPrototype, AbstractPortInstance portInstance) {
		IFlatInstanceDescriptor result = null;

		for(IFlatInstanceDescriptor fid : m_adpCache.getOrDefault(dataPrototype, Collections.<IFlatInstanceDescriptor>emptyList())) {
			IAnyInstanceRef instanceRef = getEcuExtractOrUpStreamReference(fid);
			if ((isContext(portInstance, instanceRef))) {
				result = fid;
				break;
			}
		}
		return result;
	}

	/**
	 * Same scan as the port variant, but the context must name only the component prototype of the
	 * given component instance, with no port involved.
	 */
	public IFlatInstanceDescriptor find(final IParameterDataPrototype parameter, AbstractSoftwareComponentInstance<?> swci) {
		IFlatInstanceDescriptor result = null;

		for(IFlatInstanceDescriptor fid : m_adpCache.getOrDefault(parameter, Collections.<IFlatInstanceDescriptor>emptyList())) {
			IAnyInstanceRef instanceRef = getEcuExtractOrUpStreamReference(fid);
			if ((isContext(swci, instanceRef))) {
				result = fid;
				break;
			}
		}
		return result;
	}

	/**
	 * An SWC port matches when the reference has exactly one context port, that port is the same
	 * object as the port's prototype, and the owning component instance also matches. A BSW port
	 * matches through its owning module alone, and any other port kind never matches. For example,
	 * a reference with two context ports fails even if one of them is the port's prototype.
	 */
	private static boolean isContext(AbstractPortInstance port, IAnyInstanceRef instRef) {
		if (port instanceof AbstractSwcPortInstance) {
			AbstractSwcPortInstance swcPort = (AbstractSwcPortInstance)port;
			Set<? extends IPortPrototype> ctxtPorts = instRef.getContextElementPortPrototypes();
			if (ctxtPorts.size() == 1 && (ctxtPorts.iterator().next() == swcPort.getPort())) {
				return (isContext(swcPort.getParent(), instRef));
			}
		} else if (port instanceof AbstractBswPortInstance) {
			return (isContext(((AbstractBswPortInstance)port).getParent(), instRef));
		}
		return false;
	}

	/**
	 * Only a single context module description identical to the instance's description counts;
	 * zero or several give false.
	 */
	private static boolean isContext(BswModuleInstance bswmi, IAnyInstanceRef instRef) {
		Set<? extends IBswModuleDescription> ctxtBswPrototypes = instRef.getContextElementBswModuleDescriptions();
		return ((ctxtBswPrototypes.size() == 1) && (ctxtBswPrototypes.iterator().next() == bswmi.getBswModuleDescription()));
	}

	private static boolean isContext(AbstractSoftwareComponentInstance<?> swci, IAnyInstanceRef instRef) {
		Set<? extends ISwComponentPrototype> ctxtSwcPrototypes = instRef.getContextElementSwComponentPrototypes();
		return ((ctxtSwcPrototypes.size() == 1) && (ctxtSwcPrototypes.iterator().next() == swci.getSoftwareComponentInstance()));
	}

	/**
	 * The ECU extract reference wins; the result is null only when both references are null.
	 */
	private IAnyInstanceRef getEcuExtractOrUpStreamReference(IFlatInstanceDescriptor fid) {
		return (fid.getEcuExtractReference() != null) ? fid.getEcuExtractReference() : fid.getUpstreamReference(); 
	}
}
