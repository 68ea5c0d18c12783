package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * A marker abstract class for all conditional (if, ifdef) macros
 */
public abstract class AbstractCConditionalMacro extends AbstractCMacro
{
}
