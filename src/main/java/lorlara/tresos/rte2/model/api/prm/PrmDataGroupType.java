/*
 * Describes the C structure type of a parameter data group. The constructor names it
 * "Rte_PrmGroup_<name>_Type" and records the effective SwDataDefProps of one parameter data
 * instance; getEffectiveSwDataDefProps returns them, and PrmDataGroupInstance forwards them. The
 * static calculateName derives a group name from a parameter instance's address method, component
 * type and sharing.
 */
package lorlara.tresos.rte2.model.api.prm;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.helpers.comparators.ParameterDataInstanceComparator;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

/**
 * Class implementing the type of a parameters data group
 * 
 *
 */
public class PrmDataGroupType extends StructureImplementationDataType {

    private ISwDataDefProps m_effectiveDataDefProps;

    /**
     * Creates a {@code PrmDataGroupType}
     * 
     * @param parent
     *            parent model element
     * @param name
     *            name of the data group
     * @param abstractParameterDataInstance
     *            reference for initializing the effective DataDefProperties
     */
    public PrmDataGroupType(IntermediateModel parent, String name, AbstractParameterDataInstance abstractParameterDataInstance) {
        // The type name is built before the assertions below run, and the nested
        // StructureImplementationDataType is given a ParameterDataInstanceComparator; parent is
        // only checked here and not stored.
        super("Rte_PrmGroup_" + name + "_Type" , new StructureImplementationDataType(null, new ParameterDataInstanceComparator()), true);
        Assert.assertNotNull("parent", parent);
        Assert.assertNotNull("name", name);
        // abstractParameterDataInstance is not asserted and is dereferenced here, so callers must
        // pass a non-null instance.
        m_effectiveDataDefProps = abstractParameterDataInstance.getEffectiveSwDataDefProps();

    }

    /**
     * Example: address method short name "CALIB", component type "Ctrl" and a non-shared instance
     * give "CALIB_Ctrl_PerInstanceParams"; with no data def props or no address method and a
     * shared instance the result is just "Ctrl". The result carries no Rte_PrmGroup_ prefix.
     */
    public static String calculateName(AbstractParameterDataInstance paramInstance) {
        String prmGroupPrefix = "";
        ISwDataDefProps effectiveSwDataDefProps = paramInstance.getEffectiveSwDataDefProps();
        if ((effectiveSwDataDefProps != null) && (effectiveSwDataDefProps.getSwAddrMethod() != null)) {
            prmGroupPrefix = effectiveSwDataDefProps.getSwAddrMethod().getShortName() + "_";
        }
        AbstractSoftwareComponentInstance<?> swci = paramInstance.getSoftwareComponentInstance();
        String groupTypeName = prmGroupPrefix + swci.getComponentTypeName();
        if (!paramInstance.isShared()) {
            groupTypeName += "_" + "PerInstanceParams";
        }

        return groupTypeName;
    }

    public ISwDataDefProps getEffectiveSwDataDefProps() {
        return m_effectiveDataDefProps;
    }
}
