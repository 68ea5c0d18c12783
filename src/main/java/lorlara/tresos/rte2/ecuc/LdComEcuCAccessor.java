/*
 * Turns LdCom I-PDU configuration into LdComSignalContainer objects, split by I-PDU direction.
 * Each direction is built on the first call to its getter and then cached. When LdCom is not
 * configured, an empty map is cached instead. The maps are keyed by signal name and keep
 * configuration order. getLdComSignals merges both directions, receive signals first.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

@XmlAccessorType(XmlAccessType.NONE)
public class LdComEcuCAccessor {
    private static final String XPATH_ALL_LDCOM_PDUS = "LdComConfig/LdComIPdu/*";
    private static final String DCTXT_VAR_IPDU_DIRECTION = "LdComIPduDirection";
    private static final String DCTXT_VAR_HANDLE_ID = "LdComHandleId";
    private static final String DCTXT_VAR_SYST_SIGNAL_REF = "LdComSystemTemplateSignalRef";
    private static final String DCTXT_VAR_API_TYPE = "LdComApiType";

    /** LdCom_IPduParameter_ipduDirection_Enum_LDCOM_SEND */
    public static final String DCTXT_VALUE_IPDU_DIRECTION_SEND = "LDCOM_SEND";
    /** LdCom_IPduParameter_ipduDirection_Enum_LDCOM_RECEIVE */
    private static final String DCTXT_VALUE_IPDU_DIRECTION_RECEIVE = "LDCOM_RECEIVE";

    /**
     * Gives access to the LdCom configuration node and to the check for whether LdCom is
     * configured; both are used only when a map is built.
     */
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;

    /** TX: Details of signals configured in LdComIPdu with LdComIPduDirection = LDCOM_SEND. Key is SignalName. */
    private Map<String, LdComSignalContainer> m_txSignalInfos = null;
    /** RX: Details of signals configured in LdComIPdu with LdComIPduDirection = LDCOM_RECEIVE. Key is SignalName. */
    private Map<String, LdComSignalContainer> m_rxSignalInfos = null;

    public LdComEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor) {
        this.m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }

    @XmlElementWrapper(name = "txSignalInfos")
    @XmlElement(name = "signalContainer")
    public Collection<LdComSignalContainer> getLdComTxSignalInfos() {
        // The empty map returned for an unconfigured LdCom is non-null too, so each direction is
        // computed at most once per accessor.
        if (m_txSignalInfos == null) {
            m_txSignalInfos = getLdComSignalInfos(DCTXT_VALUE_IPDU_DIRECTION_SEND);
        }
        return m_txSignalInfos.values();
    }

    @XmlElementWrapper(name = "rxSignalInfos")
    @XmlElement(name = "signalContainer")
    public Collection<LdComSignalContainer> getLdComRxSignalInfos() {
        if (m_rxSignalInfos == null) {
            m_rxSignalInfos = getLdComSignalInfos(DCTXT_VALUE_IPDU_DIRECTION_RECEIVE);
        }
        return m_rxSignalInfos.values();
    }

    private Map<String, LdComSignalContainer> getLdComSignalInfos(String ldComIPduDirection) {
        // Collections.emptyMap is immutable, so the unconfigured case never reaches
        // createSignalContainers.
        Map<String, LdComSignalContainer> ret = Collections.<String, LdComSignalContainer> emptyMap();
        if (m_ecuCDataModelAccessor.isLdComConfigured()) {
            ret = createSignalContainers(ldComIPduDirection);
        }
        return ret;
    }

    private LinkedHashMap<String, LdComSignalContainer> createSignalContainers(String ldComIPduDirection) {
        LinkedHashMap<String, LdComSignalContainer> ret = new LinkedHashMap<String, LdComSignalContainer>();
        // Visits every child of LdComConfig/LdComIPdu and keeps only those whose
        // LdComIPduDirection text equals the requested direction.
        for (DCtxt ldComPdu : m_ecuCDataModelAccessor.getLdComConfigurationNode().xpath.getAll(XPATH_ALL_LDCOM_PDUS)) {
            // equals is called on the direction constant, so a PDU with no direction value is
            // skipped rather than failing.
            if (ldComIPduDirection.equals(ldComPdu.var.getString(DCTXT_VAR_IPDU_DIRECTION))) {
                LdComSignalContainer sigContainer = createSignalContainer(ldComPdu, ldComIPduDirection);
                // If two PDUs give the same signal name, the later container replaces the earlier
                // one but keeps the earlier insertion position.
                ret.put(sigContainer.getName(), sigContainer);
            }
        }
        return ret;
    }

    private LdComSignalContainer createSignalContainer(DCtxt ldComPdu, String ldComIPduDirection) {
        return new LdComSignalContainer(ldComPdu, ldComPdu.get(DCTXT_VAR_HANDLE_ID).var.getInt(), ldComPdu.get(DCTXT_VAR_SYST_SIGNAL_REF),
                ldComIPduDirection, ldComPdu.var.getString(DCTXT_VAR_API_TYPE), getEcucPdu(ldComPdu));
    }

    /**
     * Follows LdComPduRef to the referenced EcuC PDU. It returns null when the LdCom PDU context
     * or its LdComPduRef child is absent.
     */
    private DCtxt getEcucPdu(DCtxt ldComPdu) {
        if (ldComPdu != null) {
            ldComPdu = ldComPdu.get("LdComPduRef");
            if (ldComPdu != null) {
                return ldComPdu.ref.getRef();
            }
        }
        return null;
    }

    /**
     * The result is a read-only set; its iteration order is all receive containers, then all send
     * containers.
     */
    public Set<LdComSignalContainer> getLdComSignals() {
        Set<LdComSignalContainer> allContainers = new LinkedHashSet<LdComSignalContainer>();
        allContainers.addAll(getLdComRxSignalInfos());
        allContainers.addAll(getLdComTxSignalInfos());
        return Collections.unmodifiableSet(allContainers);
    }
}
