/*
 * Wraps a C value under a fixed name and implementation data type so it can serve as a
 * port-defined argument and be written to XML. All three parts are set once and asserted non-null.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
public class PortArgumentValue extends
			CValue
{

	@XmlElement(name="name")
	private final String m_name;
	/**
	 * With access type NONE and no annotation, this field reaches XML only as text through
	 * getValueString.
	 */
	private final CValue m_value;
	@XmlElement(name="type")
	@XmlIDREF
	private final AbstractImplementationDataType m_datatype;

	public PortArgumentValue(String name, CValue value, AbstractImplementationDataType datatype)
	{
		Assert.assertNotNull("name", name);
		Assert.assertNotNull("value", value);
		Assert.assertNotNull("datatype", datatype);
		m_name = name;
		m_value = value;
		m_datatype = datatype;
	}
	@Override
	public String getName()
	{
		return m_name;
	}
	public AbstractImplementationDataType getDatatype()
	{
		return m_datatype;
	}
	/**
	 * The text form is taken entirely from the wrapped value, and the name and data type play no
	 * part.
	 */
	@Override
	public String toString()
	{
		return m_value.toString();
	}

	@XmlElement(name="value")
	public String getValueString()
	{
		return toString();
	}

	/**
	 * Reported read-only; nothing in the class can change the wrapped value after construction.
	 */
	@Override
	public boolean isReadOnly()
	{
		return true;
	}
}
