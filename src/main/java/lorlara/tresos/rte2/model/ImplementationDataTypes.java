/*
 * Keeps the model's implementation data types in a name-keyed map and hands out the standard types
 * that code generation needs. The basic primitives (uint8, uint16, float32 and so on) must already
 * be in the map: a missing one raises IllegalStateException, except that uint64 and sint64 fall
 * back to their 32-bit forms. Derived primitives such as Std_ReturnType or PduLengthType are
 * created on first request on top of a base primitive, stored, and returned from the map
 * afterwards. Some structures are built anew on each call and never stored. The shared map is
 * reached through IntermediateModel, and some type choices read the EcuC configuration.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

import java.util.EnumSet;
import java.util.LinkedHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A {@link LinkedHashMap} of all {@link CImplementationDataType}s used in the Model. Important for
 * a quick access of certain StandardDataTypes during model building. Also holds some special
 * structures like the {@link Std_VersionInfoType}.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ImplementationDataTypes extends LinkedHashMap<String, AbstractImplementationDataType> {

    /**
     * Construction is protected; callers reach the map through getInstance, which delegates to the
     * IntermediateModel.
     */
    protected ImplementationDataTypes() {
    }

    public static ImplementationDataTypes getInstance() {
        return IntermediateModel.getInstance().getImplementationDataTypes();
    }

    /** Structure that contains vendor and software version infos */
    public class StdVersionInfoType extends StructureImplementationDataType {
        /**
         * Each call to getStdVersionInfoType runs this constructor, and the structure is not
         * stored in the map. The five elements are added in this order, all typed uint8, so
         * construction throws IllegalStateException when uint8 is absent.
         */
        protected StdVersionInfoType() {
            super("Std_VersionInfoType");
            addElement("vendorID", getUint8());
            addElement("moduleID", getUint8());
            addElement("sw_major_version", getUint8());
            addElement("sw_minor_version", getUint8());
            addElement("sw_patch_version", getUint8());
        }
    }

    /** Enum which represents the base types used in this class. */
    enum StdBaseType {
        /**
         * getStdBaseType switches on these constants, and verifyStdImplementationDataType checks
         * every value, so adding a constant here also adds a check.
         */
        UINT8, UINT16, UINT32, UINT64, SINT8, SINT16, SINT32, SINT64, FLOAT32, FLOAT64;
    }

    /** Returns the PrimitiveImplementationDataType boolean. */
    public PrimitiveImplementationDataType getBoolean() {
        return getStandardImplementationDataType("boolean");
    }

    /** Returns the PrimitiveImplementationDataType uint8. */
    public PrimitiveImplementationDataType getUint8() {
        return getStandardImplementationDataType("uint8");
    }

    /** Returns the PrimitiveImplementationDataType Sint8. */
    public PrimitiveImplementationDataType getSint8() {
        return getStandardImplementationDataType("sint8");
    }

    /** Returns the PrimitiveImplementationDataType uint16. */
    public PrimitiveImplementationDataType getUint16() {
        return getStandardImplementationDataType("uint16");
    }

    /** Returns the PrimitiveImplementationDataType Sint16. */
    public PrimitiveImplementationDataType getSint16() {
        return getStandardImplementationDataType("sint16");
    }

    /** Returns the PrimitiveImplementationDataType uint32. */
    public PrimitiveImplementationDataType getUint32() {
        return getStandardImplementationDataType("uint32");
    }

    /** Returns the PrimitiveImplementationDataType sint32. */
    public PrimitiveImplementationDataType getSint32() {
        return getStandardImplementationDataType("sint32");
    }

    /** Returns the PrimitiveImplementationDataType float32. */
    public PrimitiveImplementationDataType getFloat32() {
        return getStandardImplementationDataType("float32");
    }

    /** Returns the PrimitiveImplementationDataType float64. */
    public PrimitiveImplementationDataType getFloat64() {
        return getStandardImplementationDataType("float64");
    }

    /** Returns the PrimitiveImplementationDataType uint64, or uint32 if uint64 is missing. */
    public PrimitiveImplementationDataType getUint64() {
        // Fallback example: with only uint32 in the map, the lookup for "uint64" throws, the catch
        // returns uint32, and callers get a 32-bit type without any error. If uint32 is also
        // missing, that second lookup's exception propagates.
        try {
            return getStandardImplementationDataType("uint64");
        } catch (IllegalStateException e) {
            return getUint32();
        }
    }

    /** Returns the PrimitiveImplementationDataType sint64, or sint32 if sint64 is missing. */
    public PrimitiveImplementationDataType getSint64() {
        try {
            return getStandardImplementationDataType("sint64");
        } catch (IllegalStateException e) {
            return getSint32();
        }
    }

    /** returns the pointer to void */
    public AbstractImplementationDataType getVoidPtr() {
        // Plain map lookup, so a missing VoidPtr yields null rather than an exception.
        return get("VoidPtr");
    }

    /** Returns the {@reflink Std_ReturnType}. */
    public PrimitiveImplementationDataType getStdReturnType() {
        // The first call stores a new Std_ReturnType based on uint8; later calls return that
        // stored object.
        return addOrGetStdImplementationDataType("Std_ReturnType", StdBaseType.UINT8);
    }

    /** Returns the {@reflink StatusType}. */
    public PrimitiveImplementationDataType getStatusType() {
        return addOrGetStdImplementationDataType("StatusType", StdBaseType.UINT8);
    }

    /** Returns the {@reflink Std_VersionInfoType}. */
    public StructureImplementationDataType getStdVersionInfoType() {
        // A new structure on every call; two calls give distinct objects, neither of them in the
        // map.
        return new StdVersionInfoType();
    }

    /** Returns the ApplicationType. */
    public PrimitiveImplementationDataType getApplicationType() {
        return addOrGetStdImplementationDataType("ApplicationType", StdBaseType.UINT8);
    }

    /** All supported BSW-Os Types */
    public enum StdOsType {
        // standardized data types used in Os
        TaskType, TickType, AlarmType, EventMaskType, Atomic_t, Atomic_value_t, ResourceType, ScheduleTableType, SpinLockType, CounterType, ApplicationType, CoreIdType
    }

    /** Returns the requested {@link StdOsType}. */
    public PrimitiveImplementationDataType getStdOsType(StdOsType stdOsType) {
        // Builds a new, unstored type on each call, always based on uint8 whatever the Os type is.
        // Unlike getApplicationType, which caches, asking for StdOsType.ApplicationType here gives
        // a fresh object each time.
        return new PrimitiveImplementationDataType(stdOsType.name(), getStdBaseType(StdBaseType.UINT8), false);
    }

    /** Returns the {@reflink TS_IntStatusType}. */
    public PrimitiveImplementationDataType getTSIntStatusType() {
        return addOrGetStdImplementationDataType("TS_IntStatusType", StdBaseType.UINT8);
    }

    /** Returns the {@reflink NvM_BlockIdType}. */
    public PrimitiveImplementationDataType getNvMblockIdType() {
        return addOrGetStdImplementationDataType("NvM_BlockIdType", StdBaseType.UINT16);
    }

    /** Returns the {@reflink NvM_RequestResultType}. */
    public PrimitiveImplementationDataType getNvMRequestResultType() {
        return addOrGetStdImplementationDataType("NvM_RequestResultType", StdBaseType.UINT8);
    }

    /** TransactionHandleType */
    public TransactionHandleDataType getTransactionHandleType() {
        // Created lazily under a fixed key. The cast throws ClassCastException if another type was
        // stored under that key.
        AbstractImplementationDataType result = get("Rte_Cs_TransactionHandleType");
        if (result == null) {
            result = new TransactionHandleDataType();
            this.put("Rte_Cs_TransactionHandleType", result);
        }
        return (TransactionHandleDataType) result;
    }


    /**
     * Returns the PrimitiveImplementationDataType for the given stdBaseDataType.
     * 
     * @param name dataTypeName
     */
    private PrimitiveImplementationDataType getStandardImplementationDataType(String name) {
        // The type name becomes the exception message, which verifyStdImplementationDataType
        // passes into its status entry. A non-primitive stored under the name fails at the cast
        // instead.
        PrimitiveImplementationDataType dt = (PrimitiveImplementationDataType) get(name);
        if (dt == null) {
            throw new IllegalStateException(name);
        }
        return dt;
    }

    /**
     * Returns the PrimitiveImplementationDataType for the given stdBaseDataType.
     * 
     * @param name dataTypeName
     * @param baseType baseType for the standardImplementationDataType
     */
    private PrimitiveImplementationDataType addOrGetStdImplementationDataType(String name, StdBaseType baseType) {
        // When the name already exists, for example loaded from the model, that entry is returned
        // and baseType is ignored; baseType is used only when the entry is created here.
        PrimitiveImplementationDataType customImplDt = (PrimitiveImplementationDataType) get(name);
        if (customImplDt == null) {
            customImplDt = new PrimitiveImplementationDataType(name, getStdBaseType(baseType), false);
            this.put(name, customImplDt);
        }
        return customImplDt;
    }

    /** Returns a PrimitiveImplementationDataType for a {@link StdBaseType}. */
    private PrimitiveImplementationDataType getStdBaseType(StdBaseType baseType) {
        // Each of the ten constants has a case, so the default branch is not reached for current
        // values. Exceptions from the getters propagate to the caller.
        PrimitiveImplementationDataType dataType = null;
        switch (baseType) {
        case UINT8:
            dataType = getUint8();
            break;
        case UINT16:
            dataType = getUint16();
            break;
        case UINT32:
            dataType = getUint32();
            break;
        case UINT64:
            dataType = getUint64();
            break;
        case SINT8:
            dataType = getSint8();
            break;
        case SINT16:
            dataType = getSint16();
            break;
        case SINT32:
            dataType = getSint32();
            break;
        case SINT64:
            dataType = getSint64();
            break;
        case FLOAT32:
            dataType = getFloat32();
            break;
        case FLOAT64:
            dataType = getFloat64();
            break;
        default:
            break;
        }
        return dataType;
    }

    /** Reports each standard base type that is missing in the model. */
    public void verifyStdImplementationDataType(APIOperationStatus status) {
        // The loop keeps going after a failure, so several missing types are reported in one pass.
        // Example: with uint32 missing, UINT32 reports "uint32", and UINT64 reports "uint32" again
        // if uint64 is also missing. A missing uint64 alone is not reported, because getUint64
        // falls back to uint32.
        for (StdBaseType stdBaseType : StdBaseType.values()) {
            try {
                getStdBaseType(stdBaseType);
            } catch (IllegalStateException ex) {
                status.addStatus(RteOperationStatus.NO_STANDARD_IMPLEMENTATION_DATA_TYPES_FOUND(ex.getMessage()));
            }
        }
    }

    /** PduInfoType Structure */
    public class PduInfoType extends StructureImplementationDataType {

        private static final String PDU_INFO_TYPE_NAME = "PduInfoType";
        private static final String SDU_DATA_PTR = "SduDataPtr";
        private static final String SDU_LENGTH = "SduLength";
        public static final String PDU_INFO_ARGUMENT_NAME = "SduInfoPtr";

        /**
         * Calling getPduLengthType here may add PduLengthType to the enclosing map as a side
         * effect of building the structure.
         */
        private PduInfoType() {
            super(PDU_INFO_TYPE_NAME);
            super.addElement(SDU_DATA_PTR, new PointerImplementationDataType(getUint8(), false));
            super.addElement(SDU_LENGTH, getPduLengthType());
        }


        @Override
        public PduInfoInstance createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
            // Returns the specialised instance so callers can reach SduDataPtr and SduLength by
            // name. The scope argument is ignored, because PduInfoInstance always uses
            // CScope.LOCAL.
            return new PduInfoInstance(this, name, options);
        }

        public class PduInfoInstance extends CStructure {

            public PduInfoInstance(PduInfoType dataType, CharSequence name, EnumSet<CVariable.Options> options) {
                super(dataType, name, null, options, CScope.LOCAL);
            }

            /**
             * The cast matches the pointer element added in the PduInfoType constructor.
             */
            public CPointer getSduDataPtr() {
                return (CPointer) getElement(SDU_DATA_PTR);
            }

            /**
             * The cast matches the primitive PduLengthType element added in the PduInfoType
             * constructor.
             */
            public CPrimitiveVariable getSduLength() {
                return (CPrimitiveVariable) getElement(SDU_LENGTH);
            }
        }
    }

    /** Gets the {@link PduInfoType}. */
    public PduInfoType getPduInfoType() {
        // A new structure on every call, not stored in the map.
        return new PduInfoType();
    }

    /** Returns the dependent {@link PrimitiveImplementationDataType}. */
    public PrimitiveImplementationDataType getPduLengthType() {
        // The EcuC setting is read on every call, but it only matters at creation. After the first
        // call, the stored PduLengthType is returned even if the configured length type changes.
        return addOrGetStdImplementationDataType("PduLengthType", getStdBaseTypeForPduLength());
    }

    /** depending on the datalengthtype of the EcuC the stdBaseType for the PduLenghtType is chosen. */

    private ImplementationDataTypes.StdBaseType getStdBaseTypeForPduLength() {
        // Example mapping: "UINT32" gives UINT32 and "UINT8" gives UINT8. Any other value,
        // including null, gives UINT16, because equals is called on the literal.
        String pduLength = IntermediateModel.getInstance().getEcucAccessor().ecuc.getPduLengthType();
        StdBaseType stdType;
        if ("UINT32".equals(pduLength)) {
            stdType = StdBaseType.UINT32;
        } else if ("UINT8".equals(pduLength)) {
            stdType = StdBaseType.UINT8;
        } else {
            stdType = StdBaseType.UINT16;
        }
        return stdType;
    }

    /** Gets the {@link BufReq_ReturnType}. */
    public PrimitiveImplementationDataType getBufReq_ReturnType() {
        return addOrGetStdImplementationDataType("BufReq_ReturnType", StdBaseType.UINT8);
    }

    /** Gets the {@link NotifResultType}. */
    public PrimitiveImplementationDataType getNotifResultType() {
        return addOrGetStdImplementationDataType("NotifResultType", StdBaseType.UINT8);
    }

    /** External datatypes (no implementationDataType in the arxml like AUTOSYS_Container */
    public StructureImplementationDataType getExternalStructType(String name) {
        // An unknown name gets an empty structure, created with false as its second argument and
        // stored for reuse. An existing non-structure entry under that name makes the cast throw
        // ClassCastException.
        AbstractImplementationDataType externalStructType = get(name);
        if (externalStructType == null) {
            externalStructType = new StructureImplementationDataType(name, false);
            this.put(name, externalStructType);
        }
        return (StructureImplementationDataType) externalStructType;
    }

    /** returns Implementationdatatype depending on the transformer buffer length type */
    public PrimitiveImplementationDataType getImplementationDataTypeForXfrmBufferLengthType() {
        PrimitiveImplementationDataType dataType;
        // Only the exact string "UINT32" selects uint32; every other value, null included, gives
        // uint16. Nothing is added to the map.
        if ("UINT32".equals(IntermediateModel.getInstance().getEcucAccessor().xfrm.getTransformerBufferLengthType())) {
            dataType = getUint32();
        } else {
            dataType = getUint16();
        }
        return dataType;
    }

    /**
     * Calls with a String argument resolve to this overload, which narrows the return type. It
     * looks up the same key that the standard-type getters use, such as "uint8".
     */
    public AbstractImplementationDataType get(String shortname) {
        return super.get(shortname);
    }

    /**
     * The key is the AUTOSAR path that DataModelAccess derives from the model element, so this
     * finds only entries stored under that path, not those stored under a short name.
     */
    public AbstractImplementationDataType get(IImplementationDataType idt) {
        return super.get(DataModelAccess.getASPath(idt));
    }
}
