package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.internal.Assert;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.AssertionFailedException;

/**
 * Matching-map used to find probe key in a set of probaleKeys based on the compatibility of associated
 * {@link TaskPreemptionInfo} objects.
 * The TPIs associated to a particular probe key (extensible) can be extended using the content of compatible
 * TPIs when setting the probe key.
 * 
 * @param <TKey>
 *            the key type being managed in the map's main key-set, i.e. would be the @associated (owning) model element
 *            of a probeKey, e.g. the Partition of a RTE BswBEntity
 * @param <TValue>
 *            the value type being "tagged" with probe-keys and retrieved using matching probe-keys, e.g. BswEvents
 */
public class TaskPreemptionMap<TKey, TValue> {
	private final Map<TKey, List<VPair>> map = new LinkedHashMap<>();
	private VPair lastMatched = null;


	/**
	 * On every call lastMatched is cleared first, so a failed match invalidates getMatched and
	 * getMatchedKey.
	 */
	public boolean match(TKey primaryKey, TaskPreemptionInfo tpi) {

		lastMatched = null;

		// Only check if we have any tasks that may not be interrupted.

		if (tpi.m_tasks.size() <= 0 || !tpi.areAllNotInterruptible()) {
			return false;
		}

		List<VPair> existing = map.get(primaryKey);
		if (existing == null) {
			return false;
		}

		VPair matched = null;

		// The first compatible probe key in insertion order wins; later keys are not considered.
		for (VPair vp : existing) {
			// The key's info acts as writer and tpi as the other side of
			// isSharedBufferAccessPossible.
			if (vp.etpKey.canExtend(tpi)) {
				matched = vp;
				break;
			}
		}

		if (matched == null) {
			return false;
		}

		// Extend the probe key now...
		matched.etpKey.extend(tpi);

		// Store the last matched value
		lastMatched = matched;

		return true;
	}


	/**
	 * Retrieve the last matched value.
	 * 
	 * @throws AssertionFailedException
	 *             if called without a previous positive call to {@link #match(Object, TaskPreemptionInfo)}
	 */
	public TValue getMatched() {

		Assert.assertNotNull("getMatched() called without prior positive match", lastMatched);

		return lastMatched.value;
	}


	
	/**
	 * Retrieve the key probe key associated with the last match.
	 * Can be used to check the equality for a probe key.
	 * 
	 * @throws AssertionFailedException
	 *             if called without a previous positive call to {@link #match(Object, TaskPreemptionInfo)}
	 */
	public ExtensibleTaskPreemptionKey getMatchedKey() {

		Assert.assertNotNull("getMatchedKey() called without prior positive match", lastMatched);

		return lastMatched.etpKey;
	}

	/**
	 * Search for a probe-key based on primaryKey and the associated value.
	 * This acts like a "select key where primaryKey='primaryKey' and value==value" (identity comparison).
	 * 
	 * @param primaryKey
	 *            the primary key
	 * @param value
	 *            the value the probe-key is associated with
	 * @return the corresponding probe-key or {@code null} if none exits
	 */
	public ExtensibleTaskPreemptionKey search(TKey primaryKey, TValue value) {

		List<VPair> existing = map.get(primaryKey);
		if (existing == null) {
			return null;
		}

		for (VPair vpair : existing) {
			// Compared by identity, not by equals.
			if (value == vpair.value) {
				return vpair.etpKey;
			}
		}

		return null;
	}

	public ExtensibleTaskPreemptionKey put(TKey primaryKey, TaskPreemptionInfo tpi, TValue value) {
		ExtensibleTaskPreemptionKey etpi;
		// The key constructor asserts through Assert, which throws AssertionFailedException: no
		// key can be built then.
		try {
			etpi = new ExtensibleTaskPreemptionKey(tpi);

			put(primaryKey, etpi, value);
		} catch (IllegalArgumentException | AssertionFailedException iae) {
			etpi = null;
		}

		return etpi;
	}

	public void put(TKey primaryKey, ExtensibleTaskPreemptionKey secondaryKey, TValue value) {

		List<VPair> list = map.computeIfAbsent(primaryKey, v -> new ArrayList<>());

		/*
		 * We check if an external probe key already exists here to set the new value. We are sure then that
		 * only one value exists for each probe key.
		 */
		for (VPair vp : list) {
			// Compared by key identity, so each key instance holds at most one value and is never
			// duplicated in the list.
			if (vp.etpKey == secondaryKey) {

				if (vp.value != value) {
					vp.value = value;
				}

				return;
			}
		}

		VPair vp = new VPair(secondaryKey, value);
		list.add(vp);
	}


	protected class VPair {
		protected final ExtensibleTaskPreemptionKey etpKey;
		protected TValue value;

		public VPair(ExtensibleTaskPreemptionKey etpKey, TValue value) {
			this.etpKey = etpKey;
			this.value = value;
		}
	}

	/**
	 * The extensible key associated to a set of task-preemption-infos.
	 */
	public static class ExtensibleTaskPreemptionKey {
		private TaskPreemptionInfo taskPreemptionInfo;

		protected ExtensibleTaskPreemptionKey(TaskPreemptionInfo tpi) throws AssertionFailedException {
			Assert.assertNotNull("tpi", tpi);
			// Only infos with at least one task and an optimization reason may become keys;
			// unknown contexts fail this check.
			Assert.assertTrue("No valid preemption area", tpi.m_tasks.size() > 0 && tpi.areAllNotInterruptible());

			taskPreemptionInfo = tpi;
		}

		public boolean canExtend(TaskPreemptionInfo other) {
			return taskPreemptionInfo.isSharedBufferAccessPossible(other);
		}

		public void extend(TaskPreemptionInfo other) {
			taskPreemptionInfo = TaskPreemptionInfo.union(taskPreemptionInfo, other);
		}
	}
}
