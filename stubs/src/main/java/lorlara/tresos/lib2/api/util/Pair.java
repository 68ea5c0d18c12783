// Stand-in for the host framework's immutable pair of two values (equal when both values are equal).
package lorlara.tresos.lib2.api.util;

import java.util.Objects;

/**
 * Two values; usable as a map key.
 *
 * @param <F> type of the first value
 * @param <L> type of the last value
 */
public class Pair<F, L> {

	private final F m_first;

	private final L m_last;

	public Pair(F first, L last) {
		m_first = first;
		m_last = last;
	}

	public F getFirst() {
		return m_first;
	}

	public L getLast() {
		return m_last;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(m_first, other.m_first) && Objects.equals(m_last, other.m_last);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_first, m_last);
	}

	@Override
	public String toString() {
		return "(" + m_first + ", " + m_last + ")";
	}
}
