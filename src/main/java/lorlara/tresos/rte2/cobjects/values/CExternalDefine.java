/*
 * Represents a C preprocessor symbol as a primitive value, identified and ordered by its symbol
 * name.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.lib2.api.internal.Assert;

import javax.xml.bind.annotation.XmlElement;

public class CExternalDefine extends CPrimitiveValue implements Comparable<CExternalDefine> {
	protected CExternalDefine(String symbol, CPrimitiveValue value) {
		super(value);
		this.m_symbol = symbol;
	}
	// Constructor
	public CExternalDefine(String name) {
		super(name);
		// Only this constructor asserts a non-null name; the protected one stores the symbol
		// without a check.
		Assert.assertNotNull("name", name);
		m_symbol = name;
	}
	@Override
	@XmlElement
	public String getName() {
		return m_symbol;
	}
	@Override
	public int compareTo(CExternalDefine externalDefineParameter) {
		// Ordering is lexicographic by name through String.compareTo, so "A" sorts before "B".
		return this.getName().compareTo(externalDefineParameter.getName());
	}
	protected final String m_symbol;	
}
