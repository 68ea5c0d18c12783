package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ImplicitInterRunnableVariable extends AbstractInterRunnableVariable
{
    public ImplicitInterRunnableVariable(AtomicSoftwareComponentInstance parent,
                                         IVariableDataPrototype irvVariable) throws OperationStatusException
    {
        super(parent, irvVariable);
    }

    /**
     * The Implicit Inter Runnable Variable Data Access API functions
     */
    private Set<AbstractImplicitIrvAPIFunction> m_implicitIrvAPIFunctions = new LinkedHashSet<AbstractImplicitIrvAPIFunction>();

    /**
     * @return the Implicit Inter Runnable Variable Data Access API functions, but non-manipulatable.
     */
    public Set<AbstractImplicitIrvAPIFunction> getImplicitIrvAPIFunctions()
    {
        // Read-only view; additions go through addImplicitIrvAPIFunction only.
        return Collections.unmodifiableSet(m_implicitIrvAPIFunctions);
    }

    /**
     * Add an Implicit Inter Runnable Variable Data Access API to the
     * <code>ImplicitInterRunnableVariable</code>.
     *
     * @param implicitIrvAPIFunction an Implicit Inter Runnable Variable Data Access API
     */
    void addImplicitIrvAPIFunction(AbstractImplicitIrvAPIFunction implicitIrvAPIFunction)
    {
        m_implicitIrvAPIFunctions.add(implicitIrvAPIFunction);
    }
}
