// Stand-in for the SWC utility library's general helpers: null-safe collection helpers, time and size arithmetic, names.
package eb.tresos.swcutils.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Small helpers used all over the generator.
 */
public final class GeneralHelpers {

	private static final int BITS_PER_BYTE = 8;

	private static final int NANOS_PER_SECOND_EXPONENT = 9;

	private GeneralHelpers() {
	}

	/**
	 * Adds the element to the collection unless the element is null.
	 *
	 * @return whether the collection changed; false for a null element
	 */
	public static <T> boolean nullSafeAdd(Collection<? super T> collection, T element) {
		if (element == null) {
			return false;
		}
		return collection.add(element);
	}

	/**
	 * Equality that also holds for two nulls.
	 */
	public static boolean nullSafeEquals(Object first, Object second) {
		if (first == null) {
			return second == null;
		}
		return first.equals(second);
	}

	/**
	 * A set holding just the element, or an empty set for a null element.
	 */
	public static <T> Set<T> nullSafeSingleton(T element) {
		return element == null ? Collections.<T> emptySet() : Collections.singleton(element);
	}

	/**
	 * The given values without the null ones, in their order.
	 */
	@SafeVarargs
	public static <T> List<T> nullFilteredList(T... values) {
		final List<T> result = new ArrayList<>();
		if (values != null) {
			for (T value : values) {
				if (value != null) {
					result.add(value);
				}
			}
		}
		return result;
	}

	/**
	 * The union of the collections as a new set, keeping the order in which the elements are met.
	 * A null collection contributes nothing.
	 */
	@SafeVarargs
	public static <T> Set<T> unionSet(Collection<? extends T>... collections) {
		final Set<T> result = new LinkedHashSet<>();
		for (Collection<? extends T> collection : collections) {
			if (collection != null) {
				result.addAll(collection);
			}
		}
		return result;
	}

	/**
	 * A view that iterates the given iterables one after the other without copying them. A null
	 * iterable contributes nothing.
	 */
	@SafeVarargs
	public static <T> Iterable<T> lightweightIterable(final Iterable<? extends T>... iterables) {
		return () -> new Iterator<T>() {

			private int m_index = 0;

			private Iterator<? extends T> m_current = null;

			@Override
			public boolean hasNext() {
				while (m_current == null || !m_current.hasNext()) {
					if (m_index >= iterables.length) {
						return false;
					}
					final Iterable<? extends T> next = iterables[m_index++];
					m_current = next != null ? next.iterator() : null;
				}
				return true;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return m_current.next();
			}
		};
	}

	/**
	 * Seconds to nanoseconds, rounded to the nearest nanosecond (0.01 gives 10000000).
	 */
	public static long toNanos(double seconds) {
		return BigDecimal.valueOf(seconds).movePointRight(NANOS_PER_SECOND_EXPONENT).setScale(0, RoundingMode.HALF_UP)
				.longValueExact();
	}

	/**
	 * Nanoseconds to seconds (10000000 gives 0.01).
	 */
	public static double toSeconds(long nanos) {
		return BigDecimal.valueOf(nanos).movePointLeft(NANOS_PER_SECOND_EXPONENT).doubleValue();
	}

	/**
	 * Greatest common divisor; gcd(0, x) is |x|.
	 */
	public static long gcd(long a, long b) {
		long x = Math.abs(a);
		long y = Math.abs(b);
		while (y != 0) {
			final long r = x % y;
			x = y;
			y = r;
		}
		return x;
	}

	/**
	 * Least common multiple, e.g. 10 and 15 give 30; 0 when either value is 0.
	 */
	public static long lcm(long a, long b) {
		if (a == 0 || b == 0) {
			return 0;
		}
		return Math.abs(a / gcd(a, b) * b);
	}

	/**
	 * The number of units of x bits needed to hold the given bits, e.g. 70 bits in 64-bit units
	 * give 2.
	 */
	public static int getRequiredX(long bits, int x) {
		if (bits <= 0) {
			return 0;
		}
		return Math.toIntExact((bits + x - 1) / x);
	}

	/**
	 * The number of bytes needed to hold the given bits, e.g. 8 bits give 1 and 9 bits give 2.
	 */
	public static int getRequiredBytes(long bits) {
		return getRequiredX(bits, BITS_PER_BYTE);
	}

	/**
	 * The smallest integer width of 8, 16, 32 or 64 bits that holds the given bits; wider sizes
	 * are rounded up to whole 64-bit units.
	 */
	public static long getSuitableBitSize(long bits) {
		long size = BITS_PER_BYTE;
		while (size < bits && size < 64) {
			size *= 2;
		}
		if (bits > size) {
			size = getRequiredX(bits, 64) * 64L;
		}
		return size;
	}

	/**
	 * The number of bytes touched by the bits from startBit to endBit (both included), counting
	 * bytes from bit 0, e.g. bits 0 to 15 occupy 2 bytes and bits 4 to 8 occupy 2 bytes.
	 */
	public static long getNumberOfOccupiedBytes(long startBit, long endBit) {
		final long first = Math.min(startBit, endBit);
		final long last = Math.max(startBit, endBit);
		return Math.floorDiv(last, BITS_PER_BYTE) - Math.floorDiv(first, BITS_PER_BYTE) + 1;
	}

	/**
	 * The include guard name of a file: its name without directories, upper case, every character
	 * that cannot appear in a C identifier replaced by '_' ("include/Rte_Type.h" gives
	 * "RTE_TYPE_H").
	 */
	public static String getIncProtFileName(String fileName) {
		String name = fileName.replace('\\', '/');
		name = name.substring(name.lastIndexOf('/') + 1);
		final StringBuilder guard = new StringBuilder();
		for (char c : name.toCharArray()) {
			guard.append(Character.isLetterOrDigit(c) && c < 128 ? Character.toUpperCase(c) : '_');
		}
		if (guard.length() > 0 && Character.isDigit(guard.charAt(0))) {
			guard.insert(0, '_');
		}
		return guard.toString();
	}

	/**
	 * A name built from the MD5 digest of the text: 32 upper case hexadecimal digits, usable as
	 * part of a C identifier; equal texts give equal names.
	 */
	public static String toMd5Name(String text) {
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			final StringBuilder name = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				name.append(String.format("%02X", b & 0xFF));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}
}
