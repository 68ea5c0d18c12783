/*
 * Builds the C structure type named "Rte_CDS_" plus a component type's short name, which collects
 * the per-component handles and API pointers. Callers first register members through the
 * add…SectionEntry methods. Each of these creates a typedef-scope CVariable, mostly a pointer, and
 * stores it in one of nine insertion-ordered section sets. getInstance then copies the sets into
 * the structure's element list in a fixed section order, marks the first member of each section
 * with a C comment, and wraps the type in a ComponentDataStructureInstance. Entries must therefore
 * be registered before getInstance is called.
 */
package lorlara.tresos.rte2.model.cds;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractExplicitExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractExplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.model.api.trigger.RteIrTriggerAPIFunction;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComponentDataStructure extends StructureImplementationDataType {

    /**
     * The struct type name comes from the component type's short name; for example, a component
     * type Foo gives Rte_CDS_Foo.
     */
    public ComponentDataStructure(IAtomicSwComponentType swComponentType){
        super("Rte_CDS_" + swComponentType.getShortName());
        this.m_swComponentType = swComponentType;
    }
    
    private final IAtomicSwComponentType m_swComponentType;
    /**
     * Port data structures keyed by name in insertion order; addOrGetPortDataStructure fills this
     * map.
     */
    private Map<String,PortDataStructure> m_portDataStructures = new LinkedHashMap<>();
    
    /**
     * The section sets are LinkedHashSets, so an element equal to one already present is dropped,
     * and the rest keep their registration order until addElements sorts them.
     */
    private final Set<CVariable> m_pimHandlesSectionElements = new LinkedHashSet<>();   
    private final Set<CVariable> m_dataHandlesSectionElements = new LinkedHashSet<>();
    
    private final Set<CVariable> m_irvHandlesSectionElements = new LinkedHashSet<>();    
    private final Set<CVariable> m_irvAPISectionElements = new LinkedHashSet<>();
    private final Set<CVariable> m_portAPISectionElements = new LinkedHashSet<>();
    private final Set<CVariable> m_eaAPISectionElements = new LinkedHashSet<>();
    private final Set<CVariable> m_calprmSectionElements = new LinkedHashSet<>();
    private final Set<CVariable> m_irTriggerSectionElements = new LinkedHashSet<>();
    private final Set<CVariable> m_dirtyFlagSectionElements= new LinkedHashSet<>();
    private final CVariable m_vendorSpecificSection = null;

    /**
     * The call order here fixes the member order of the generated struct, with data handles first
     * and dirty flags last. Only the port API section gets an explicit comparator; the other
     * sections are sorted by natural ordering. If nothing was registered, a single uint8 member
     * "_dummy" is added so that the struct has at least one member, and
     * ComponentDataStructureInstance later gives it a zero initializer.
     */
    private void addElements() {      
        addElements(m_dataHandlesSectionElements, "/* Data Handles section */\n", null);
        addElements(m_pimHandlesSectionElements, "/* PIM handles section */\n", null);
        addElements(m_irvHandlesSectionElements, "/* Inter runnable variable section */\n", null);
        addElements(m_calprmSectionElements, "/* Calibration parameters handles section */\n", null);
        addElements(m_eaAPISectionElements, "/* Exclusive areas handles section */\n", null);
        addElements(m_portAPISectionElements, "/* Port API section */\n", getPortDataStructureComparator());
        addElements(m_irvAPISectionElements, "/* Inter Runnable Variable API Section */\n", null);
        addElements(m_irTriggerSectionElements, "/* Inter Runnable Trigger API Section */\n", null);
        addElements(m_dirtyFlagSectionElements, "/* Dirty Flags Section */\n", null);
        if (isEmpty()) {
            addElement("_dummy",ImplementationDataTypes.getInstance().getUint8());
        }
    }
            
    /**
     * Flushes all registered section entries into the struct first, because the instance
     * constructor reads isEmpty and looks up the _dummy member that addElements adds for an empty
     * structure.
     */
    public ComponentDataStructureInstance getInstance(AtomicSoftwareComponentInstance swci) {
        addElements();
        return new ComponentDataStructureInstance(swci, this);
    }
   
    public String getComponentTypeName() {
        // The short name of the component type given to the constructor, the same one used in the
        // struct type name.
        return m_swComponentType.getShortName();
    }
    
    public Map<String,PortDataStructure> getPortDataStructures() {
        return m_portDataStructures;
    }
    
    /**
     * Creates the port data structure for name on the first request and returns that same object
     * on later calls, so every caller using one name shares one structure. A null name fails the
     * assertion.
     */
    public PortDataStructure addOrGetPortDataStructure(String name) {
        Assert.assertNotNull("name", name);
        PortDataStructure result = m_portDataStructures.computeIfAbsent(name, ctor -> new PortDataStructure(this, name));
        return result;
    }
    
    //Adding members elements.
    public CVariable addPimHandlesSectionEntry(AbstractPerInstanceMemory perInstanceMemory) {
        // Adds a pointer to the PIM's implementation data type, named by the PIM's CDS type name
        // rather than by a caller-supplied name.
        Assert.assertNotNull("perInstanceMemory", perInstanceMemory);
        CVariable element = new PointerImplementationDataType(perInstanceMemory.getImplementationDataType(), false)
                                .createCVariable(perInstanceMemory.getCdsTypeName(), null, CScope.TYPEDEF);
        m_pimHandlesSectionElements.add(element);
        return element;
    }

    public CVariable addDataHandlesSectionEntry(String name, DataHandleVariable dataHandleVariable) {
        Assert.assertNotNull("name", name);
        Assert.assertNotNull("dataHandleVariable", dataHandleVariable);
        // The member is a pointer to the data handle variable's data type.
        CVariable element = new PointerImplementationDataType(dataHandleVariable.getDataType(), false)
                                .createCVariable(name, null, CScope.TYPEDEF);
        m_dataHandlesSectionElements.add(element);
        return element;
    }
    
    /**
     * Dirty flag members are pointers to the platform boolean type; unlike most of the other add
     * methods, this one does not assert that name is non-null.
     */
    public CVariable addDirtyFlagSectionEntry(String name) {
        CVariable element = new PointerImplementationDataType(ImplementationDataTypes.getInstance().getBoolean(), false)
                                .createCVariable(name, null, CScope.TYPEDEF);
        m_dirtyFlagSectionElements.add(element);
        return element;
    }
    
    public CVariable addIrvHandlesSectionEntry(String name,  CVariable irvHandleVariable) {
        Assert.assertNotNull("name", name);
        Assert.assertNotNull("irvHandleVariable", irvHandleVariable);
        // The member points to the IRV handle variable's data type, not to the handle variable
        // itself.
        CVariable element = new PointerImplementationDataType(irvHandleVariable.getDataType(), false)
                                .createCVariable(name, null, CScope.TYPEDEF);
        m_irvHandlesSectionElements.add(element);
        return element;        
    }
      
    public CVariable addIrvAPISectionEntry(AbstractExplicitIrvAPIFunction apiFunction, String name) {
        Assert.assertNotNull("apiFunction", apiFunction);
        // Besides a non-null function and a non-empty name, the function must carry an inter
        // runnable variable.
        Assert.assertNotNull("apiFunction.getInterRunnableVariable()", apiFunction.getInterRunnableVariable());
        Assert.assertNotEmpty("name", name);
        // The member takes the pointer type of the API function's internal prototype, which gives
        // the struct a function pointer slot.
        CVariable element = apiFunction.getInternalFunctionPrototype().getPointerDataType()
                                .createCVariable(name, null, CScope.TYPEDEF);
        m_irvAPISectionElements.add(element);
        return element;
    }
    
    public CVariable addPortAPISectionEntry(AbstractPortInstance portInstance, PortDataStructure portDataStructure) {
        Assert.assertNotNull("portInstance", portInstance);
        Assert.assertNotNull("portInstance.getName()", portInstance.getName());
        // Unlike the other sections, the member is typed by the port data structure itself rather
        // than by a pointer, and it is CONST.
        CVariable element = portDataStructure.createCVariable(portInstance.getName(), EnumSet.of(CVariable.Options.CONST), CScope.TYPEDEF);
       
        // The port data structure records the member as one of its instances only when the set did
        // not already hold an equal element, so a repeated registration is recorded once. The cast
        // relies on createCVariable of a port data structure returning a CStructure.
        if (m_portAPISectionElements.add(element)) {
            portDataStructure.addInstance((CStructure) element);
        }
        return element;
    }
        
    public CVariable addEaAPISectionEntry(String name, AbstractExplicitExclusiveAreaAPIFunction apiFunction) {
        Assert.assertNotNull("name", name);
        Assert.assertNotNull("apiFunction", apiFunction);
        // Exclusive area entries are function pointer slots built from the API function's internal
        // prototype.
        CVariable element = apiFunction.getInternalFunctionPrototype().getPointerDataType()
                                .createCVariable(name, null, CScope.TYPEDEF);
        m_eaAPISectionElements.add(element);
        return element;
    }
          
    public CVariable addCalprmSectionEntry(CDataAPIFunction apiFunction, String name) {
        Assert.assertNotNull("apiFunction", apiFunction);
        Assert.assertNotEmpty("name", name);
        // Calibration parameter entries use the pointer type of the data API function's internal
        // prototype and need a non-empty name.
        CVariable element = apiFunction.getInternalFunctionPrototype().getPointerDataType()
                                .createCVariable(name, null, CScope.TYPEDEF);
        m_calprmSectionElements.add(element);
        return element;
    }
    
    public CVariable addIrTriggerAPISectionEntry(String name, RteIrTriggerAPIFunction apiFunction) {
        // Same function pointer pattern as the other API sections, but without null assertions on
        // either argument.
        CVariable element = apiFunction.getInternalFunctionPrototype().getPointerDataType()
                                .createCVariable(name, null, CScope.TYPEDEF);
        m_irTriggerSectionElements.add(element);
        return element;
    }
       
    /**
     * True only when every section set and the port data structure map are empty. getInstance uses
     * this result to decide whether to add the _dummy member, and the instance constructor uses it
     * to decide whether to initialize that member.
     */
    public boolean isEmpty() {
        return m_calprmSectionElements.isEmpty() 
            && m_dataHandlesSectionElements.isEmpty()
            && m_eaAPISectionElements.isEmpty()
            && m_irvAPISectionElements.isEmpty()
            && m_irvHandlesSectionElements.isEmpty()
            && m_pimHandlesSectionElements.isEmpty()
            && m_portAPISectionElements.isEmpty()
            && m_portDataStructures.isEmpty()
            && m_irTriggerSectionElements.isEmpty()
            && m_dirtyFlagSectionElements.isEmpty();
    }
        
    private Comparator<CVariable> getPortDataStructureComparator() {
        // Orders port API members by the name of their data type, then by member name, so the
        // members of one port structure type end up together, sorted by port name.
        Comparator<CVariable> pdsComparator = new Comparator<CVariable>() {
            @Override
            public int compare(CVariable o1, CVariable o2) {
                if (o2 == null) { 
                    return -1; // Object o1 is less than the Object o2 
                }
                int nameCompare = o1.getDataType().getName().compareTo(o2.getDataType().getName());
                return (nameCompare == 0) ? o1.getName().compareTo(o2.getName()) : nameCompare; 
            }
        };
        return pdsComparator;       
    }
    
    /**
     * Sorts a copy of the set and appends its elements to the struct; a null comparator makes
     * Collections.sort use the elements' natural ordering. Only the first element of the sorted
     * list carries the section comment, so an empty section emits neither members nor a comment.
     */
    private void addElements(Set<CVariable> elements, String comment, Comparator<CVariable> comparator) {
        List<CVariable> sorted = new ArrayList<>(elements);
        Collections.sort(sorted, comparator);
        boolean isFirst = true;
        for ( CVariable element : sorted ) {
            if ( isFirst ) {
                element.setComment(comment);
                isFirst = false;
            }
            addElement(element);
        }    
    }

}
