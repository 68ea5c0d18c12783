package lorlara.tresos.rte2.model.api.prm;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Class for the Rte_Prm and Rte_Calprm functions. They are used for reading
 * the value of a parameter. The return type might be a pointer to an (possibly
 * constant) object.
 *
 */
public class PrmAPIFunction extends AbstractExplicitPortAPIFunction
{

    // /////////////////////////////////////////////////////////////////////////
    // Members
    /**
     * The PRM data instance assigned to this {@code PrmAPIFunction}.
     */
    @XmlElement(name = "parameterDataInstanceRef")
    @XmlIDREF
    private final RParameterDataInstance m_prmDataInstance;


    // /////////////////////////////////////////////////////////////////////////
    // Construction

    /**
     * Creates a new instance of the {@code PrmAPIFunction} class which is
     * assigned to the given RParameterDataInstance.
     *
     * @param swci
     *            The {@code AtomicSoftwareComponentInstance} owning this
     *            object.
     * @param name
     *            The name of this {@code PrmAPIFunction}.
     * @param rParameterDataInstance
     *            The RParameterDataInstance to which this object is assigned to.
     */
    public PrmAPIFunction(AtomicSoftwareComponentInstance swci, String name,
            RParameterDataInstance rParameterDataInstance)
    {
        // The superclass is constructed before the null check, so a null data instance is reported
        // only after the base object exists.
        super(swci, name);
        Assert.assertNotNull("rParameterDataInstance", rParameterDataInstance);
        m_prmDataInstance = rParameterDataInstance;
        // Registers the back-link so the data instance can reach the API function that reads it;
        // each new function replaces any earlier link on that instance.
        m_prmDataInstance.setPrmAPIFunction(this);
    } // PrmAPIFunction(AtomicSoftwareComponentInstance, String, RParameterDataInstance)

    // /////////////////////////////////////////////////////////////////////////
    // Access

    /**
     * Gets the PRM data instance assigned to this {@code PrmAPIFunction}.
     *
     * @return The PRM data instance.
     */
    public RParameterDataInstance getPrmDataInstance()
    {
        return m_prmDataInstance;
    } // getPrmDataInstance()

    // /////////////////////////////////////////////////////////////////////////
    // Operations

    @Override
    public void allocateOsObjects()
    {
        // Currently no OS resources required
    } // allocateOsObjects()

    /**
     * Returns the API name of all functions of this type, which is "Prm".
     *
     * @return The API name.
     *
     * @see AbstractExplicitPortAPIFunction#getAPIName()
     */
    @Override
    public String getAPIName()
    {
        return "Prm";
    } // getAPIName()

    /**
     * Returns the API name of all functions of this type, which is "Calprm".
     *
     * @return The API name.
     */
    public String getASR32APIName()
    {
        return "Calprm";
    } // getASR32APIName()

    // /////////////////////////////////////////////////////////////////////////
    // Implementation of AbstractExplicitPortAPIFunction interface

    /**
     * {@inheritDoc}
     */
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType,
            Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction)
    {
        // A pointer-to-array signature exists only for multiply instantiated components whose
        // parameter is an array; in every other case no such mapping is produced.
        if (usePtr2ArrayType) {
            if (!isSupportsMultipleInstantiation()
                    || !getPrmDataInstance().getImplementationDataType()
                            .isArrayType()) {
                return null;
            }
        }
        // Get the definition just pointing to the parameter buffer.
        ICValue mapping = super.getMapping(false, macroArguments,
                targetFunction);

        // the result has to be casted to a pointer if asked for a pointer, IT IS NOT ALWAYS A POINTER
        if (isSupportsMultipleInstantiation() && usePtr2ArrayType
                && m_prmDataInstance.getImplementationDataType().isArrayType()) {

            // Reaching here means usePtr2ArrayType was accepted above, so the plain mapping is
            // cast to a pointer to the array type with the flag set to true.
            mapping = ((ICAddress) mapping).castTo(new PointerImplementationDataType(
                m_prmDataInstance.getImplementationDataType(), true));
        }

        return mapping;
    } // getMapping(boolean, Arguments, CFunctionPrototype<ICValue>)

    // /////////////////////////////////////////////////////////////////////////
    // Implementation of AbstractAPIFunction interface

    /**
     * {@inheritDoc}
     */
    @Override
    public Arguments getInternalArguments()
    {
        return new Arguments();
    } // getInternalArguments()

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isElided()
    {
        // Elision requires all three conditions: the base rule allows it, the function is not
        // forced unconnected, and the parameter is connected to a provider.
        if (super.isElided() && !isForceUnconnected()
            && getPrmDataInstance().isConnected()) {
            return true;
        }

        return false;
    } // isElided()

    /**
     * Returns an ICValue containing the implementation of this API function.
     *
     * <p>
     * Note: Before calling this method make sure that this function is not
     * elided.
     * </p>
     *
     * @param usePtr2ArrayType true if the return is an array type, and its pointer should be returned
     *
     * @return An ICValue containing the implementation of this API function.
     */
    public ICValue getCommonAPIImplementation(boolean usePtr2ArrayType)
    {
        // When connected, the buffer of the providing side is read; otherwise the buffer of this
        // receiver's own data instance is used.
        AbstractPortParameterDataInstance<? extends AbstractSwcPortInstance> connectedPrmDataInstance = 
            (getPrmDataInstance().isConnected()) ? 
                getPrmDataInstance().getConnectedParameterDataInstance() :
                getPrmDataInstance();

        // Parameters handled by the RIPS plugin bypass the buffer entirely. Primitive types are
        // returned by value, and all other types as a pointer to the type with the flag set to
        // true.
        if (m_prmDataInstance.isHandledByRipsPlugin()) {
            return RIPSApi.callRteRipsPrm(m_prmDataInstance,
                m_prmDataInstance.getImplementationDataType() instanceof PrimitiveImplementationDataType
                    ? m_prmDataInstance.getImplementationDataType()
                    : new PointerImplementationDataType(m_prmDataInstance.getImplementationDataType(), true));
        } else {
            // The second argument is always true here, whatever usePtr2ArrayType is.
            return connectedPrmDataInstance.getActualParameterBufferVariable(
                    usePtr2ArrayType, true);
        }
    } // getCommonAPIImplementation(boolean)

    /**
     * Gets an ICValue which illustrates how a usage of this API function is
     * replaced or {@code null} if this API function is not replaced.
     *
     * @param usePtr2ArrayType
     *            {@code true} in case that the signature with
     *            <ptr2>-Argument has to be used.
     * @param macroArguments
     *            The arguments the macro will contain
     * @return The ICValue to be used on the call location or {@code null} if
     *         this API function is not replaced.
     */
    @Override
    protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments)
    {
        if (isElided()) {
            // Same guard as in getMapping: the pointer-to-array variant is only offered for array
            // types.
            if (usePtr2ArrayType && !getPrmDataInstance().getImplementationDataType().isArrayType()) {
                return null;
            }

            return getCommonAPIImplementation(usePtr2ArrayType);
        }

        // Null signals that call sites are not replaced and the generated function is used
        // instead.
        return null;
    } // getElidedMapping(boolean, Arguments)

    /**
     *
     * {@inheritDoc}
     */
    @Override
    protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType)
    {
        return getPrmDataInstance().getReturnType(isPtr2ArrayType);
    } // getReturnType(boolean)

    /**
     * {@inheritDoc}
     */
    @Override
    public String getVariableOperationName()
    {
        return getPrmDataInstance().getName();
    } // getVariableOperationName()

    /**
     * Gets the port instance corresponding to this API function.
     *
     * @return The port instance corresponding to this API function.
     */
    @Override
    protected SwcRPortInstance getPortInstance()
    {
        return getPrmDataInstance().getPortInstance();
    } // getPortInstance()

    /**
     * Gets the external function name using the "Calprm" API name.
     *
     * @return The external function name.
     */
    public String getExternalASR32FunctionName()
    {
        // Built from the "Calprm" name, for example "Rte_Calprm_" + port name + "_" + parameter
        // name.
        return "Rte_" + getASR32APIName() + "_"
            + getPortInstance().getName() + "_" + getVariableOperationName();
    } // getExternalASR32FunctionName()

    /**
     * Creates the function-like macro mapping the "Calprm" API name.
     *
     * @return The macro statement.
     */
    public CStatement getASR32APIMapping()
    {
        // Only the signature without the pointer-to-array argument is mapped for the "Calprm"
        // name.
        Arguments macroArguments = getExternalArguments(false).createMacroArguments();
        ICValue commonDefinition = getMapping(false, macroArguments,
                getExternalFunctionPrototype());

        return new CFunctionLikeMacro(
                getExternalASR32FunctionName(), commonDefinition,
                getReturnType(),
                directMacroToFunctionMapping(),
                getExternalArguments(false).getRawCVariables().toArray(
                    new CVariable[0]));
    } // getASR32APIMapping()

    /**
     * Generates the implementation of this API function as an implementation of
     * a C function.
     */
    @Override
    protected void generateCFunctionImplementation()
    {
        // The C function body always uses the non-pointer form.
        function.setReturn(getCommonAPIImplementation(false));
    } // generateCFunctionImplementation()

    /* ---------------------------------------------------------------------
     * AbstractAPIFunction
     */
    @Override
    public int getDetServiceId() {
        // Service id reported for this API in development error reports.
        return 0x20;
    }
} // class PrmAPIFunction
