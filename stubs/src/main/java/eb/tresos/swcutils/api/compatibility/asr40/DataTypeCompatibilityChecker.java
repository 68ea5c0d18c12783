// Stand-in for the SWC utility library's data type compatibility checker: whether values of one unit can be given in another.
package eb.tresos.swcutils.api.compatibility.asr40;

import java.util.Collections;
import java.util.List;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

/**
 * Compatibility of data types.
 */
public final class DataTypeCompatibilityChecker {

	/** Property of the physical dimension of a unit. */
	private static final String PHYSICAL_DIMENSION = "physicalDimension";

	private DataTypeCompatibilityChecker() {
	}

	/**
	 * Whether a value given in the source unit can be converted into the target unit: when either
	 * unit is missing, when both are the same unit, or when both measure the same physical
	 * dimension. The caller reports an incompatibility; nothing is added to the status here.
	 */
	public static boolean areUnitsCompatible(IUnit sourceUnit, IUnit targetUnit, APIOperationStatus status) {
		if (sourceUnit == null || targetUnit == null || sourceUnit.equals(targetUnit)) {
			return true;
		}
		final List<IClassEntity> sourceDimension = getPhysicalDimension(sourceUnit);
		return !sourceDimension.isEmpty() && sourceDimension.equals(getPhysicalDimension(targetUnit));
	}

	/**
	 * The physical dimension the unit refers to (PHYSICAL-DIMENSION-REF), read through the generic
	 * model view (the unit's interface has no getter for it); empty when it refers to none.
	 */
	private static List<IClassEntity> getPhysicalDimension(IUnit unit) {
		return unit instanceof IClassEntity ? ((IClassEntity) unit).modelGetReferences(PHYSICAL_DIMENSION)
				: Collections.<IClassEntity> emptyList();
	}
}
