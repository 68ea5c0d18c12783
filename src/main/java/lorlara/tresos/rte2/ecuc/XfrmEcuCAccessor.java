/*
 * Builds lookup tables from the transformer configuration that tell which function, in which
 * module, transforms or inverse-transforms data for a given signal, transformation technology and
 * optional port data context. The tables are filled lazily on the first call of
 * getTransformerInfo, getRetransformerInfo or getModules by scanning every
 * XfrmImplementationMapping of every transformer configuration node. Lookups build a
 * SignalTransformationKey from the caller's data and match it against keys built from the
 * configuration. Both key constructors must therefore produce equal path strings for the same
 * model element. getTransformerBufferLengthType reads the configuration directly and does not use
 * these tables.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.com.transformers.TransformerData;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public final class XfrmEcuCAccessor {

    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;

    /**
     * Stays null until init runs; a non-null value marks all three tables as built.
     */
    private Map<SignalTransformationKey, TransformerModuleInfo> m_transformers;

    private Map<SignalTransformationKey, TransformerModuleInfo> m_retransformers;

    /**
     * Names of the modules that supply at least one transformer or inverse transformer, kept in
     * first-seen order.
     */
    private Set<String> m_modules;

    /**
     * Value key over five paths, any of which may be null; equals treats null as matching only
     * null, so a key with port context never equals one without it.
     */
    public static class SignalTransformationKey {
        public final String m_signalPath;

        public final String m_transformationPath;

        public final String m_variablePath;

        public final String m_portPath;

        public final String m_swcPath;

        @Override
        public String toString() {
            return m_signalPath + "|" + m_transformationPath + "|" + m_variablePath + "|" + m_portPath + "|" + m_swcPath;
        }

        /**
         * Configuration-side constructor. An empty signal path, or a choice other than the two
         * known ones, yields a null signal path.
         */
        public SignalTransformationKey(DCtxt xfrmImplementationMapping) {
            m_transformationPath = EcuCDataModelAccessor
                    .stripASPrefixes(xfrmImplementationMapping.ref.getValue("XfrmTransformationTechnologyRef"));

            DCtxt signal = xfrmImplementationMapping.ctr.get("XfrmSignal");
            DCtxt signalChoice = signal.chc.get("XfrmSignalChoice");
            String choice = signalChoice.chc.getSelection();

            DCtxt signalRef;
            if ("XfrmISignalRefChoice".equals(choice)) {
                signalRef = signalChoice.get("XfrmISignalRef");
            } else if ("XfrmISignalGroupRefChoice".equals(choice)) {
                signalRef = signalChoice.get("XfrmISignalGroupRef");
            } else {
                signalRef = null;
            }
            if (signalRef != null) {
                String sigPath = EcuCDataModelAccessor.stripASPrefixes(signalRef.ref.getValue());
                m_signalPath = sigPath.isEmpty() ? null : sigPath;
            } else {
                m_signalPath = null;
            }

            final DCtxt vdpiRef = xfrmImplementationMapping.get("XfrmVariableDataPrototypeInstanceRef");
            List<DCtxt> swcAndPortContext;
            // Port context is taken only when there are exactly two CONTEXT children; otherwise
            // all three port fields stay null, and the key matches the context-free lookup.
            if (vdpiRef != null && (swcAndPortContext = vdpiRef.xpath.getAll("CONTEXT/*")).size() == 2) {

                m_variablePath = EcuCDataModelAccessor.stripASPrefixes(vdpiRef.ref.getValue("TARGET"), true);

                // the context holds the component first and the port second
                m_swcPath = EcuCDataModelAccessor.stripASPrefixes(swcAndPortContext.get(0).ref.getValue(), true);
                m_portPath = EcuCDataModelAccessor.stripASPrefixes(swcAndPortContext.get(1).ref.getValue(), true);
            } else {
                m_variablePath = null;

                m_swcPath = null;
                m_portPath = null;
            }
        }

        /**
         * Lookup-side constructor. With a null vdi, the three port fields stay null, which matches
         * configuration keys that had no instance reference.
         */
        public SignalTransformationKey(String signalPath, String transformerPath, AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi) {
            this.m_signalPath = signalPath;
            this.m_transformationPath = transformerPath;
            if (vdi != null) {

                m_variablePath = DataModelAccess.getASPath(vdi.getVariableDataPrototype());
                AbstractSwcPortInstance portInst = vdi.getPortInstance();
                m_portPath = DataModelAccess.getASPath(portInst.getPort());
                m_swcPath = portInst.getParent().getSoftwareComponentInstanceRef();
            } else {
                m_variablePath = null;
                m_portPath = null;
                m_swcPath = null;
            }
        }

        /**
         * Combines all five fields with the factor 31, so that keys equal under equals always hash
         * alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((m_signalPath == null) ? 0 : m_signalPath.hashCode());
            result = prime * result + ((m_transformationPath == null) ? 0 : m_transformationPath.hashCode());
            result = prime * result + ((m_variablePath == null) ? 0 : m_variablePath.hashCode());
            result = prime * result + ((m_portPath == null) ? 0 : m_portPath.hashCode());
            result = prime * result + ((m_swcPath == null) ? 0 : m_swcPath.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final SignalTransformationKey other = (SignalTransformationKey) obj;
            return GeneralHelpers.nullSafeEquals(m_signalPath, other.m_signalPath)
                    && GeneralHelpers.nullSafeEquals(m_transformationPath, other.m_transformationPath)
                    && GeneralHelpers.nullSafeEquals(m_variablePath, other.m_variablePath)
                    && GeneralHelpers.nullSafeEquals(m_portPath, other.m_portPath) && GeneralHelpers.nullSafeEquals(m_swcPath, other.m_swcPath);
        }

    }

    /**
     * Pairs a transformer function name with its module name; instances come only from
     * newInstance.
     */
    public static class TransformerModuleInfo {
        @XmlElement(name = "function")
        private final String m_function;

        @XmlElement(name = "module")
        private final String m_module;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((m_function == null) ? 0 : m_function.hashCode());
            result = prime * result + ((m_module == null) ? 0 : m_module.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TransformerModuleInfo other = (TransformerModuleInfo) obj;
            return GeneralHelpers.nullSafeEquals(m_function, other.m_function) && GeneralHelpers.nullSafeEquals(m_module, other.m_module);
        }

        @Override
        public String toString() {
            return m_function + "|" + m_module;
        }

        /**
         * Returns null when the mapping has no entry at path, so init skips it. The function name
         * is the last path segment: "/A/B/Func" splits into "", "A", "B", "Func" and yields
         * "Func".
         */
        public static TransformerModuleInfo newInstance(DCtxt xfrmImplementationMapping, String path, String moduleName) {
            DCtxt ref = xfrmImplementationMapping.get(path);

            if (ref == null) {
                return null;
            } else {
                String[] splitEntryRef = ref.var.getValue().split("/");
                String xfrmFunctionName = splitEntryRef[splitEntryRef.length - 1];
                return new TransformerModuleInfo(xfrmFunctionName, moduleName);
            }
        }

        private TransformerModuleInfo(String function, String module) {
            this.m_function = function;
            this.m_module = module;
        }

        public String getFunction() {
            return m_function;
        }

        public String getModule() {
            return m_module;
        }

    }

    public XfrmEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor) {
        this.m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }

    public TransformerModuleInfo getTransformerInfo(TransformerData transformerData, AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi) {
        // Ensures the tables exist before they are read.
        init();
        return getDataTransformerInfo(transformerData, vdi, m_transformers);
    }

    public TransformerModuleInfo getRetransformerInfo(TransformerData transformerData, AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi) {
        init();
        return getDataTransformerInfo(transformerData, vdi, m_retransformers);
    }

    private static TransformerModuleInfo getDataTransformerInfo(TransformerData transformerData,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, Map<SignalTransformationKey, TransformerModuleInfo> transformerModuleInfos) {
        String signalPath = transformerData.getChainData().getSignalPath();
        String transformerPath = transformerData.getTransformerPath();

        TransformerModuleInfo ret = transformerModuleInfos.get(new SignalTransformationKey(signalPath, transformerPath, vdi));
        // The exact lookup comes first. The fallback runs only when vdi is given, because with a
        // null vdi the first lookup already used the context-free key.
        if (ret == null && vdi != null) {
            // If there is no Xfrm mapping containing signalPath, transformerPath and portprototype context
            // then try only with signalPath and transformerPath
            ret = transformerModuleInfos.get(new SignalTransformationKey(signalPath, transformerPath, null));
        }
        return ret;
    }

    public Set<String> getModules() {
        init();
        // Returns a read-only view of the set built by init.
        return Collections.unmodifiableSet(m_modules);
    }

    @XmlElement(name = "transformerBufferLengthType")
    public String getTransformerBufferLengthType() {
        // Only the first transformer configuration node is consulted; the result is null when
        // there is none.
        Iterator<DCtxt> iterator = m_ecuCDataModelAccessor.getXfrmConfigurationNodes().iterator();
        return iterator.hasNext() ? iterator.next().xpath.getValue("XfrmGeneral/XfrmBufferLengthType") : null;
    }

    private void init() {
        if (m_transformers != null) {
            return;
        }
        m_transformers = new LinkedHashMap<SignalTransformationKey, TransformerModuleInfo>();
        m_retransformers = new LinkedHashMap<SignalTransformationKey, TransformerModuleInfo>();
        m_modules = new LinkedHashSet<String>();

        for (final DCtxt module : m_ecuCDataModelAccessor.getXfrmConfigurationNodes()) {

            // the module name is the third-last segment of the module path
            String[] splitModulePath = module.getPath().split("/");
            // For example, "/a/b/c/d" splits into "", "a", "b", "c", "d"; length 5 minus 3 gives
            // index 2, which is "b".
            String moduleName = splitModulePath[splitModulePath.length - 3];

            final List<DCtxt> mappings = module.ctr.getEntries("XfrmImplementationMapping");
            for (final DCtxt mapping : mappings) {
                // One key serves both tables, so a mapping can fill the transformer table, the
                // inverse table, both or neither.
                final SignalTransformationKey key = new SignalTransformationKey(mapping);
                init(mapping, key, "XfrmTransformerBswModuleEntryRef", m_transformers, moduleName);
                init(mapping, key, "XfrmInvTransformerBswModuleEntryRef", m_retransformers, moduleName);
            }
        }
    }

    private void init(final DCtxt mapping, final SignalTransformationKey key, String path, final Map<SignalTransformationKey, TransformerModuleInfo> output,
            String moduleName) {
        final TransformerModuleInfo obj = TransformerModuleInfo.newInstance(mapping, path, moduleName);
        if (obj != null) {

            // A later mapping with an equal key replaces the earlier value, while LinkedHashMap
            // keeps the key's first insertion position.
            output.put(key, obj);
            m_modules.add(obj.getModule());
        }
    }

}
