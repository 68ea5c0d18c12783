/*
 * Builds the C mapping for the implicit IRV write API: the caller's 'data' argument is assigned to
 * the IRV destination. When trace hooks exist, that assignment sits between the start and return
 * hook calls. getInternalArguments declares the one IN argument named 'data', which getMapping
 * then looks up by that name. The API returns void and reports DET service id 0x27.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * This class represents an RTE provided write API function for Implicit
 * IRV(Implicit Inter Runnable Variable).
 */
public class IrvIWriteAPIFunction extends AbstractImplicitIrvAPIFunction {

    public IrvIWriteAPIFunction(AtomicSoftwareComponentInstance swci, String name,
            ImplicitInterRunnableVariable irv) {
        super(swci, name, irv);
    }

    /**
     * RTE internal mapping: Rte_IrvIWrite
     */
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments,
            CFunctionPrototype<ICValue> targetFunction) {

        // Pointer to array optimization not allowed for scalar types (which are not arrays)
        if (usePtr2ArrayType && !getInterRunnableVariable().getImplementationDataType().isArrayType()) {
            // A null result means no mapping is produced for this request. Callers that asked for
            // the pointer-to-array form get nothing for scalar IRVs.
            return null;
        }

        CVariable dataArg = macroArguments.get("data").getCVariable();
        // The destination is dereferenced with followRef before the assignment, so 'data' is
        // written to the target of that reference.
        ICValue result = getIrvDestination(macroArguments).followRef().assignValue(dataArg);
        if (hasTraceHooks()) {
            ICVoid traceHookStart = generateTraceHookCall(getTraceHookStart(), dataArg);
            ICVoid traceHookEnd = generateTraceHookCall(getTraceHookReturn(), dataArg);
            // Nested comma expressions keep the order start hook, assignment, return hook, all
            // inside a single expression.
            return traceHookStart.comma(result.comma(traceHookEnd));
        } 
        return result;
    }

    @Override
    protected AbstractImplementationDataType getReturnType() {
        return VoidImplementationDataType.VOID;
    }

    @Override
    public String getAPIName() {
        return "IrvIWrite";
    }

    /**
     * Arguments of the RTE API
     * 
     * @return 'data' for write data and returns void
     */
    @Override
    public Arguments getInternalArguments() {
        Arguments arguments = new Arguments();
        // The name "data" must match the key that getMapping passes to macroArguments.get;
        // renaming it breaks that lookup.
        arguments.add(new Argument(getInterRunnableVariable().getImplementationDataType(), "data", ArgumentDirectionType.IN));
        return arguments;
    }

    @Override
    public int getDetServiceId() {
        return 0x27; // 39
    }
}
