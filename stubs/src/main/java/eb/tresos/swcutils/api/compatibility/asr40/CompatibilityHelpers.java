// Stand-in for the SWC utility library's compatibility helpers: where model elements come from, for messages.
package eb.tresos.swcutils.api.compatibility.asr40;

import java.util.LinkedHashSet;
import java.util.Set;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;

/**
 * Helpers for the messages of compatibility checks.
 */
public final class CompatibilityHelpers {

	private CompatibilityHelpers() {
	}

	/**
	 * The origins (file and position, or AUTOSAR path) of the two entities, separated by ", ";
	 * a null entity is left out and an origin shared by both is given once.
	 */
	public static String getOrigins(IEntity first, IEntity second) {
		final Set<String> origins = new LinkedHashSet<>();
		for (IEntity entity : new IEntity[] { first, second }) {
			final String origin = getOrigin(entity);
			if (origin != null) {
				origins.add(origin);
			}
		}
		return String.join(", ", origins);
	}

	private static String getOrigin(IEntity entity) {
		if (entity == null) {
			return null;
		}
		if (entity instanceof IClassEntity) {
			final String origin = ((IClassEntity) entity).getOrigin();
			if (origin != null) {
				return origin;
			}
		}
		return DataModelAccess.getASPath(entity);
	}
}
