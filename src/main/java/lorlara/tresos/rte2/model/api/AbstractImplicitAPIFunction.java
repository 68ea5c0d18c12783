/*
 * Base for implicit API functions, which have no internal function or API declaration of their
 * own. The internal name is the external name, the internal arguments are empty, and the generated
 * C function is marked empty. The elided mapping delegates to getMapping with the internal
 * prototype. Each instance belongs to exactly one runnable, whose name is cached.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Set;

public abstract class AbstractImplicitAPIFunction extends AbstractRteAPIFunction {

    public AbstractImplicitAPIFunction(AtomicSoftwareComponentInstance swci, String name) {
        super(swci, name);
    }

    
    @Override
    protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {        
        return getMapping(usePtr2ArrayType, macroArguments, getInternalFunctionPrototype());
    }

    /**
     * Filled on the first getRunnableName call and reused afterwards.
     */
    private String m_runnableName = null;

    protected String getRunnableName() {
        if (m_runnableName == null) {
            m_runnableName = getRunnable().getName();
        }
        return m_runnableName;
    }
    
    /**
     * Asserts that the function has exactly one executable and returns it.
     */
    public RunnableInstance getRunnable() {
        Set<RunnableInstance> runnables = getExecutables();
        Assert.assertTrue("Implicit API with a different number of runnables than 1", (runnables.size() == 1));
        return runnables.iterator().next();
    }

    @Override
    public Arguments getInternalArguments() {
        return new Arguments();
    }

    @Override
    public CStatement getAPIDeclaration() {
        // not visible in API
        return null;
    }

    /**
     * The internal name is the external name, so elided mappings target the component-internal API
     * name.
     */
    @Override
    protected String getInternalFunctionName() {
        // implicit access does not have an internal function
        // use the swc internal API name
        return m_externalName;
    }

    @Override
    protected void generateCFunctionImplementation() {
        // nothing to do
        function.setEmpty(true);
    }
    
    
    public boolean isCdsEntryRequired() {
        return getAtomicSoftwareComponentInstance().isCdsEntryRequired();
    }
}
