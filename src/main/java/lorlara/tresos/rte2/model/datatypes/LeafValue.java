/*
 * Binds a variable descriptor to its C value; the constructor asserts that neither is null.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CValue;

public class LeafValue
{
	public final VariableDescriptor vd;
	public final CValue value; //Not a CPrimitiveValue!

	public LeafValue(VariableDescriptor vd, CValue value)
	{
		Assert.assertNotNull("vd", vd);
		Assert.assertNotNull("value", value);
		this.vd = vd;
		this.value = value;
	}
}
