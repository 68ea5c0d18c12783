// Stand-in for the SWC utility library's verifier support: model look-ups and names shared by the RTE model verifiers.
package eb.tresos.swcutils.api.verifier.asr40.external;

import java.util.ArrayList;
import java.util.List;

import eb.tresos.swcutils.api.compatibility.asr40.CompatibilityHelpers;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;

/**
 * Look-ups and message texts shared by the verifiers.
 */
final class VerifierSupport {

	private VerifierSupport() {
	}

	/** All entities of the type below the root, in model order. */
	static <T> List<T> all(IEntity root, Class<T> type) {
		final List<T> result = new ArrayList<>();
		for (IEntity entity : DataModelAccess.getEntitiesByType(root, type)) {
			result.add(type.cast(entity));
		}
		return result;
	}

	/** The AUTOSAR path of the entity, for messages. */
	static String path(IEntity entity) {
		if (entity == null) {
			return "<none>";
		}
		final String path = DataModelAccess.getASPath(entity);
		return path != null ? path : String.valueOf(entity);
	}

	/** Where the entity comes from, for messages. */
	static String origin(IEntity entity) {
		return CompatibilityHelpers.getOrigins(entity, null);
	}
}
