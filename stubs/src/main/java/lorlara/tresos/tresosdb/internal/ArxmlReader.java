// Stand-in for the host's ARXML importer: reads AUTOSAR 4.0.3 XML files into the model (tags to interfaces and properties).
package lorlara.tresos.tresosdb.internal;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/**
 * An element tag names the interface of the same AUTOSAR name, a child tag names a property
 * (DATA-ELEMENTS -> getDataElements()), X-REF / X-TREF / X-REFS hold AUTOSAR paths resolved by
 * {@link #resolveReferences()}, X-IREF is a child object of the getter's type, *-VARIANTS and
 * *-CONDITIONAL levels are skipped. Tags that no getter matches are kept as generic entities or
 * texts so that the model is written back complete.
 */
public final class ArxmlReader {

    /** Property names where a getter's name differs from its tag: "IInterface.TAG" -> property. */
    private static final Map<String, String> ALIASES = new HashMap<>();

    static {
        ALIASES.put("ISystem.ROOTSOFTWARECOMPOSITIONS", "rootSoftwareComposition");
    }

    private static final int PLAIN = 0;
    private static final int REF = 1;
    private static final int REFS = 2;

    /** A child tag matched to a property. */
    private static final class Match {
        String name;
        Method getter;
        /** The value type (element type for lists) from the getter, adder or setter; null if none. */
        Class<?> vt;
        boolean many;
        int kind;
        /** The tag is one item of a plural property (repeated, without wrapper). */
        boolean item;
    }

    /** A reference to resolve once all files are read. */
    private static final class Pending {
        EntityHandler owner;
        String name;
        String path;
        boolean many;
    }

    private final EntityHandler m_root;

    private final APIOperationStatus m_status;

    private final List<Pending> m_pending = new ArrayList<>();

    private String m_file;

    public ArxmlReader(IAUTOSAR root, APIOperationStatus status) {
        m_root = EntityHandler.of(root);
        m_status = status;
    }

    /** Reads one file into the model; a file that is not ARXML is reported and skipped. */
    public boolean read(File file) {
        m_file = file.getPath();
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            DocumentBuilder builder = dbf.newDocumentBuilder();
            builder.setErrorHandler(null);
            doc = builder.parse(file);
        } catch (Exception e) {
            m_status.addStatus(DbStatus.NOT_ARXML(m_file, e.getMessage()));
            return false;
        }
        Element el = doc.getDocumentElement();
        if (!"AUTOSAR".equals(local(el))) {
            m_status.addStatus(DbStatus.NOT_ARXML(m_file, "root element " + el.getTagName() + " is not AUTOSAR"));
            return false;
        }
        readContent(m_root, el);
        return true;
    }

    /** Resolves the references read so far; each path that names no element is reported. */
    public void resolveReferences() {
        IEntity root = (IEntity) m_root.m_proxy;
        for (Pending p : m_pending) {
            IEntity target = Entities.find(root, p.path);
            if (target == null) {
                m_status.addStatus(DbStatus.UNRESOLVED_REFERENCE(p.path, p.owner.origin()));
            } else if (p.many) {
                p.owner.list(p.name).add(target);
            } else {
                p.owner.propFor(p.name).value = target;
            }
        }
        m_pending.clear();
    }

    // ---------------------------------------------------------------- elements

    static String local(Element e) {
        String n = e.getTagName();
        int i = n.indexOf(':');
        return i < 0 ? n : n.substring(i + 1);
    }

    /** The child elements, looking through *-VARIANTS and *-CONDITIONAL levels. */
    static List<Element> children(Element e) {
        List<Element> r = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element c = (Element) n;
                String t = local(c);
                if (t.endsWith("-VARIANTS") || t.endsWith("-CONDITIONAL")) {
                    r.addAll(children(c));
                } else {
                    r.add(c);
                }
            }
        }
        return r;
    }

    private static String text(Element e) {
        return e.getTextContent().trim();
    }

    private static String shortNameOf(Element e) {
        for (Element c : children(e)) {
            if ("SHORT-NAME".equals(local(c))) {
                return text(c);
            }
        }
        return null;
    }

    private void readContent(EntityHandler h, Element e) {
        for (Element c : children(e)) {
            readProperty(h, c);
        }
    }

    private void readProperty(EntityHandler h, Element c) {
        String tag = local(c);
        if ("SHORT-NAME".equals(tag)) {
            EntityHandler.Prop p = h.propFor("shortName");
            p.value = text(c);
            p.tag = tag;
            return;
        }
        if ("ADMIN-DATA".equals(tag)) {
            readAdminData(h, c);
            return;
        }
        if (IARPackage.class.isAssignableFrom(h.m_type) && "ELEMENTS".equals(tag)) {
            EntityHandler.Prop p = h.propFor("elements");
            p.tag = tag;
            h.list(p.name);
            for (Element item : children(c)) {
                EntityHandler child = readEntity(typeOf(local(item), IIdentifiable.class, item), item, true);
                h.add(EntityHandler.ELEMENTS, p.name, child.m_proxy);
            }
            return;
        }
        Match mt = match(h.m_type, tag);
        EntityHandler.Prop p = h.propFor(mt.name);
        boolean many = mt.many;
        if (mt.kind == REF) {
            if (many || mt.item || p.value != null) {
                h.list(p.name);
                p.itemTag = tag;
                pending(h, p.name, text(c), true);
            } else {
                p.tag = tag;
                pending(h, p.name, text(c), false);
            }
            return;
        }
        if (mt.kind == REFS) {
            h.list(p.name);
            p.tag = tag;
            for (Element item : children(c)) {
                p.itemTag = local(item);
                pending(h, p.name, text(item), true);
            }
            return;
        }
        Class<?> vt = mt.vt;
        List<Element> elems = children(c);
        if ((vt == null || many && ModelTypes.isEntityType(vt)) && !elems.isEmpty() && allReferences(elems)) {
            // a list of references in a wrapper of another name: PROVIDED-ENTRYS/BSW-MODULE-ENTRY-REF
            h.list(p.name);
            p.tag = tag;
            for (Element item : elems) {
                p.itemTag = local(item);
                pending(h, p.name, text(item), true);
            }
            return;
        }
        if (vt != null ? ModelTypes.isEntityType(vt) : !elems.isEmpty()) {
            if (vt == null && tag.endsWith("S") && allItems(elems)) {
                // no getter: a wrapper of model elements is a list of them
                p.tag = tag;
                h.list(p.name);
                for (Element item : elems) {
                    EntityHandler child = readEntity(typeOf(local(item), IEntity.class, item), item, true);
                    h.add(ModelTypes.key(p.name), p.name, child.m_proxy);
                }
            } else if (vt == null) {
                // no getter: keep the element as a generic entity
                Class<?> t = typeOf(tag, shortNameOf(c) != null ? IIdentifiable.class : IEntity.class, c);
                EntityHandler child = readEntity(t, c, true);
                putRepeated(h, p, tag, child.m_proxy);
            } else if (many && mt.item) {
                EntityHandler child = readEntity(typeOf(tag, vt, c), c, true);
                h.list(p.name);
                p.itemTag = tag;
                h.add(ModelTypes.key(p.name), p.name, child.m_proxy);
            } else if (many) {
                p.tag = tag;
                h.list(p.name);
                for (Element item : elems) {
                    String it = local(item);
                    EntityHandler existing = null;
                    if (vt == IARPackage.class) {
                        String sn = shortNameOf(item);
                        for (Object o : h.list(p.name)) {
                            EntityHandler oh = EntityHandler.of(o);
                            if (oh != null && sn != null && sn.equals(oh.shortName())) {
                                existing = oh;
                            }
                        }
                    }
                    if (existing != null) {
                        readContent(existing, item);
                    } else {
                        EntityHandler child = readEntity(typeOf(it, vt, item), item, true);
                        h.add(ModelTypes.key(p.name), p.name, child.m_proxy);
                    }
                }
            } else {
                Element content = c;
                Class<?> t = typeOf(tag, vt, c);
                boolean typed = false;
                if (elems.size() == 1 && tag.endsWith("-IREFS")) {
                    content = elems.get(0);
                } else if (elems.size() == 1) {
                    Element only = elems.get(0);
                    Class<?> ct = ModelTypes.forTag(local(only));
                    if (ct != null && vt.isAssignableFrom(ct) && !ModelTypes.getters(vt).containsKey(ModelTypes.key(local(only)))) {
                        content = only;
                        t = ct;
                        typed = true;
                    }
                }
                EntityHandler child = readEntity(t, content, typed);
                p.tag = tag;
                p.value = child.m_proxy;
                h.adopt(child.m_proxy, ModelTypes.key(p.name));
            }
            return;
        }
        // a value
        if (many && !elems.isEmpty()) {
            p.tag = tag;
            for (Element item : elems) {
                p.itemTag = local(item);
                h.list(p.name).add(value(vt, text(item)));
            }
        } else if (many || mt.item) {
            h.list(p.name).add(value(vt, text(c)));
            p.itemTag = tag;
        } else {
            putRepeated(h, p, tag, value(vt, text(c)));
            // an attribute of a value is a property of its own: LOWER-LIMIT INTERVAL-TYPE -> lowerLimitIntervalType
            NamedNodeMap attrs = c.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                Match am = match(h.m_type, tag + "-" + a.getNodeName());
                EntityHandler.Prop ap = h.propFor(am.name);
                ap.value = value(am.vt, a.getNodeValue());
                ap.attributeOf = tag;
                ap.attribute = a.getNodeName();
            }
        }
    }

    /** The SDG/SD values of ADMIN-DATA as custom attributes "AdminDataSd.GIDn.GIDm". */
    private static void readAdminData(EntityHandler h, Element adminData) {
        Map<String, String> attrs = h.customAttributes();
        Map<String, Integer> sdgCount = new HashMap<>();
        for (Element sdgs : children(adminData)) {
            if (!"SDGS".equals(local(sdgs))) {
                continue;
            }
            for (Element sdg : children(sdgs)) {
                String gid = sdg.getAttribute("GID");
                int n = sdgCount.merge(gid, 1, Integer::sum) - 1;
                Map<String, Integer> sdCount = new HashMap<>();
                for (Element sd : children(sdg)) {
                    if ("SD".equals(local(sd))) {
                        String sdGid = sd.getAttribute("GID");
                        int m = sdCount.merge(sdGid, 1, Integer::sum) - 1;
                        attrs.put("AdminDataSd." + gid + n + "." + sdGid + m, text(sd));
                    }
                }
            }
        }
    }

    /** The text as the type the property declares; the text itself if that fails. */
    private static Object value(Class<?> t, String text) {
        if (t == null || t == Object.class) {
            return text;
        }
        try {
            Object v = EntityHandler.convert(text, t);
            return v != null ? v : text;
        } catch (RuntimeException e) {
            return text;
        }
    }

    /** Whether each element is a model element: of a known type or with a short name. */
    private static boolean allItems(List<Element> elems) {
        for (Element e : elems) {
            if (ModelTypes.forTag(local(e)) == null && shortNameOf(e) == null) {
                return false;
            }
        }
        return true;
    }

    private static boolean allReferences(List<Element> elems) {
        for (Element e : elems) {
            String t = local(e);
            if (!t.endsWith("-REF") && !t.endsWith("-TREF") || t.endsWith("-IREF")) {
                return false;
            }
        }
        return true;
    }

    /** Sets a single value; a second occurrence of the tag turns it into a list of repeated items. */
    private static void putRepeated(EntityHandler h, EntityHandler.Prop p, String tag, Object v) {
        if (p.value == null) {
            p.tag = tag;
            p.value = v;
        } else {
            h.list(p.name);
            p.tag = null;
            p.itemTag = tag;
            ((List<Object>) p.value).add(v);
        }
        h.adopt(v, ModelTypes.key(p.name));
    }

    /** The interface named by the tag if it fits the expected type, else the expected type. */
    private static Class<?> typeOf(String tag, Class<?> expected, Element e) {
        Class<?> t = ModelTypes.forTag(tag);
        if (t != null && expected.isAssignableFrom(t)) {
            return t;
        }
        if (expected == IEntity.class && shortNameOf(e) != null) {
            return IIdentifiable.class;
        }
        return expected;
    }

    private EntityHandler readEntity(Class<?> type, Element e, boolean typed) {
        EntityHandler h = EntityHandler.of(EntityHandler.create(type, null));
        if (typed) {
            h.m_tag = local(e);
        }
        h.m_origin = m_file;
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            h.m_xmlAttributes.put(a.getNodeName(), a.getNodeValue());
        }
        readContent(h, e);
        return h;
    }

    private void pending(EntityHandler owner, String name, String path, boolean many) {
        Pending p = new Pending();
        p.owner = owner;
        p.name = name;
        p.path = path;
        p.many = many;
        m_pending.add(p);
    }

    // ---------------------------------------------------------------- tag to property

    private static Match match(Class<?> type, String tag) {
        Match m = new Match();
        String base = tag;
        m.kind = PLAIN;
        for (String suffix : new String[] { "-TREFS", "-REFS" }) {
            if (tag.endsWith(suffix)) {
                base = tag.substring(0, tag.length() - suffix.length());
                m.kind = REFS;
            }
        }
        if (m.kind == PLAIN) {
            for (String suffix : new String[] { "-TREF", "-REF", "-IREF", "-IREFS" }) {
                if (tag.endsWith(suffix)) {
                    base = tag.substring(0, tag.length() - suffix.length());
                    m.kind = suffix.contains("I") ? PLAIN : REF;
                }
            }
        }
        Map<String, Method> getters = ModelTypes.getters(type);
        String alias = alias(type, ModelTypes.key(tag));
        if (alias != null) {
            m.name = alias;
            Method g = getters.get(ModelTypes.key(alias));
            if (g != null) {
                found(m, g, false);
                m.name = alias;
            }
            return m;
        }
        String b = ModelTypes.key(base);
        String t = ModelTypes.key(tag);
        String ies = b.endsWith("Y") ? b.substring(0, b.length() - 1) + "IES" : null;
        List<String> singles = new ArrayList<>();
        List<String> plurals = new ArrayList<>();
        if (m.kind == REFS) {
            plurals.add(b + "S");
            plurals.add(b + "ES");
            plurals.add(ies);
            plurals.add(b);
            plurals.add(t);
            plurals.add(t.substring(0, t.length() - 1));
        } else if (tag.endsWith("-IREFS")) {
            // a wrapper of instance refs: MODE-IREFS -> getModes()
            singles.add(t);
            plurals.add(b + "S");
            plurals.add(b + "ES");
            plurals.add(ies);
            plurals.add(b);
        } else {
            singles.add(b);
            singles.add(t);
            if (base.startsWith("IS-")) {
                singles.add(b.substring(2));
            }
            plurals.add(b + "S");
            plurals.add(b + "ES");
            plurals.add(ies);
            if (b.endsWith("S")) {
                // a list read as a map keyed by short name: CALL-POINTS -> getCallPointMap()
                singles.add(b.substring(0, b.length() - 1) + "MAP");
            }
        }
        for (String s : singles) {
            if (getters.containsKey(s)) {
                return found(m, getters.get(s), false);
            }
        }
        for (String s : plurals) {
            if (s != null && getters.containsKey(s)) {
                return found(m, getters.get(s), m.kind != REFS && !tag.endsWith("-IREFS"));
            }
        }
        if (m.kind == PLAIN && b.endsWith("S")) {
            // a wrapper of one item read by a single getter: INTERNAL-BEHAVIORS -> getInternalBehavior()
            for (String s : new String[] { b.endsWith("IES") ? b.substring(0, b.length() - 3) + "Y" : null,
                    b.substring(0, b.length() - 1), b.endsWith("ES") ? b.substring(0, b.length() - 2) : null }) {
                if (s != null && getters.containsKey(s)) {
                    return found(m, getters.get(s), false);
                }
            }
        }
        // no getter: an adder addX(..) or a setter setX(..) gives the type
        for (Method a : type.getMethods()) {
            if (a.getParameterCount() != 1 || a.isDefault()) {
                continue;
            }
            String n = a.getName();
            String x = n.length() > 3 ? ModelTypes.key(n.substring(3)) : "";
            String xIes = x.endsWith("Y") ? x.substring(0, x.length() - 1) + "IES" : null;
            if (n.startsWith("add") && (x.equals(b) || (x + "S").equals(b) || (x + "ES").equals(b) || b.equals(xIes))) {
                m.name = ModelTypes.decapitalize(n.substring(3)) + "s";
                m.vt = a.getParameterTypes()[0];
                m.many = true;
                m.item = x.equals(b) && m.kind == PLAIN;
                return m;
            }
        }
        for (Method a : type.getMethods()) {
            String n = a.getName();
            if (a.getParameterCount() == 1 && !a.isDefault() && n.startsWith("set") && ModelTypes.key(n.substring(3)).equals(b)) {
                m.name = ModelTypes.decapitalize(n.substring(3));
                m.vt = a.getParameterTypes()[0];
                return m;
            }
        }
        m.name = ModelTypes.camel(base) + (m.kind == REFS ? "s" : "");
        return m;
    }

    private static Match found(Match m, Method getter, boolean item) {
        String n = getter.getName();
        m.getter = getter;
        m.name = ModelTypes.decapitalize(n.startsWith("is") ? n.substring(2) : n.substring(3));
        m.item = item && ModelTypes.isMany(getter);
        m.vt = ModelTypes.valueType(getter);
        m.many = ModelTypes.isMany(getter);
        return m;
    }

    private static String alias(Class<?> type, String tagKey) {
        String a = ALIASES.get(type.getSimpleName() + "." + tagKey);
        if (a != null) {
            return a;
        }
        for (Class<?> s : type.getInterfaces()) {
            a = alias(s, tagKey);
            if (a != null) {
                return a;
            }
        }
        return null;
    }
}
