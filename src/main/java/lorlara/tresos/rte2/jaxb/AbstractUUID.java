package lorlara.tresos.rte2.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * Base class which gives each instance ID a unique "name"
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractUUID {

	private String xmlid = null;

	/**
	 * unique ID per instance
	 * @return the ID, created on first access
	 */
	@XmlID
	@XmlAttribute(name = "id")
	public String getXMLID() {
		// The ID is assigned lazily and then cached, so every later marshalling of this instance
		// reuses it. The counter only advances when an ID is first requested.
		if (xmlid == null) {
			xmlid = IDCounterSingleton.getInstance().getNextId(this);
		}
		return xmlid;
	}

	/**
	 * The name of the object. Per default, it is the same as toString().
	 *
	 * But if an instance inherits from an API-Interface (IPortPrototype, IDataElement, etc.) in order to get
	 * the getAPIMethodName() method it should also overwrite this method to provide a more useful name
	 *
	 * Without a unique name it is hard to see what is happening in debug mode because the standard toString method
	 * uses the hashCode which is different on every run
	 */
	public String getName() {
		try {
			// This check only passes if some class in the hierarchy overrides toString().
			// Subclasses that override getName() instead never reach this code.
			if (this.getClass().getMethod("toString").getDeclaringClass() == Object.class) {
				throw new IllegalStateException(
						"Neither toString() nor getName() is overriden for class " + getClass().getName() + ". "
							+ "This is required to get a *stable* name instead of the default implementation which just returns the hashCode()");
			}
		} catch (NoSuchMethodException | SecurityException ex) {
			// This exception is only printed; execution continues and falls back to toString().
			ex.printStackTrace(); // method should exist
		}
		return toString(); // often overwritten
	}

}
