/*
 * Common base for providing and requiring triggers, holding the name and the owning instance given
 * at construction. By default, signal mapping does nothing and the signal lookup is empty; the
 * qualified name and connectivity are left to subclasses.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataMappingsAllocator;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public abstract class AbstractTriggerInstance extends AbstractUUID
{
    @XmlElement(name = "name")
    private final String m_name;

    private final AbstractSwcBswInstance m_swcBswInstance;
    
    protected AbstractTriggerInstance(final String name, final AbstractSwcBswInstance swcBswInstance)
    {
        this.m_name = name;
        m_swcBswInstance = swcBswInstance;
    }
    
    @Override
    public String getName()
    {
        return m_name;
    }

    
    public abstract String getQualifiedName();

    
    /**
     * Does nothing unless a subclass overrides it.
     */
    public void mapSignal(final SignalContainer container)
    {

    }

    /**
     * Returns an immutable empty list unless overridden.
     */
    public List<SignalContainer> getComAndLdComSignals(final DataMappingsAllocator dma, 
            final ISystemSignal signal)
    {
        return Collections.emptyList();
    }
    
    public AbstractSwcBswInstance getSwcBswInstance()
    {
        return m_swcBswInstance;
    }
    
    public abstract boolean isConnected();
}
