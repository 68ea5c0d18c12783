package lorlara.tresos.rte2.cobjects.values;

/**
 * Base of all primitive values and of the operations yielding a primitive value. The arithmetic,
 * bitwise, comparison, logical and cast operations come from {@link ICPrimitive} and build the
 * matching operation object with this value as left operand; comma and cast to void come from
 * {@link CValue}.
 */
public abstract class AbstractCPrimitiveValue extends CValue implements ICPrimitive {

}
