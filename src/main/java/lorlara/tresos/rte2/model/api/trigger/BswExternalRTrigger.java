/*
 * Requiring trigger on a BSW port for an external trigger. It passes the port and declaration to
 * its parent and keeps the declaration's path from DataModelAccess.getASPath for getTriggerRef.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

public class BswExternalRTrigger extends AbstractExternalRTrigger
{

    private final String m_triggerRef;
    
    
	public BswExternalRTrigger(final BswRPortInstance port, final ITrigger trigger)
	{
		super(port, trigger);
		
		m_triggerRef = DataModelAccess.getASPath(trigger);

	}
	
	@Override
	public BswRPortInstance getPortInstance()
	{
		return (BswRPortInstance) super.getPortInstance();
	}
	
	public String getTriggerRef()
	{
		return m_triggerRef;
	}
}
