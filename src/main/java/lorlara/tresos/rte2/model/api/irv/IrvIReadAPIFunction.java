/*
 * Generates the implicit read API of an inter-runnable variable. getMapping builds the C read
 * expression from the address that getIrvDestination yields, either the component data structure
 * entry or the static handle buffer. getReturnType decides how the result is typed: scalars are
 * dereferenced and returned by value, while complex types yield a pointer cast. For arrays, that
 * pointer is either to the element base type or, when usePtr2ArrayType is set, to the whole array.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

public class IrvIReadAPIFunction extends AbstractImplicitIrvAPIFunction
{
    public IrvIReadAPIFunction(AtomicSoftwareComponentInstance swci,
                               String name,
                               ImplicitInterRunnableVariable irv)
    {
        super(swci, name, irv);
    }

    // =========================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType,
                                 Arguments macroArguments,
                                 CFunctionPrototype<ICValue> targetFunction)
    {
        AbstractImplementationDataType implDataType = getInterRunnableVariable().getImplementationDataType();

        // Only array types have a pointer-to-array form, so every other type returns null here.
        if (usePtr2ArrayType &&
            !(implDataType instanceof ArrayImplementationDataType))
        {
            return null;
        }

        ICAddress irv = getIrvDestination(macroArguments);

        ICValue result;
        if (implDataType.isComplexType())
        {
            PointerImplementationDataType pointerType = (PointerImplementationDataType)getReturnType();
            // Non-array complex types skip this block and cast the destination address directly to
            // the pointer return type.
            if (implDataType instanceof ArrayImplementationDataType)
            {
                if (usePtr2ArrayType)
                {
                    // This replaces the element pointer from getReturnType with a pointer to the
                    // whole array type.
                    pointerType = new PointerImplementationDataType(implDataType, true);
                }
                else
                {
                    // Without the array-pointer form, the destination is dereferenced once before
                    // the cast to the element-base pointer.
                    irv = (ICAddress)irv.followRef();
                }
            }
            result = irv.castTo(pointerType);
        }
        else
        {
            // A scalar is read by dereferencing the destination address once.
            result = irv.followRef();
        }

        if (hasTraceHooks())
        {
            // Both hooks receive the same result and are joined with the C comma operator, so the
            // mapping stays a single expression whose value is the final operand, result.
            ICValue traceHooks = generateTraceHookCall(getTraceHookStart(), result).comma(generateTraceHookCall(getTraceHookReturn(), result));
            return traceHooks.comma(result);
        }

        return result;
    }

    // =========================================================

    @Override
    protected AbstractImplementationDataType getReturnType()
    {
        AbstractImplementationDataType implDataType = getInterRunnableVariable().getImplementationDataType();

        if (implDataType.isComplexType())
        {
            if (implDataType instanceof ArrayImplementationDataType)
            {
                // For an array of four elements, the API returns a pointer to the element base
                // type, not a pointer to the array.
                return new PointerImplementationDataType(((ArrayImplementationDataType)implDataType).getBaseType(), true);
            }
            else
            {
                return new PointerImplementationDataType(implDataType, true);
            }
        }
        else
        {
            return implDataType;
        }
    }

    // =========================================================

    @Override
    public String getAPIName()
    {
        // This name forms part of the trace hook prefix, giving Rte_IrvIReadHook_<component
        // type>_<runnable>_<variable>.
        return "IrvIRead";
    }

    @Override
    public int getDetServiceId()
    {
        return 0x26;
    }
}
