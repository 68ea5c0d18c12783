package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ExplicitInterRunnableVariable extends AbstractInterRunnableVariable
{
    public ExplicitInterRunnableVariable(AtomicSoftwareComponentInstance parent,
                                         IVariableDataPrototype irvVariable) throws OperationStatusException
    {
        super(parent, irvVariable);
    }

    /**
     * The Explicit Inter Runnable Variable Data Access API functions
     */
    private Set<AbstractExplicitIrvAPIFunction> m_explicitIrvAPIFunctions = new LinkedHashSet<AbstractExplicitIrvAPIFunction>();

    /**
     * @return the Explicit Inter Runnable Variable Data Access API functions, but non-manipulatable.
     */
    public Set<AbstractExplicitIrvAPIFunction> getExplicitIrvAPIFunctions()
    {
        // Read-only view; additions go through addExplicitIrvAPIFunction only.
        return Collections.unmodifiableSet(m_explicitIrvAPIFunctions);
    }

    /**
     * Add an Explicit Inter Runnable Variable Data Access API to the
     * <code>ExplicitInterRunnableVariable</code>.
     *
     * @param explicitIrvAPIFunction an Explicit Inter Runnable Variable Data Access API
     */
    void addExplicitIrvAPIFunction(AbstractExplicitIrvAPIFunction explicitIrvAPIFunction)
    {
        m_explicitIrvAPIFunctions.add(explicitIrvAPIFunction);
    }
}
