package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Container for one Com signal or group signal, built from the ECU configuration. Every field
 * except the meta data flag is fixed in the constructor.
 */
public class SignalContainer extends ComContainer {
    /**
     * Resolved in the constructor and stays null when no reference is given or the reference does
     * not point to a signal to IPdu mapping.
     */
    @XmlElement(name = "iSignalToIPduMapping")
    @XmlJavaTypeAdapter(IdentifiableAdapter.class)
    private final IISignalToIPduMapping m_signalToIPduMapping;

    @XmlElement(name = "signalInitValue")
    private final String m_signalInitValue;

    @XmlElement(name = "signalInvalidValue")
    private final String m_signalInvalidValue;

    /**
     * Length in bytes, read only for UINT8_N and UINT8_DYN signals; for those types it replaces
     * the bit size.
     */
    @XmlElement(name = "signalLength")
    private final Long m_signalLength;

    /** bit size of this signal. */
    @XmlElement(name = "bitSize")
    private final Long m_bitSize;

    /** Position of this signal in the signal group container; only for signals within a group signal container. */
    @XmlElement(name = "bitPosition")
    private final long m_bitPosition;
    /** Whether meta data is present for this signal. */
    @XmlElement(name = "metaDataPresent")
    private final boolean m_isMetaDataPresent;

    /** Whether meta data is required, see {@link #allocateMetaDataRequired(SignalContainer)}. */
    @XmlElement(name = "metaDataRequired")
    private boolean m_isMetaDataRequired;

    /**
     * Never null, the constructor asserts it.
     */
    @XmlElement(name = "type")
    private final SignalType m_type;

    @XmlElement(name = "groupSignal")
    private final boolean m_isGroupSignal;

    /** Type of signal. */
    public static enum SignalType {
        /** Type of signal. */
        UINT8 {
            // Fixed width types ignore the given implementation data type and always return the
            // matching platform type.
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getUint8();
            }

            @Override
            public int getBaseTypeSize() {
                return 8;
            }
        },

        /** Type of signal. */
        UINT16 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getUint16();
            }

            @Override
            public int getBaseTypeSize() {
                return 16;
            }
        },

        /** Type of signal. */
        UINT32 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getUint32();
            }

            @Override
            public int getBaseTypeSize() {
                return 32;
            }
        },

        /** Type of signal. */
        UINT64 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getUint64();
            }

            @Override
            public int getBaseTypeSize() {
                return 64;
            }
        },

        /** Type of signal. */
        SINT8 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getSint8();
            }

            @Override
            public int getBaseTypeSize() {
                return 8;
            }
        },

        /** Type of signal. */
        SINT16 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getSint16();
            }

            @Override
            public int getBaseTypeSize() {
                return 16;
            }
        },

        /** Type of signal. */
        SINT32 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getSint32();
            }

            @Override
            public int getBaseTypeSize() {
                return 32;
            }
        },

        /** Type of signal. */
        SINT64 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getSint64();
            }

            @Override
            public int getBaseTypeSize() {
                return 64;
            }
        },

        /** Type of signal. */
        FLOAT32 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getFloat32();
            }

            @Override
            public int getBaseTypeSize() {
                return 32;
            }
        },

        /** Type of signal. */
        FLOAT64 {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getFloat64();
            }

            @Override
            public int getBaseTypeSize() {
                return 64;
            }
        },

        /** Type of signal. */
        BOOLEAN {
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getBoolean();
            }

            @Override
            public int getBaseTypeSize() {
                return 8;
            }
        },

        /** Type of signal. */
        UINT8_N {
            // Byte array signals have no fixed base type, so the caller's implementation data type
            // is returned unchanged.
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return idt;
            }

            @Override
            public int getBaseTypeSize() {
                return 8;
            }
        },

        /** Type of signal. */
        UINT8_DYN {
            // Same rule as UINT8_N: the buffer type is the one supplied by the caller.
            @Override
            public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
                return idt;
            }

            @Override
            public int getBaseTypeSize() {
                return 8;
            }
        };

        /**
         * Converts the String representation of the signal type to a {@link SignalType} object.
         *
         * @param signalType The String representation of the signal type.
         * @return SignalType for the String, or UINT32 if the String doesn't represent a signal type.
         */
        public static SignalType parse(String signalType) {
            try {
                // valueOf throws for null as well as for unknown names; both cases end up in the
                // fallback below.
                return SignalType.valueOf(signalType);
            } catch (RuntimeException iae) {
                // Unknown or missing types are mapped silently to UINT32 rather than reported, so
                // a misspelt type shows up later as a 32 bit buffer.
                return UINT32;   // fallback for unknown signal types
            }

        }

        /** Returns the suitable implementation data type for the signal, if the base type is included in an array. */
        public abstract AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt);

        /** Returns the bit size of the base type. */
        public abstract int getBaseTypeSize();

        /**
         * Two signals / groupsignals are compatible if both bitsizes, ceiled to the next suitable bit size, are equal.
         */
        public static boolean isCeiledBitsizeCompatible(long baseTypeSize1, long baseTypeSize2) {
            // Both sizes are rounded up before comparing, so sizes of 3 and 7 bits are compatible
            // whenever getSuitableBitSize maps them to the same width.
            baseTypeSize1 = GeneralHelpers.getSuitableBitSize(baseTypeSize1);
            baseTypeSize2 = GeneralHelpers.getSuitableBitSize(baseTypeSize2);
            return baseTypeSize1 == baseTypeSize2;
        }
    }

    /**
     * Returns the signal length in bytes for UINT8_N and UINT8_DYN signals.<br>
     * May be {@code null}, consider {@link #getSizeInBits()}.
     */
    public Long getSignalLength() {
        return m_signalLength;
    }

    /**
     * Returns the initial value of this signal. Use {@link #getType()} to determine which data type the value uses.
     */
    public String getInitValue() {
        return m_signalInitValue;
    }

    /** Returns the value used for invalidation. */
    public String getInvalidValue() {
        return m_signalInvalidValue;
    }

    /**
     * Only used for signals within a signal group!
     */
    public long getBitPosition() {
        return m_bitPosition;
    }

    @Override
    public long getSizeInBits() {
        // Array signals are sized by their byte length, e.g. a signal length of 4 gives 32 bits; a
        // missing length gives 0.
        if (m_type == SignalType.UINT8_N || m_type == SignalType.UINT8_DYN) {
            return m_signalLength != null ? m_signalLength * 8 : 0;
        }
        // For all other types the configured bit size is used as it stands, not the base type
        // size; a missing bit size gives 0.
        return m_bitSize != null ? m_bitSize : 0;
    }

    /**
     * Signal to IPdu mapping which references the signal.
     */
    @Override
    public IISignalToIPduMapping getSignalToIPduMapping() {
        return m_signalToIPduMapping;
    }

    /** Signal description */
    public IISignal getISignal() {
        // Null when no valid mapping was resolved in the constructor.
        return m_signalToIPduMapping != null ? m_signalToIPduMapping.getISignal() : null;
    }

    /**
     * The id becomes the value of the handle define; the group signal flag picks which handle name
     * is generated.
     */
    public SignalContainer(final DCtxt signal, final long id, final SignalType type, final String initValue, final String invalidValue, final Long signalLength,
            final DCtxt signalToIPduMappingRef, final boolean send, final boolean isGroupSignal, final long bitPosition, final Long bitSize, final DCtxt mainFunction,
            final boolean isMetaDataPresent, final DCtxt ecucPdu, final DCtxt bswModuleConfigurationNode, final DCtxt ipdu) {
        super(send, signal, id, mainFunction, ecucPdu, bswModuleConfigurationNode, ipdu);
        Assert.assertNotNull("type", type);
        m_type = type;
        m_signalInitValue = initValue;
        m_signalInvalidValue = invalidValue;
        m_signalLength = signalLength;
        m_bitPosition = bitPosition;
        m_bitSize = bitSize;
        m_isMetaDataPresent = isMetaDataPresent;
        IISignalToIPduMapping stipm = null;
        // Only a set reference is followed, and the target is kept only if it really is a signal
        // to IPdu mapping. Otherwise the mapping stays null.
        if (signalToIPduMappingRef != null && signalToIPduMappingRef.ref.isRef()) {
            IEntity entity = DataModelAccess.getReferencedEntity(signalToIPduMappingRef);
            if (entity instanceof IISignalToIPduMapping) {
                stipm = (IISignalToIPduMapping) entity;
            }
        }
        m_signalToIPduMapping = stipm;
        m_isGroupSignal = isGroupSignal;
    }

    public SignalType getType() {
        return m_type;
    }

    @XmlElement
    public CDefine getHandleId() {
        // Group signals and plain signals get different handle names for the same id, so this flag
        // has to match the container the signal belongs to.
        return new CDefine(m_isGroupSignal ? AbstractComSignal.getGroupSignalHandleId(getName()) : AbstractComSignal.getSignalHandleId(getName()), getId());
    }

    @Override
    public String toString() {
        return getName();
    }

    public SendSignal createSendSignal(final Partition partition) {
        return new SendSignal(partition, null, getName());
    }

    public ReceiveSignal createReceiveSignal(final Partition partition) {
        return new ReceiveSignal(partition, null, getName());
    }

    /**
     * Returns the data type of the dynamic length.
     */
    public AbstractImplementationDataType getDynamicLengthDataType() {
        // The length of a dynamic signal is always carried in a uint16, whatever the signal type
        // is.
        return ImplementationDataTypes.getInstance().getUint16();
    }

    public boolean isMetaDataRequired() {
        return m_isMetaDataRequired;
    }

    /** Marks meta data as required if this or the given signal has meta data present. */
    public void allocateMetaDataRequired(final SignalContainer containingSignalContainer) {
        if (m_isMetaDataPresent || containingSignalContainer.m_isMetaDataPresent) {
            m_isMetaDataRequired = true;
        }
    }

    /**
     * Always null for signals; unlike the other handle, no ECUC handle define is created.
     */
    public CDefine getEcucHandleId() {
        return null;
    }

}
