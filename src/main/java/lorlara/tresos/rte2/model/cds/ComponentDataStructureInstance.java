/*
 * Defines the constant global C variable that instantiates a ComponentDataStructure for one
 * component instance. Its name is "Rte_Instance_" plus the instance name when the component
 * supports multiple instantiation, and plus the component type name otherwise. For an empty
 * structure, the _dummy member that getInstance adds beforehand gets a zero initializer commented
 * as a dummy entry.
 */
package lorlara.tresos.rte2.model.cds;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;

public class ComponentDataStructureInstance extends CStructure {

    public ComponentDataStructureInstance (AtomicSoftwareComponentInstance swci, ComponentDataStructure cds) {
        super(cds,"Rte_Instance_" + (swci.isSupportsMultipleInstantiation() ? swci.getName() : swci.getComponentTypeName()), null, 
              EnumSet.of(CVariable.Options.CONST), CScope.GLOBAL);
        /* Initialize the dummy element of an empty cds with a dummy description */
        if (cds.isEmpty()) {
            CPrimitiveVariable dummy = ((CPrimitiveVariable)this.getElement("_dummy")); 
            CPrimitiveValue zeroValue = dummy.getDataType().getZeroInitializationValue();
            zeroValue.setComment("/* dummy entry */\n");
            this.getElement("_dummy").setInitValue(zeroValue);
        }    
    }
    
    /**
     * Looks up the member named after a port; the cast assumes that this member is a port data
     * structure.
     */
    public CStructure getPortDataStructure(String name) {
        return (CStructure) getElement (name);
    }
    
}
