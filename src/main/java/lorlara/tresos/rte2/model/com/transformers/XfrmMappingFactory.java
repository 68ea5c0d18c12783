/*
 * Creates XfrmMapping entries for transformers and registers them in a model-wide map, keyed by
 * transformer module type, that holds name-sorted sets. allocateEntry picks the entry form. With a
 * data instance on a chain that is not a transmitting com chain, it builds a per-port entry;
 * otherwise it builds a com-signal entry. Both forms go through a shared builder that sets signal,
 * module-entry and technology paths. A matching com-based fan-in entry that already exists causes
 * the new one to be dropped. Name clashes are resolved by numeric suffixes.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import eb.tresos.swcutils.api.compatibility.asr40.TransformerHelpers;
import eb.tresos.swcutils.helpers.GeneralHelpers;
import eb.tresos.xfrm.svcneeds.XfrmMapping;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.TreeSet;

public class XfrmMappingFactory {

	/**
	 * Creates the XfrmMap entry for the given transformer and registers it for its module type.
	 *
	 * @param transformer
	 *            The transformer the XfrmMap entry corresponds to
	 * @param vdi
	 *            The DataInstance used to set the SwComponentprototype and
	 *            CommunicationPort instance. This can be used, as it belongs to the
	 *            accordant transformer chain/transformer, meaning they rely on the same
	 *            variableDataPrototype.
	 */
	public static void allocateEntry(
			AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
			AbstractTransformer transformer) {

		final ChainData chainData = transformer.getChainData();
		final TransformerData transformerData = transformer.getTransformerData();
		final String xfModuleType = TransformerHelpers
				.getXfModuleType(transformerData.getProtocol());

		final XfrmMapping.XfrmMappingEntry entry;
		// The else branch names the entry after the com container. It is reached when vdi is null
		// or the container transmits, and so it needs a non-null com container.
		if (vdi != null && (chainData.getComContainer() == null || !chainData
				.getComContainer().isTx())) {
			entry = getEntry(vdi, chainData, transformerData, xfModuleType);
		} else {
			entry = getEntry(chainData, transformerData, xfModuleType);
		}

		// The OS application reference is set only when the transformer's partition has an OS
		// application; otherwise it stays unset.
		final DCtxt osApplication = transformer.getPartition().getOsApplication();
		if (osApplication != null) {
			entry.setOsApplicationRef(osApplication.getPath("ASPath"));
		}

		final LinkedHashMap<String, TreeSet<XfrmMapping.XfrmMappingEntry>> xfModuleType2Entries
			= IntermediateModel.getInstance().getXfModuleType2Entries();
		// The first entry for a module type creates a TreeSet ordered by entry name. Because of
		// that comparator, contains below tests for an equal name only.
		final TreeSet<XfrmMapping.XfrmMappingEntry> entriesOfModuleType = xfModuleType2Entries
				.computeIfAbsent(xfModuleType, ctor -> new TreeSet<>(nameComparator));

		// Passing vdi != null as isSR means receive-side per-port entries are never treated as
		// fan-in duplicates.
		if(!isDuplicateFanInEntry(chainData, entriesOfModuleType, entry, (vdi != null))) {
			int suffix = 1;
			String originalEntryName = entry.getName();
			// The suffix is appended to the original name, not accumulated. If "XfA" and "XfA1"
			// exist, the tries run "XfA1", then "XfA2", and "XfA2" is kept. The module-entry path
			// embeds the name, so it is rebuilt on each try.
			while(entriesOfModuleType.contains(entry)) {
				entry.setName(originalEntryName + suffix);
				// reevaluate BswModuleEntryPath(Inv) as well
				setBswModuleEntryPath(isTxXfrmMapping(chainData, vdi), xfModuleType, entry);
				suffix++;
			}
			entriesOfModuleType.add(entry);
		}
	}

	private static boolean isDuplicateFanInEntry(ChainData chainData,
			TreeSet<XfrmMapping.XfrmMappingEntry> entriesOfModuleType,
			XfrmMapping.XfrmMappingEntry entry, boolean isSR) {
		// This returns false when there is no com container. For a transmitting container, it
		// looks at existing entries with a module-entry path; for a receiving one without a data
		// instance, at entries with an Inv path. A duplicate needs the same technology, signal and
		// signal-group paths, compared null-safely.
		return (chainData.getComContainer() != null
			&& entriesOfModuleType
				.stream()
				.filter(e -> (chainData.getComContainer().isTx()
					&& e.getBswModuleEntryPath().getValue() != null)
					|| (!isSR && !chainData.getComContainer().isTx()
						&& e.getBswModuleEntryInvPath().getValue() != null))
				.filter(e -> GeneralHelpers.nullSafeEquals(
					e.getTransformationTechnologyPath().getValue(),
					entry.getTransformationTechnologyPath().getValue()))
				.filter(e -> GeneralHelpers.nullSafeEquals(
					e.getISignalPath().getValue(),
					entry.getISignalPath().getValue()))
				.filter(e -> GeneralHelpers.nullSafeEquals(
					e.getISignalGroupPath().getValue(),
					entry.getISignalGroupPath().getValue())).count() > 0);
	}

	private static XfrmMapping.XfrmMappingEntry getEntry(
			AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
			ChainData chainData,
			TransformerData transformerData,
			String xfModuleType) {
		final IVariableDataPrototype vdp = vdi.getVariableDataPrototype();
		final AbstractSwcPortInstance portInst = vdi.getPortInstance();
		final IPortPrototype portProtoType = portInst.getPort();
		final ISwComponentPrototype swcProtoType =
			portInst.getParent().getSoftwareComponentInstance();

		// The format is module type, then the direction infix, then the component prototype, port
		// prototype and data prototype short names, each passed through toMd5Name. For example,
		// the layout is "Xf_Inv_<swc>_<port>_<vdp>" for a receiver.
		final String entryName = String.format("%s%s_%s_%s_%s",
			xfModuleType,
			getMappingInfix(chainData, vdi),
			GeneralHelpers.toMd5Name(swcProtoType.getShortName()),
			GeneralHelpers.toMd5Name(portProtoType.getShortName()),
			GeneralHelpers.toMd5Name(vdp.getShortName()));

		XfrmMapping.XfrmMappingEntry entry =
			getEntry(chainData, vdi, transformerData, xfModuleType, entryName);

		entry.setPortPrototypePath(ModelHelpers.getASPathWithPrefix(portProtoType));
		entry.setSwComponentPrototypePath(ModelHelpers.getASPathWithPrefix(swcProtoType));
		entry.setVariableDataPrototypePath(ModelHelpers.getASPathWithPrefix(vdp));

		return entry;
	}

	private static XfrmMapping.XfrmMappingEntry getEntry(ChainData chainData,
			TransformerData transformerData,
			String xfModuleType) {

		// The name is module type plus infix plus the toMd5Name form of the com container name.
		// vdi is null here, so the direction comes from the container alone.
		final String entryName = String.format("%s%s_%s",
			xfModuleType,
			getMappingInfix(chainData, null),
			GeneralHelpers.toMd5Name(chainData.getComContainer().getName()));

		return getEntry(chainData, null, transformerData, xfModuleType, entryName);
	}

	private static String getMappingInfix(
			ChainData chainData,
			AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi) {
		// Transmitting mappings get no infix; receiving ones get "_Inv".
		return isTxXfrmMapping(chainData, vdi) ? "" : "_Inv";
	}

	private static boolean isTxXfrmMapping(
			ChainData chainData,
			AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi) {
		final boolean isTx;
		// Without a com container, direction comes from the data instance type: a
		// PVariableDataInstance counts as transmitting, and any other instance or null counts as
		// receiving.
		if (chainData.getComContainer() == null) {
			isTx = vdi instanceof PVariableDataInstance;
		} else {
			isTx = chainData.getComContainer().isTx();
		}
		return isTx;
	}

	private static XfrmMapping.XfrmMappingEntry getEntry(
			ChainData chainData,
			AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
			TransformerData transformerData,
			String xfModuleType,
			String entryName) {

		final XfrmMapping.XfrmMappingEntry entry = new XfrmMapping.XfrmMappingEntry(entryName);

		// Chains built from a bare data transformation carry no signal path, so no signal or group
		// path is set on their entries.
		if (chainData.getSignalPath() != null) {
			final String signalPath = EcuCDataModelAccessor
					.addASPathPrefix(chainData.getSignalPath());
			setSignalPath(chainData, signalPath, entry);
		}

		setBswModuleEntryPath(isTxXfrmMapping(chainData, vdi), xfModuleType, entry);
		entry.setTransformationTechnologyPath(
				ModelHelpers.getASPathWithPrefix(transformerData.getTransformationTechnology()));

		return entry;
	}

	private static void setSignalPath(ChainData chainData, String signalPath,
			XfrmMapping.XfrmMappingEntry entry) {
		// The recorded path goes to the group field only for signal-group containers; signal
		// containers and a null container both use the signal field.
		if (chainData.getComContainer() instanceof SignalGroupContainer) {
			entry.setISignalGroupPath(signalPath);
		} else {
			entry.setISignalPath(signalPath);
		}
	}

	/**
	 * Sets the reference to <code>/AUTOSAR_&lt;xfModuleType&gt;/BswModuleEntrys/&lt;name&gt;</code>
	 *
	 * @param comIsTx
	 * 				if {@code true}, sets attribute <code>BswModuleEntryPath</code>,
	 * 				if {@code false}, sets attribute <code>BswModuleEntryInvPath</code>
	 * @param xfModuleType
	 * 				The transformer module type
	 * @param entry
	 * 				An {@link XfrmMapping.XfrmMappingEntry}
	 */
	private static void setBswModuleEntryPath(boolean comIsTx, String xfModuleType,
			XfrmMapping.XfrmMappingEntry entry) {
		String bswModuleEntryRef = EcuCDataModelAccessor
				.addASPathPrefix(
					String.format("/AUTOSAR_%s/BswModuleEntrys/%s", xfModuleType, entry.getName()));
		// The same reference string goes into exactly one of the two attributes, depending on
		// direction.
		if (comIsTx) {
			entry.setBswModuleEntryPath(bswModuleEntryRef);
		} else {
			entry.setBswModuleEntryInvPath(bswModuleEntryRef);
		}
	}

	/**
	 * Orders and compares entries by name alone, so two entries with equal names count as the same
	 * element of the set. A null name throws NullPointerException.
	 */
	private static class XfrmMappingEntryNameComparator implements Comparator<XfrmMapping.XfrmMappingEntry> {
		@Override
		public int compare(XfrmMapping.XfrmMappingEntry o1, XfrmMapping.XfrmMappingEntry o2) {
			return o1.getName().compareTo(o2.getName());
		}

	}

	/**
	 * One comparator instance is shared by every per-module-type set.
	 */
	private static XfrmMappingEntryNameComparator nameComparator = new XfrmMappingEntryNameComparator();
}
