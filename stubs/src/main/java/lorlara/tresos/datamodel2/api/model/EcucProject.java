// Stand-in for the host's ECUC data model store: the module configurations of one project, read from ECUC XML files.
package lorlara.tresos.datamodel2.api.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;
import javax.xml.xpath.XPathFunction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All module configurations of a project in one DOM document: the document element stands for the
 * project, its children are the module configurations (one per ECUC file, in the format of
 * examples/demo/ecuc/&lt;Module&gt;.xml). Leaf texts are trimmed and stored without the "ASPath:" prefix.
 */
public class EcucProject {

	/** Prefix of AUTOSAR path values. */
	static final String AS_PATH_PREFIX = "ASPath:";

	private static final String NS_AS = "urn:ecuc:as";

	private static final String NS_LIC = "urn:ecuc:lic";

	private final Document m_document;

	/** module configuration element -> module name (the file name without ".xml") */
	private final Map<Element, String> m_moduleNames = new LinkedHashMap<>();

	/** module configuration element -> its package */
	private final Map<Element, String> m_packages = new LinkedHashMap<>();

	private final XPath m_xpath;

	private EcucProject() {
		try {
			m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			XPathFactory factory = XPathFactory.newInstance();
			// the project's functions (as:modconf, lic:feature) are extension functions
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, false);
			m_xpath = factory.newXPath();
		} catch (ParserConfigurationException | XPathFactoryConfigurationException e) {
			throw new IllegalStateException(e);
		}
		m_document.appendChild(m_document.createElementNS(null, "ECUC"));
		m_xpath.setNamespaceContext(new NamespaceContext() {
			@Override
			public String getNamespaceURI(String prefix) {
				return "as".equals(prefix) ? NS_AS : "lic".equals(prefix) ? NS_LIC : XMLConstants.NULL_NS_URI;
			}

			@Override
			public String getPrefix(String namespaceURI) {
				return null;
			}

			@Override
			public java.util.Iterator<String> getPrefixes(String namespaceURI) {
				return null;
			}
		});
		m_xpath.setXPathFunctionResolver(this::resolveFunction);
	}

	/**
	 * Reads the module configurations.
	 *
	 * @param moduleFiles module name -> its ECUC XML file
	 * @return the context of the project root
	 */
	public static DCtxt load(Map<String, File> moduleFiles) throws IOException {
		EcucProject project = new EcucProject();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		for (Map.Entry<String, File> moduleFile : moduleFiles.entrySet()) {
			Document doc;
			try {
				doc = dbf.newDocumentBuilder().parse(moduleFile.getValue());
			} catch (ParserConfigurationException | SAXException e) {
				throw new IOException(moduleFile.getValue() + ": " + e.getMessage(), e);
			}
			Element root = (Element) project.m_document.importNode(doc.getDocumentElement(), true);
			normalize(root);
			project.m_document.getDocumentElement().appendChild(root);
			project.m_moduleNames.put(root, moduleFile.getKey());
		}
		return new DCtxt(project, project.m_document.getDocumentElement());
	}

	/** Drops whitespace between elements, trims leaf texts and removes the "ASPath:" prefix. */
	private static void normalize(Element element) {
		List<Node> children = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			children.add(n);
		}
		boolean hasElements = children.stream().anyMatch(n -> n instanceof Element);
		for (Node child : children) {
			if (child instanceof Element) {
				normalize((Element) child);
			} else if (hasElements || child.getNodeType() == Node.COMMENT_NODE) {
				element.removeChild(child);
			}
		}
		if (!hasElements) {
			String text = element.getTextContent().trim();
			if (text.startsWith(AS_PATH_PREFIX)) {
				text = text.substring(AS_PATH_PREFIX.length());
			}
			element.setTextContent(text);
		}
	}

	XPath getXPath() {
		return m_xpath;
	}

	Element getProjectElement() {
		return m_document.getDocumentElement();
	}

	/**
	 * The module configuration elements of the given module: those of a file named after the
	 * module, or after the module followed by "_" (e.g. Xfrm_Com.xml).
	 */
	List<Element> getModuleConfigurations(String moduleName) {
		List<Element> result = new ArrayList<>();
		for (Map.Entry<Element, String> entry : m_moduleNames.entrySet()) {
			if (entry.getValue().equals(moduleName) || entry.getValue().startsWith(moduleName + "_")) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	/** The module configuration element that contains the element, or null. */
	Element getModuleConfiguration(Element element) {
		for (Node n = element; n instanceof Element; n = n.getParentNode()) {
			if (m_moduleNames.containsKey(n)) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * The package of a module configuration: the package that the references of the project use
	 * for it, else "EcucConfig".
	 */
	String getPackage(Element moduleConfiguration) {
		return m_packages.computeIfAbsent(moduleConfiguration, this::findPackage);
	}

	private String findPackage(Element moduleConfiguration) {
		String name = moduleConfiguration.getLocalName();
		NodeList all = m_document.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (isLeaf(e)) {
				String[] segments = e.getTextContent().split("/");
				if (segments.length > 2 && segments[0].isEmpty() && segments[2].equals(name)) {
					return segments[1];
				}
			}
		}
		return "EcucConfig";
	}

	/**
	 * Resolves an ECUC path "/&lt;package&gt;/&lt;module config&gt;/&lt;container&gt;/..." (list levels
	 * skipped, "ASPath:" prefix optional) to its element, or null.
	 */
	Element resolve(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith(AS_PATH_PREFIX)) {
			path = path.substring(AS_PATH_PREFIX.length());
		}
		String[] segments = path.split("/");
		if (segments.length < 3 || !segments[0].isEmpty()) {
			return null;
		}
		Element found = null;
		for (Element config : m_moduleNames.keySet()) {
			if (config.getLocalName().equals(segments[2])) {
				found = config;
				if (getPackage(config).equals(segments[1])) {
					break;
				}
			}
		}
		for (int i = 3; found != null && i < segments.length; i++) {
			found = findChild(found, segments[i]);
		}
		return found;
	}

	/** A child of that name, else an entry of that name in a list child. */
	private static Element findChild(Element parent, String name) {
		for (Element child : children(parent)) {
			if (child.getLocalName().equals(name)) {
				return child;
			}
		}
		for (Element child : children(parent)) {
			for (Element entry : children(child)) {
				// an entry without parameters is an empty element; a value has text
				if (entry.getLocalName().equals(name) && (!isLeaf(entry) || entry.getTextContent().isEmpty())) {
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * The ECUC path of an element (without "ASPath:"): package, module configuration, then the
	 * containers by short name, list levels skipped. Below the module configuration, definition
	 * levels (a container, or a list whose children are entries) and entry levels alternate.
	 */
	String getPath(Element element) {
		Element config = getModuleConfiguration(element);
		if (config == null) {
			return "/";
		}
		List<Element> chain = new ArrayList<>();
		for (Element e = element; e != config; e = (Element) e.getParentNode()) {
			chain.add(0, e);
		}
		StringBuilder path = new StringBuilder("/" + getPackage(config) + "/" + config.getLocalName());
		boolean definitionLevel = true;
		for (Element e : chain) {
			boolean list = definitionLevel && isList(e);
			if (!list) {
				path.append('/').append(e.getLocalName());
			}
			definitionLevel = !list;
		}
		return path.toString();
	}

	/** Element children in document order. */
	static List<Element> children(Element element) {
		List<Element> result = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/** A parameter value: no element children. */
	static boolean isLeaf(Element element) {
		return children(element).isEmpty();
	}

	/**
	 * A list of containers: its children are entries (no value among them, at least one with
	 * children of its own).
	 */
	private static boolean isList(Element element) {
		List<Element> children = children(element);
		boolean entries = false;
		for (Element child : children) {
			if (isLeaf(child)) {
				if (!child.getTextContent().isEmpty()) {
					return false;
				}
			} else {
				entries = true;
			}
		}
		return entries;
	}

	/** as:modconf('Module'): the module's configurations; lic:feature('F'): false, no licence is granted. */
	private XPathFunction resolveFunction(QName name, int arity) {
		if (NS_AS.equals(name.getNamespaceURI()) && "modconf".equals(name.getLocalPart())) {
			return args -> {
				List<Element> configs = getModuleConfigurations(String.valueOf(toStringValue(args.get(0))));
				return new NodeList() {
					@Override
					public Node item(int index) {
						return index < configs.size() ? configs.get(index) : null;
					}

					@Override
					public int getLength() {
						return configs.size();
					}
				};
			};
		}
		if (NS_LIC.equals(name.getNamespaceURI()) && "feature".equals(name.getLocalPart())) {
			return args -> Boolean.FALSE;
		}
		return null;
	}

	private static Object toStringValue(Object arg) {
		if (arg instanceof NodeList) {
			NodeList list = (NodeList) arg;
			return list.getLength() > 0 ? list.item(0).getTextContent() : "";
		}
		return arg;
	}
}
