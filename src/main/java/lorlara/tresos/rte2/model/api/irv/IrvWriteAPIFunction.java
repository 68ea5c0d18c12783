package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * This class represents an RTE provided API function to write an explicit IRV(Inter Runnable Variable).
 * 
 */
public class IrvWriteAPIFunction extends AbstractExplicitIrvAPIFunction {

    public IrvWriteAPIFunction(AtomicSoftwareComponentInstance swci, String name, ExplicitInterRunnableVariable irv) {
        super(swci, name, irv);
    }

    /**
     * @return The return type of the CFunction is void
     * @param isPtr - Internal parameter, not used in this function
     */
    @Override
    protected VoidImplementationDataType getReturnType(boolean isPtr) {
        // A write never returns a value, whatever the data type.
        return VoidImplementationDataType.VOID;
    }

    /**
     * Arguments of the CFunction
     * 
     * @return 'data' for writing data
     */
    @Override
    public Arguments getInternalArguments() {
        Arguments arguments = new Arguments();
        // Unlike the read API, "data" is always present and is an IN argument for both scalar and
        // complex types.
        arguments.add(new Argument(getInterRunnableVariable().getImplementationDataType(), "data", ArgumentDirectionType.IN));
        return arguments;
    }

    @Override
    public String getAPIName() {
        return "IrvWrite";
    }

    /**
     * Rte_Irv_<name> = data in case of elided API
     */
    @Override
    protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {

        // Elision is only mapped for the non pointer-to-array form; otherwise null is returned.
        if (isElided() && !usePtr2ArrayType) {
            return getInterRunnableVariable().getInterRunnableVariableBuffer().getVariable()
                    .assignValue(macroArguments.get("data").getCVariable());
        }

        return null;
    }

    /**
     * Body for RTE API
     */
    @Override
    protected void generateCFunctionImplementation() {
        CVariable irv = getInterRunnableVariable().getInterRunnableVariableBuffer().getVariable();
        CStatements dataConsistencyBlock = getDataConsistencyBlock();
        // The store into the IRV buffer goes inside the data consistency block, matching the
        // protected copy in the read API.
        dataConsistencyBlock.appendsn(irv.assignValue(getInternalArguments().get("data").getCVariable()));
    }

    @Override
    public int getDetServiceId() {
        // DET service id for IrvWrite.
        return 0x29; // 41
    }
}
