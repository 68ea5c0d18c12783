// Stand-in for the SWC utility library's target-dependent base type properties: C types of the target read from the configuration.
package eb.tresos.swcutils.api.asr40;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.datamodel2.api.model.DCtxt;

/**
 * Base type properties of the target, read from the Base module configuration of the project that
 * the given configuration context belongs to:
 *
 * <pre>
 * Base                          module configuration
 *   BaseTypes                   list: one entry per platform, any name
 *     &lt;entry&gt;
 *       BaseTarget              target the entry describes; absent: any target
 *       BaseDerivate            derivate the entry describes; absent: any derivate of the target
 *       BaseStandardTypes       list: one entry per standard type, named like it (uint8, sint16, ...)
 *         &lt;uint8&gt;
 *           BaseNativeDeclaration   the C declaration, e.g. "unsigned char"
 *       BaseAtomicTypes         list of values: the C base types accessed atomically (char, short, int, long, ...)
 * </pre>
 *
 * The entry for the target and derivate is used (an entry naming the derivate wins over one for
 * the whole target, which wins over one for any target). What it does not describe is answered as
 * on every target (see {@link TargetIndepBaseTypePropertiesAccessor}).
 */
public class TargetDepBaseTypePropertiesAccessor extends AbstractBaseTypePropertiesAccessor {

	private static final String BASE_MODULE = "as:modconf('Base')";

	private static final String BASE_TYPES = "BaseTypes";

	private static final String TARGET = "BaseTarget";

	private static final String DERIVATE = "BaseDerivate";

	private static final String STANDARD_TYPES = "BaseStandardTypes";

	private static final String NATIVE_DECLARATION = "BaseNativeDeclaration";

	private static final String ATOMIC_TYPES = "BaseAtomicTypes";

	private final AbstractBaseTypePropertiesAccessor m_targetIndependent = new TargetIndepBaseTypePropertiesAccessor();

	/** native declarations by standard type name; empty when the configuration has none */
	private final Map<String, String> m_nativeDeclarations = new LinkedHashMap<>();

	/** the C base types accessed atomically; null when the configuration does not tell */
	private Set<String> m_atomicTypes;

	/**
	 * Reads the base types of the target and derivate from the configuration that the context
	 * (any node of the project's configuration) belongs to.
	 */
	public TargetDepBaseTypePropertiesAccessor(DCtxt configuration, String target, String derivate) {
		final DCtxt platform = findPlatform(configuration, target, derivate);
		if (platform != null) {
			for (DCtxt standardType : platform.ctr.getEntries(STANDARD_TYPES)) {
				final String nativeDeclaration = standardType.var.getValue(NATIVE_DECLARATION);
				if (nativeDeclaration != null && !nativeDeclaration.trim().isEmpty()) {
					m_nativeDeclarations.put(standardType.getName(), nativeDeclaration.trim());
				}
			}
			final DCtxt atomicTypes = platform.get(ATOMIC_TYPES);
			if (atomicTypes != null && atomicTypes.isExisting()) {
				m_atomicTypes = new LinkedHashSet<>();
				for (DCtxt atomicType : atomicTypes.any.getEntries()) {
					final String value = atomicType.var.getValue();
					if (value != null) {
						m_atomicTypes.add(value.trim().toLowerCase());
					}
				}
			}
		}
	}

	/**
	 * Whether the configuration that the context belongs to holds base type information at all.
	 */
	public static boolean isAvailable(DCtxt configuration) {
		for (DCtxt platform : getPlatforms(configuration)) {
			if (!platform.ctr.getEntries(STANDARD_TYPES).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static List<DCtxt> getPlatforms(DCtxt configuration) {
		final List<DCtxt> platforms = new ArrayList<>();
		if (configuration != null) {
			for (DCtxt base : configuration.xpath.getAll(BASE_MODULE)) {
				platforms.addAll(base.ctr.getEntries(BASE_TYPES));
			}
		}
		return platforms;
	}

	/** The best matching platform entry, or null. */
	private static DCtxt findPlatform(DCtxt configuration, String target, String derivate) {
		DCtxt best = null;
		int bestScore = -1;
		for (DCtxt platform : getPlatforms(configuration)) {
			final String platformTarget = platform.var.getValue(TARGET);
			final String platformDerivate = platform.var.getValue(DERIVATE);
			int score;
			if (platformTarget == null || platformTarget.trim().isEmpty()) {
				score = 0;
			} else if (platformTarget.trim().equalsIgnoreCase(target)) {
				score = 1;
			} else {
				continue;
			}
			if (platformDerivate != null && !platformDerivate.trim().isEmpty()) {
				if (!platformDerivate.trim().equalsIgnoreCase(derivate)) {
					continue;
				}
				score += 2;
			}
			if (score > bestScore) {
				best = platform;
				bestScore = score;
			}
		}
		return best;
	}

	@Override
	public String getNativeDeclarationOfStandardType(String standardTypeName) {
		final String configured = m_nativeDeclarations.get(standardTypeName);
		return configured != null ? configured : m_targetIndependent.getNativeDeclarationOfStandardType(standardTypeName);
	}

	@Override
	public boolean isAtomicAccess(String cBaseType) {
		if (m_atomicTypes != null) {
			return cBaseType != null && m_atomicTypes.contains(cBaseType.trim().toLowerCase());
		}
		return m_targetIndependent.isAtomicAccess(cBaseType);
	}
}
