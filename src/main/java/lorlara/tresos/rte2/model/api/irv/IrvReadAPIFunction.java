package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * This class represents an RTE provided API function to read an explicit IRV(Inter Runnable Variable).
 * 
 */
public class IrvReadAPIFunction extends AbstractExplicitIrvAPIFunction {

    public IrvReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, ExplicitInterRunnableVariable irv) {
        super(swci, name, irv);
    }

    /**
     * @return The return type of the CFunction is void for complex data types.
     * In case of scalar data type return actual type
     * @param isPtr - Internal parameter, not used in this function
     */
    @Override
    protected AbstractImplementationDataType getReturnType(boolean isPtr) {
        AbstractImplementationDataType implDataType = getInterRunnableVariable().getImplementationDataType();
        // Complex types come back through the OUT "data" argument, so the C function returns void.
        // Scalars are returned by value.
        return implDataType.isComplexType() ? VoidImplementationDataType.VOID : implDataType;
    }

    /**
     * Arguments of the CFunction
     * 
     * @return 'data' for reading data for complex type
     */
    @Override
    public Arguments getInternalArguments() {
        Arguments arguments = new Arguments();
        // The argument list has to match getReturnType: only complex types get a "data" OUT
        // parameter. Scalars get no arguments.
        if (getInterRunnableVariable().getImplementationDataType().isComplexType()) {
            // In case of complex type
            arguments.add(new Argument(getInterRunnableVariable().getImplementationDataType(), "data",
                    ArgumentDirectionType.OUT));
        }
        return arguments;
    }

    @Override
    public String getAPIName() {
        return "IrvRead";
    }

    /**
     * data = Rte_Irv_<name> for complex data type in case of elided API
     * Rte_Irv_<name> for scalar data type in case of elided API
     */
    @Override
    protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {

        // An elided read is only mapped when no pointer-to-array form is requested; otherwise null
        // is returned and no elided mapping is used.
        if (isElided() && !usePtr2ArrayType) {
            CVariable irvBuffer = getInterRunnableVariable().getInterRunnableVariableBuffer().getVariable();
            if (getInterRunnableVariable().getInterRunnableVariableBuffer().getImplementationDataType()
                    .isComplexType()) { // For complex data type
                // A complex value is copied into the caller's "data" argument instead of being
                // used as an expression.
                return macroArguments.get("data").getCVariable().assignValue(irvBuffer);
            } else { // For scalar data type
                // A scalar read turns into the buffer variable itself, so the macro is usable as
                // an rvalue.
                return irvBuffer;
            }
        }

        return null;
    }

    /**
     * Body for RTE API
     */
    @Override
    protected void generateCFunctionImplementation() {
        AbstractImplementationDataType implDataType = getInterRunnableVariable().getImplementationDataType();
        InterRunnableVariableBuffer irvBuffer = getInterRunnableVariable().getInterRunnableVariableBuffer();
        CVariable irv = irvBuffer.getVariable(); // Get the buffer variable of the IRV
        // Copies are made inside the data consistency block, so the buffer is read under the
        // protection that block provides.
        CStatements dataConsistencyBlock = getDataConsistencyBlock(); // Using data consistency block of AbstractExplicitIrvAPIFunction class
        if (implDataType.isComplexType()) { // For complex data type
            dataConsistencyBlock.appendsn(getInternalArguments().get("data").getCVariable().assignValue(irv));
        } else { // For scalar data type

            // A scalar is first copied into a local inside the consistency block and returned only
            // afterwards, so the return value does not read the shared buffer outside the
            // protection.
            CVariable internalBuffer = function.addLocalVariable(implDataType, "Rte_InternalBuffer", null);
            dataConsistencyBlock.appendsn(internalBuffer.assignValue(irv)); 
            function.setReturn(internalBuffer); 
        }
    }

    @Override
    public int getDetServiceId() {
        // DET service id for IrvRead.
        return 0x28; // 40
    }
}
