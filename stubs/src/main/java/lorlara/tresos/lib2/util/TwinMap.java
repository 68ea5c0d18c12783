// Stand-in for the host framework's map keyed by two keys, in insertion order.
package lorlara.tresos.lib2.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from a pair of keys to a value; {@link #get} answers null for an absent pair.
 *
 * @param <K1> type of the first key
 * @param <K2> type of the second key
 * @param <V> type of the values
 */
public class TwinMap<K1, K2, V> {

	private final Map<K1, Map<K2, V>> m_map = new LinkedHashMap<>();

	public V put(K1 key1, K2 key2, V value) {
		return m_map.computeIfAbsent(key1, k -> new LinkedHashMap<>()).put(key2, value);
	}

	public V get(K1 key1, K2 key2) {
		Map<K2, V> inner = m_map.get(key1);
		return inner == null ? null : inner.get(key2);
	}

	public boolean containsKey(K1 key1, K2 key2) {
		Map<K2, V> inner = m_map.get(key1);
		return inner != null && inner.containsKey(key2);
	}

	/** All values, in the order their key pairs were first put. */
	public Collection<V> getAllValues() {
		Collection<V> values = new ArrayList<>();
		for (Map<K2, V> inner : m_map.values()) {
			values.addAll(inner.values());
		}
		return values;
	}
}
