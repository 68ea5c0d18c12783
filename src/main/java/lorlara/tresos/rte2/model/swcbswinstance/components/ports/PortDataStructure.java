/*
 * Models a component-specific C structure type named from the component type name and a tag. Its
 * members are function pointers for explicit port API functions. It also tracks the C structure
 * instances declared with this type.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.helpers.comparators.CVariableNameComparator;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortDataStructure extends
        StructureImplementationDataType
{

    /**
     * Kept free of duplicates by addInstance, which relies on CStructure equality. getInstances
     * sorts this list in place on every call and hands out the live list, so callers see and can
     * change the stored order.
     */
    private final List<CStructure> instances;
    public void addInstance(CStructure instance)
    {
        if (!this.instances.contains(instance))
        {
            this.instances.add(instance);
        }
    }
    public List<CStructure> getInstances()
    {
        Collections.sort(this.instances);
       return this.instances;
    }
    private final String m_pdsInterfaceInfix;

    public PortDataStructure(ComponentDataStructure cds, String tag)
    {
        // Component specific datatypes contain the component type name
        super(String.format("Rte_PDS_%s_%s",cds.getComponentTypeName(),tag), new StructureImplementationDataType("", new CVariableNameComparator()), true);
        this.instances = new ArrayList<>();
        Assert.assertNotEmpty("name", tag);
        Assert.assertNotNull("cds", cds);
        this.m_pdsInterfaceInfix = tag;
    }
    public String getInterfaceInfix()
    {
        return this.m_pdsInterfaceInfix;
    }
    public CVariable addFunction(AbstractExplicitPortAPIFunction apiFunction)
    {
        // The member name joins the API name and the variable or operation name with an
        // underscore. For example, API Rte_Write_P1 and element Speed give Rte_Write_P1_Speed. The
        // member type is a pointer to the API's internal function prototype.
        String name = apiFunction.getAPIName() + "_" + apiFunction.getVariableOperationName();
        return addElement(name, apiFunction.getInternalFunctionPrototype().getPointerDataType());
    }
}
