// Stand-in for the host's ECUC data model context: one node of the module configurations (see EcucProject).
package lorlara.tresos.datamodel2.api.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node of the ECUC configuration: the project root, a module configuration, a container, a list,
 * a parameter or a reference. Paths are relative and separated by '/', a list is entered by the
 * name of its entry ("OsTask/Task_1/OsTaskPriority"). Without "existing nodes only" a path to a
 * missing node gives a context that does not exist (its values are null); with it, null.
 */
public class DCtxt {

	private final EcucProject m_project;

	/** the node, null when it does not exist */
	private final Element m_element;

	/** for a node that does not exist: the existing context it was asked from, and the path */
	private final DCtxt m_base;

	private final String m_missingPath;

	private boolean m_existingNodesOnly;

	/** parameter values */
	public final Var var = new Var();

	/** references */
	public final Ref ref = new Ref();

	/** XPath 1.0 queries relative to this node */
	public final XPathPart xpath = new XPathPart();

	/** any child */
	public final Any any = new Any();

	/** containers and their entries */
	public final Ctr ctr = new Ctr();

	/** choice containers */
	public final Chc chc = new Chc();

	/** options of this context */
	public final Opt opt = new Opt();

	DCtxt(EcucProject project, Element element) {
		this(project, element, null, null, false);
	}

	private DCtxt(EcucProject project, Element element, DCtxt base, String missingPath, boolean existingNodesOnly) {
		m_project = project;
		m_element = element;
		m_base = base;
		m_missingPath = missingPath;
		m_existingNodesOnly = existingNodesOnly;
	}

	/** A context of the same project for the element, with this context's options. */
	private DCtxt wrap(Element element) {
		return element == null ? null : new DCtxt(m_project, element, null, null, m_existingNodesOnly);
	}

	/** This context, or null when its node does not exist. */
	public DCtxt get() {
		return isExisting() ? this : null;
	}

	/** The node at the relative path; null or a context that does not exist when it is missing. */
	public DCtxt get(String path) {
		Element found = find(path);
		if (found != null) {
			return wrap(found);
		}
		if (m_existingNodesOnly) {
			return null;
		}
		return m_element == null ? new DCtxt(m_project, null, m_base, m_missingPath + "/" + path, false)
				: new DCtxt(m_project, null, this, path, false);
	}

	private Element find(String path) {
		Element current = m_element;
		if (path == null) {
			return null;
		}
		if (path.startsWith(EcucProject.AS_PATH_PREFIX)) {
			// an absolute ECUC path, e.g. "ASPath:/EcucConfig/Os/Counter_1"
			return m_project.resolve(path);
		}
		for (String segment : path.split("/")) {
			if (current == null) {
				return null;
			}
			if (segment.isEmpty() || ".".equals(segment)) {
				continue;
			}
			if ("..".equals(segment)) {
				current = current.getParentNode() instanceof Element ? (Element) current.getParentNode() : null;
				continue;
			}
			Element next = null;
			for (Element child : EcucProject.children(current)) {
				if (child.getLocalName().equals(segment)) {
					next = child;
					break;
				}
			}
			current = next;
		}
		return current;
	}

	public boolean isExisting() {
		return m_element != null;
	}

	public boolean isExisting(String path) {
		return find(path) != null;
	}

	/** The short name (entries, module configurations) or definition name of the node. */
	public String getName() {
		if (m_element != null) {
			return m_element.getLocalName();
		}
		return m_missingPath.substring(m_missingPath.lastIndexOf('/') + 1);
	}

	/** The enclosing node, null for the project root. */
	public DCtxt getParent() {
		if (m_element == null) {
			int slash = m_missingPath.lastIndexOf('/');
			return slash < 0 ? m_base : m_base.get(m_missingPath.substring(0, slash));
		}
		Node parent = m_element.getParentNode();
		return parent instanceof Element ? wrap((Element) parent) : null;
	}

	/** The number of children (entries of a list, values of a reference or parameter list). */
	public int getSize() {
		return m_element == null ? 0 : EcucProject.children(m_element).size();
	}

	/** The ECUC path, e.g. "ASPath:/EcucConfig/Os/Task_1" for type "ASPath". */
	public String getPath(String type) {
		return EcucProject.AS_PATH_PREFIX + getPathWithoutType(type);
	}

	/** The ECUC path of the node with the "ASPath:" prefix. */
	public String getPath() {
		return getPath("ASPath");
	}

	/** The ECUC path without a type prefix, e.g. "/EcucConfig/Os/Task_1". */
	public String getPathWithoutType(String type) {
		if (m_element == null) {
			return m_base.getPathWithoutType(type) + "/" + m_missingPath;
		}
		return m_project.getPath(m_element);
	}

	/** The children: the entries of a list, the values of a reference or parameter list. */
	public List<DCtxt> getChildren() {
		return childContexts();
	}

	/** The entries of the list at the path (empty when missing). */
	public List<DCtxt> getChildren(String path) {
		DCtxt list = get(path);
		return list == null ? new ArrayList<>() : list.childContexts();
	}

	private List<DCtxt> childContexts() {
		List<DCtxt> result = new ArrayList<>();
		if (m_element != null) {
			for (Element child : EcucProject.children(m_element)) {
				result.add(wrap(child));
			}
		}
		return result;
	}

	private String text() {
		return m_element == null || !EcucProject.isLeaf(m_element) ? null : m_element.getTextContent();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DCtxt)) {
			return false;
		}
		DCtxt other = (DCtxt) obj;
		if (m_element != null || other.m_element != null) {
			return m_element == other.m_element;
		}
		return m_base.equals(other.m_base) && m_missingPath.equals(other.m_missingPath);
	}

	@Override
	public int hashCode() {
		return m_element != null ? m_element.hashCode() : m_base.hashCode() * 31 + m_missingPath.hashCode();
	}

	@Override
	public String toString() {
		return getPath();
	}

	/** The entry of the list of this container, created with the list when missing (a configuration push). */
	public DCtxt addEntry(String listName, String entryName) {
		return wrap(child(child(m_element, listName), entryName));
	}

	/** Sets the parameter of this container, replacing its value (a configuration push). */
	public void setValue(String name, String value) {
		child(m_element, name).setTextContent(value);
	}

	/** Adds a value to the parameter or reference list of this container (a configuration push). */
	public void addValue(String listName, String value) {
		Element list = child(m_element, listName);
		Element element = list.getOwnerDocument().createElementNS(null, "value");
		element.setTextContent(value);
		list.appendChild(element);
	}

	private static Element child(Element parent, String name) {
		for (Element child : EcucProject.children(parent)) {
			if (child.getLocalName().equals(name)) {
				return child;
			}
		}
		Element child = parent.getOwnerDocument().createElementNS(null, name);
		parent.appendChild(child);
		return child;
	}

	/** Parameter values; a value that is not set reads as null, 0 or false. */
	public class Var {

		public String getValue() {
			return text();
		}

		public String getValue(String path) {
			DCtxt node = DCtxt.this.get(path);
			return node == null ? null : node.var.getValue();
		}

		public String getString() {
			return getValue();
		}

		public String getString(String path) {
			return getValue(path);
		}

		/** Decimal, 0x hexadecimal or 0 octal integer. */
		public long getInt() {
			String value = text();
			return value == null || value.isEmpty() ? 0 : Long.decode(value);
		}

		public long getInt(String path) {
			DCtxt node = DCtxt.this.get(path);
			return node == null ? 0 : node.var.getInt();
		}

		public double getFloat() {
			String value = text();
			return value == null || value.isEmpty() ? 0.0 : Double.parseDouble(value);
		}

		public double getFloat(String path) {
			DCtxt node = DCtxt.this.get(path);
			return node == null ? 0.0 : node.var.getFloat();
		}

		/** "true" or "1". */
		public boolean getBool() {
			String value = text();
			return "true".equalsIgnoreCase(value) || "1".equals(value);
		}
	}

	/** References: the value is an ECUC or AUTOSAR path, resolved within the ECUC configuration. */
	public class Ref {

		/** The reference node at the path. */
		public DCtxt get(String path) {
			return DCtxt.this.get(path);
		}

		/** The path the reference holds (without "ASPath:"), or null. */
		public String getValue() {
			return text();
		}

		public String getValue(String path) {
			DCtxt node = DCtxt.this.get(path);
			return node == null ? null : node.ref.getValue();
		}

		/** True when the reference holds a path. */
		public boolean isRef() {
			String value = text();
			return value != null && !value.isEmpty();
		}

		/** The referenced ECUC node, or null (not set, or not in the ECUC configuration). */
		public DCtxt getRef() {
			return wrap(m_project.resolve(text()));
		}

		public DCtxt getRef(String path) {
			DCtxt node = DCtxt.this.get(path);
			return node == null ? null : node.ref.getRef();
		}

		/** Same as {@link #getRef()}. */
		public DCtxt toRef() {
			return getRef();
		}

		/** The nodes referenced by the values of the reference list at the path (unresolved ones left out). */
		public List<DCtxt> getRefs(String path) {
			List<DCtxt> result = new ArrayList<>();
			for (DCtxt entry : getEntries(path)) {
				DCtxt target = entry.ref.getRef();
				if (target != null) {
					result.add(target);
				}
			}
			return result;
		}

		/** The values of the reference list at the path (empty when missing). */
		public List<DCtxt> getEntries(String path) {
			return getChildren(path);
		}
	}

	/** XPath 1.0 (javax.xml.xpath) with the functions as:modconf('Module') and lic:feature('F'). */
	public class XPathPart {

		private Object evaluate(String expression, javax.xml.namespace.QName type) {
			// the configuration stores paths without "ASPath:"
			String expr = expression.replace("'" + EcucProject.AS_PATH_PREFIX, "'").replace("\"" + EcucProject.AS_PATH_PREFIX, "\"");
			Node contextNode = m_element != null ? m_element : m_project.getProjectElement();
			try {
				return m_project.getXPath().evaluate(expr, contextNode, type);
			} catch (XPathExpressionException e) {
				throw new IllegalArgumentException("XPath " + expression + ": " + e.getMessage(), e);
			}
		}

		/** The element nodes the expression selects, in document order. */
		public List<DCtxt> getAll(String expression) {
			if (m_element == null) {
				return new ArrayList<>();
			}
			NodeList nodes = (NodeList) evaluate(expression, XPathConstants.NODESET);
			List<DCtxt> result = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element) {
					result.add(wrap((Element) nodes.item(i)));
				}
			}
			return result;
		}

		/** The first element node the expression selects, or null. */
		public DCtxt get(String expression) {
			List<DCtxt> all = getAll(expression);
			return all.isEmpty() ? null : all.get(0);
		}

		/** The text of the first node the expression selects, or null when it selects none. */
		public String getValue(String expression) {
			if (m_element == null) {
				return null;
			}
			NodeList nodes = (NodeList) evaluate(expression, XPathConstants.NODESET);
			return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
		}

		/** The expression's boolean value. */
		public boolean isTrue(String expression) {
			return (Boolean) evaluate(expression, XPathConstants.BOOLEAN);
		}
	}

	/** Any kind of child. */
	public class Any {

		/** The child at the (0-based) index, or null. */
		public DCtxt get(int index) {
			List<DCtxt> children = childContexts();
			return index >= 0 && index < children.size() ? children.get(index) : null;
		}

		public DCtxt get(String path) {
			return DCtxt.this.get(path);
		}

		public List<DCtxt> getEntries() {
			return childContexts();
		}

		public int getLstSize() {
			return getSize();
		}

		/** An optional node is enabled when it is present. */
		public boolean isEnabled() {
			return isExisting();
		}

		public boolean isEnabled(String path) {
			return isExisting(path);
		}
	}

	/** Containers: a list's entries, a container's name. */
	public class Ctr {

		public DCtxt get(String path) {
			return DCtxt.this.get(path);
		}

		public String getName() {
			return DCtxt.this.getName();
		}

		/** The entries of this list. */
		public List<DCtxt> getEntries() {
			return childContexts();
		}

		/** The entries of the list at the path (empty when missing). */
		public List<DCtxt> getEntries(String path) {
			return getChildren(path);
		}
	}

	/** Choice containers: the one child element is the chosen container. */
	public class Chc {

		public DCtxt get(String path) {
			return DCtxt.this.get(path);
		}

		/** The name of the chosen container, or null. */
		public String getSelection() {
			List<DCtxt> children = childContexts();
			return children.isEmpty() ? null : children.get(0).getName();
		}
	}

	/** Options of the context; contexts reached from it take them over. */
	public class Opt {

		public void setExistingNodesOnly(boolean existingNodesOnly) {
			m_existingNodesOnly = existingNodesOnly;
		}
	}
}
