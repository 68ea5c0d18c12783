package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

/**
 * C structure type for a data handle: a "value" element, plus "status" and "feedback" elements as
 * the specs require, with the name prefix also set by the specs.
 */
public class DataHandleType extends StructureImplementationDataType {

	private final DataHandleTypeSpecs m_dhvTypeSpecs;

	/**
	 * Naming pattern: Rte_DE[ X_ | S_ | _ ]datatypename for implicit data types Rte_DEX_datatypename for explicit
	 * sender communications isExtendedStatusRequired = true Rte_DES_datatypename for explicit data access and
	 * isStatusRequired = true Rte_DE_datatypename for explicit data access and isStatusRequired = false isExtendedStatus
	 * required is always false for receivers
	 */
	public enum DataHandleTypeSpecs {

		/**
		 * Only DEX carries both status and feedback, so only another DEX layout can reuse it.
		 */
		DEX(true, true) {

			@Override
			public boolean canShareWith(final DataHandleTypeSpecs existing) {
				return existing == DEX;
			}
		},
		/**
		 * Needs a status element, so it can reuse a DEX or R_DES type, which both have one, but
		 * not a P_DES one.
		 */
		R_DES(false, true) {

			@Override
			public boolean canShareWith(final DataHandleTypeSpecs existing) {
				return existing == DEX || existing == R_DES;
			}
		},
		P_DES(false, true) {

			@Override
			public boolean canShareWith(final DataHandleTypeSpecs existing) {
				return existing == DEX || existing == P_DES;
			}
		},
		/**
		 * Needs only the value element, which every spec provides, so sharing is always allowed.
		 */
		R_DE(false, false) {

			@Override
			public boolean canShareWith(final DataHandleTypeSpecs existing) {
				return true;
			}
		},
		P_DE(false, false) {

			@Override
			public boolean canShareWith(final DataHandleTypeSpecs existing) {
				return true;
			}
		};

		final boolean isExtendedStatusRequired;
		final boolean isStatusRequired;

		private DataHandleTypeSpecs(final boolean extendedStatus, final boolean status) {
			this.isExtendedStatusRequired = extendedStatus;
			this.isStatusRequired = status;
		}

		public boolean isExtendedStatusRequired() {
			return isExtendedStatusRequired;
		}

		public boolean isStatusRequired() {
			return isStatusRequired;
		}

		/**
		 * Tells whether a handle of this spec can reuse a type made for the existing spec; the
		 * relation is not symmetric, for example R_DE accepts DEX but DEX accepts only DEX.
		 */
		public abstract boolean canShareWith(final DataHandleTypeSpecs existing);
	}

	/**
	 * @param implementationDataType
	 *            data type of the value element
	 * @param applDataType
	 *            application data type of the value element
	 * @param dhvTypeSpecs
	 *            if isExtendedStatusRequired is true, status and feedback cobjects will be generated. If
	 *            isStatusRequired is true, status co will be generated.
	 */
	public DataHandleType(final AbstractImplementationDataType implementationDataType,
			final AbstractApplicationDataType applDataType, final DataHandleTypeSpecs dhvTypeSpecs) {
		// Extended status takes precedence over plain status in the name: for an implementation
		// type "uint8", DEX gives "Rte_DEX_uint8", R_DES gives "Rte_DES_uint8" and R_DE gives
		// "Rte_DE_uint8".
		super("Rte_DE" + (dhvTypeSpecs.isExtendedStatusRequired() ? "X_"
				: (dhvTypeSpecs.isStatusRequired() ? "S_" : "_")) + implementationDataType.getName());
		m_dhvTypeSpecs = dhvTypeSpecs;
		// The value element is always added first, so it comes before status and feedback in the
		// structure.
		final CVariable value = addElement("value", implementationDataType);
		value.setApplDataType(applDataType);
		if (dhvTypeSpecs.isStatusRequired()) {
			addElement("status", ImplementationDataTypes.getInstance().getStdReturnType());
		}
		if (dhvTypeSpecs.isExtendedStatusRequired()) {
			addElement("feedback", ImplementationDataTypes.getInstance().getStdReturnType());
		}
	}

	public DataHandleTypeSpecs getDataHandleTypeSpecs() {
		return m_dhvTypeSpecs;
	}

	public boolean isStatusRequired() {
		return m_dhvTypeSpecs.isStatusRequired();
	}

	/**
	 * Variables of this type are created as DataHandleVariable, so callers can rely on the data
	 * handle accessors.
	 */
	@Override
	public DataHandleVariable createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options,
			final CScope scope) {
		return new DataHandleVariable(name, this, options, scope);
	}
}
