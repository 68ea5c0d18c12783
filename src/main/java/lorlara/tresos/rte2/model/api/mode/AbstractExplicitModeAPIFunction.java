package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Abstract base class for all API functions related to explicit modes
 * (i.e. R-Port or P-Port communication on
 * mode declarations).
 *
 */
public abstract class AbstractExplicitModeAPIFunction extends
AbstractExplicitPortAPIFunction {

    @XmlElement(name = "modeDeclarationGroupInstanceRef")
    @XmlIDREF
    private final AbstractModeDeclarationGroupInstance m_modeDeclarationGroupInstance;

    protected final String ARGUMENT_MODE = "mode";


    /**
     * Create a new AbstractExplicitModeAPIFunction.
     *
     * @param swci The AtomicSoftwareComponentInstance
     * @param name Name of the API function
     * @param modeDeclarationGroupInstance  The ModeDeclarationGroupInstance
     */
    public AbstractExplicitModeAPIFunction(AtomicSoftwareComponentInstance swci, String name, AbstractModeDeclarationGroupInstance modeDeclarationGroupInstance) {
        // The superclass is built before the null check, so a null group instance still reaches
        // the superclass constructor first.
        super(swci, name);

        Assert.assertNotNull("modeDeclarationGroupInstance", modeDeclarationGroupInstance);

        m_modeDeclarationGroupInstance = modeDeclarationGroupInstance;
    }


    /**
     * Gets the mode declaration group instance.
     *
     * @return mode declaration group instance
     */
    public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
        return m_modeDeclarationGroupInstance;
    }

    @Override
    public String getVariableOperationName()
    {
        // The group prototype name serves as the variable/operation name, so two mode API
        // functions on one port differ only by their group.
        return getModeDeclarationGroupInstance().getName();
    }

    @Override
    protected AbstractSwcPortInstance getPortInstance() {
        // The cast assumes the group instance was created on a software component port; any other
        // port kind fails here with a ClassCastException.
        return (AbstractSwcPortInstance) getModeDeclarationGroupInstance().getPortInstance();
    }

    @Override
    public void allocateOsObjects() {
        // No OS objects are needed for explicit mode API functions.
    }

    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
        // No pointer-to-array mapping exists for mode API functions, so callers get null instead
        // of delegating with the flag set.
        if (usePtr2ArrayType) {
            return null;
        }
        return super.getMapping(false, macroArguments, targetFunction);
    }
}
