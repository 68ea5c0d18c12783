// Stand-in for the host's ARXML exporter: writes the model (or the packages/elements at given paths) as AUTOSAR 4.0.3 XML.
package lorlara.tresos.tresosdb.internal;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.IEntity;

/**
 * Writes in the form {@link ArxmlReader} reads: the tags read are kept; created properties are
 * written as role elements (lists in a wrapper named after the property, items by their type),
 * references as X-REF / X-REFS with DEST.
 */
public final class ArxmlWriter {

    private static final Pattern CUSTOM_ATTRIBUTE = Pattern.compile("AdminDataSd\\.(.+?)(\\d+)\\.(.+?)(\\d+)");

    private final APIOperationStatus m_status;

    /** Entities written with all their content. */
    private final Set<EntityHandler> m_selected = new HashSet<>();

    /** Ancestors of selected entities: written with their short name and the way down only. */
    private final Set<EntityHandler> m_onPath = new HashSet<>();

    private Document m_doc;

    public ArxmlWriter(APIOperationStatus status) {
        m_status = status;
    }

    /** Writes all below the root, or only the entities at the given AUTOSAR paths (paths not null). */
    public boolean write(File file, IEntity root, List<String> paths) {
        try {
            m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            EntityHandler rh = EntityHandler.of(root);
            boolean full = paths == null;
            if (paths != null) {
                for (String path : paths) {
                    IEntity e = Entities.find(root, path.trim());
                    if (e == null) {
                        m_status.addStatus(DbStatus.UNRESOLVED_REFERENCE(path, file.getPath()));
                        continue;
                    }
                    EntityHandler h = EntityHandler.of(e);
                    m_selected.add(h);
                    for (EntityHandler a = h.m_parent; a != null; a = a.m_parent) {
                        m_onPath.add(a);
                    }
                }
                full = m_selected.contains(rh);
            }
            Element el = m_doc.createElement("AUTOSAR");
            el.setAttribute("xmlns", "http://autosar.org/schema/r4.0");
            el.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            el.setAttribute("xsi:schemaLocation", "http://autosar.org/schema/r4.0 AUTOSAR_4-0-3.xsd");
            m_doc.appendChild(el);
            writeContent(el, rh, full);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(m_doc), new StreamResult(file));
            return true;
        } catch (Exception e) {
            m_status.addStatus(DbStatus.WRITE_FAILED(file.getPath(), String.valueOf(e.getMessage())));
            return false;
        }
    }

    private Element append(Element parent, String tag) {
        Element e = m_doc.createElement(tag);
        parent.appendChild(e);
        return e;
    }

    private static String typeTag(EntityHandler h) {
        return h.m_tag != null ? h.m_tag : ModelTypes.tagOf(h.m_type);
    }

    private static String singular(String name) {
        if (name.endsWith("ies")) {
            return name.substring(0, name.length() - 3) + "y";
        }
        return name.endsWith("s") ? name.substring(0, name.length() - 1) : name;
    }

    @SuppressWarnings("unchecked")
    private void writeContent(Element el, EntityHandler h, boolean full) {
        Map<String, Method> getters = ModelTypes.getters(h.m_type);
        for (EntityHandler.Prop p : h.m_props.values()) {
            List<Object> vals = p.value instanceof List ? (List<Object>) p.value
                    : (p.value == null ? Collections.emptyList() : Collections.singletonList(p.value));
            if (!full && !"shortName".equals(p.name)) {
                List<Object> way = new ArrayList<>();
                for (Object o : vals) {
                    EntityHandler c = EntityHandler.of(o);
                    if (c != null && c.m_parent == h && (m_selected.contains(c) || m_onPath.contains(c))) {
                        way.add(o);
                    }
                }
                vals = way;
            }
            if (vals.isEmpty() || p.attributeOf != null) {
                continue;
            }
            Method getter = getters.get(ModelTypes.key(p.name));
            Class<?> declared = getter != null ? ModelTypes.valueType(getter) : null;
            if (p.value instanceof Map) {
                if (((Map<?, ?>) p.value).isEmpty()) {
                    continue;
                }
                writeAdminData(el, (Map<String, String>) p.value);
            } else if (p.value instanceof List) {
                writeList(el, h, p, vals, full);
            } else {
                writeSingle(el, h, p, vals.get(0), declared, full);
            }
        }
    }

    /** Custom attributes "AdminDataSd.GIDn.GIDm" as ADMIN-DATA/SDGS/SDG/SD. */
    private void writeAdminData(Element el, Map<String, String> attrs) {
        Element sdgs = append(append(el, "ADMIN-DATA"), "SDGS");
        Map<String, Element> sdgByKey = new LinkedHashMap<>();
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            Matcher m = CUSTOM_ATTRIBUTE.matcher(a.getKey());
            if (!m.matches()) {
                continue;
            }
            Element sdg = sdgByKey.computeIfAbsent(m.group(1) + m.group(2), k -> {
                Element e = append(sdgs, "SDG");
                e.setAttribute("GID", m.group(1));
                return e;
            });
            Element sd = append(sdg, "SD");
            sd.setAttribute("GID", m.group(3));
            sd.setTextContent(a.getValue());
        }
    }

    private boolean isContained(EntityHandler owner, EntityHandler.Prop p, EntityHandler c) {
        return c.m_parent == owner && ModelTypes.key(p.name).equals(c.m_parentKey) || c.shortName() == null;
    }

    private void writeSingle(Element el, EntityHandler h, EntityHandler.Prop p, Object v, Class<?> declared, boolean full) {
        EntityHandler c = EntityHandler.of(v);
        if (c == null) {
            String tag = p.tag != null ? p.tag : ModelTypes.dashed(p.name);
            Element e = append(el, tag);
            e.setTextContent(String.valueOf(v));
            for (EntityHandler.Prop a : h.m_props.values()) {
                if (tag.equals(a.attributeOf) && a.value != null) {
                    e.setAttribute(a.attribute, String.valueOf(a.value));
                }
            }
        } else if (isContained(h, p, c)) {
            String roleTag = p.tag != null ? p.tag : ModelTypes.dashed(p.name);
            Element role = append(el, roleTag);
            boolean direct = c.m_tag != null ? c.m_tag.equals(roleTag) : (declared == null || c.m_type == declared);
            writeEntity(direct ? role : append(role, typeTag(c)), c, full || m_selected.contains(c));
        } else {
            Element r = append(el, p.tag != null ? p.tag : ModelTypes.dashed(p.name) + "-REF");
            r.setAttribute("DEST", typeTag(c));
            r.setTextContent(c.path());
        }
    }

    private void writeList(Element el, EntityHandler h, EntityHandler.Prop p, List<Object> vals, boolean full) {
        Object first = vals.get(0);
        EntityHandler fc = EntityHandler.of(first);
        if (fc == null) {
            Element w = p.tag != null && p.itemTag != null ? append(el, p.tag) : el;
            String itemTag = p.itemTag != null ? p.itemTag : ModelTypes.dashed(singular(p.name));
            for (Object o : vals) {
                append(w, itemTag).setTextContent(String.valueOf(o));
            }
            return;
        }
        boolean refs = !isContained(h, p, fc);
        Element w;
        String refTag;
        if (refs) {
            String one = ModelTypes.dashed(singular(p.name));
            w = p.tag != null ? append(el, p.tag) : (p.itemTag != null ? el : append(el, one + "-REFS"));
            refTag = p.itemTag != null ? p.itemTag : one + "-REF";
        } else {
            w = p.tag != null ? append(el, p.tag) : (p.itemTag != null ? el : append(el, ModelTypes.dashed(p.name)));
            refTag = p.itemTag != null ? p.itemTag : ModelTypes.dashed(singular(p.name)) + "-REF";
        }
        for (Object o : vals) {
            EntityHandler c = EntityHandler.of(o);
            if (c == null) {
                continue;
            }
            if (isContained(h, p, c)) {
                writeEntity(append(w, typeTag(c)), c, full || m_selected.contains(c));
            } else {
                Element r = append(w, refTag);
                r.setAttribute("DEST", typeTag(c));
                r.setTextContent(c.path());
            }
        }
    }

    private void writeEntity(Element el, EntityHandler c, boolean full) {
        for (Map.Entry<String, String> a : c.m_xmlAttributes.entrySet()) {
            el.setAttribute(a.getKey(), a.getValue());
        }
        writeContent(el, c, full);
    }
}
