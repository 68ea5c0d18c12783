// Stand-in for the SWC utility library's SWC implementation resolver: the one implementation of a component type.
package eb.tresos.swcutils.api.asr40;

import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

/**
 * Finds the implementation of a software component type when the configuration selects none.
 */
public class SwcImplementationResolver {

	/**
	 * The implementation of the atomic component type at the AUTOSAR path: the only SWC
	 * implementation in the model whose behavior is the type's internal behavior. Null when the
	 * type has no internal behavior, or when there is no such implementation or more than one.
	 */
	public ISwcImplementation getUniqueSwcImplementation(IAUTOSAR autosarRoot, String componentTypeRef) {
		final IEntity componentType = DataModelAccess.getEntityByASPath(autosarRoot, componentTypeRef);
		if (!(componentType instanceof IAtomicSwComponentType)) {
			return null;
		}
		final ISwcInternalBehavior behavior = ((IAtomicSwComponentType) componentType).getInternalBehavior();
		if (behavior == null) {
			return null;
		}
		ISwcImplementation found = null;
		for (IEntity entity : DataModelAccess.getEntitiesByType(autosarRoot, ISwcImplementation.class)) {
			final ISwcImplementation implementation = (ISwcImplementation) entity;
			if (implementation.getBehavior() == behavior) {
				if (found != null) {
					return null;
				}
				found = implementation;
			}
		}
		return found;
	}
}
