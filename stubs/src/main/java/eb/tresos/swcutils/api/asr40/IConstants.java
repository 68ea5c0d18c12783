// Stand-in for the SWC utility library's AUTOSAR 4.0 constants: compu method and compound primitive categories.
package eb.tresos.swcutils.api.asr40;

import java.util.Arrays;
import java.util.List;

/**
 * AUTOSAR 4.0 category names used when interpreting data types.
 */
public interface IConstants {

	/**
	 * The categories of a CompuMethod.
	 */
	enum COMPU_METHOD_CATEGORY {
		IDENTICAL, LINEAR, SCALE_LINEAR, TEXTTABLE, SCALE_LINEAR_AND_TEXTTABLE, SCALE_RATIONAL_AND_TEXTTABLE,
		BITFIELD_TEXTTABLE, RAT_FUNC, SCALE_RAT_FUNC, TAB_NOINTP;

		/**
		 * The category of the given name, or null for null or an unknown name.
		 */
		public static COMPU_METHOD_CATEGORY parse(String category) {
			if (category != null) {
				for (COMPU_METHOD_CATEGORY value : values()) {
					if (value.name().equals(category.trim())) {
						return value;
					}
				}
			}
			return null;
		}
	}

	/** Categories of compound primitive data types (curves, maps, axes), without VAL_BLK and STRING. */
	List<String> COMPOUND_PRIMITIVE_CATEGORIES = Arrays.asList("COM_AXIS", "CURVE", "MAP", "CUBOID", "CUBE_4",
			"CUBE_5", "RES_AXIS");

	/** Category of a value block. */
	String CATEGORY_VAL_BLK = "VAL_BLK";

	/** Category of a string. */
	String CATEGORY_STRING = "STRING";

	/**
	 * Whether the category is one of a compound primitive data type; VAL_BLK and STRING count only
	 * when asked for.
	 */
	static boolean isCompoundPrimitiveCategory(String category, boolean includeValBlk, boolean includeString) {
		if (category == null) {
			return false;
		}
		return COMPOUND_PRIMITIVE_CATEGORIES.contains(category) || (includeValBlk && CATEGORY_VAL_BLK.equals(category))
				|| (includeString && CATEGORY_STRING.equals(category));
	}
}
