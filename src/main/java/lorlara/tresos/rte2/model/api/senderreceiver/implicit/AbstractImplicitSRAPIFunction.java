/*
 * Holds the variable data instance and optional data handle buffer shared by implicit
 * sender-receiver API functions, and builds component data structure entries that point at that
 * buffer. allocateSectionEntry adds a data-handle entry to the component data structure and keeps
 * it in m_cdsEntry. allocateSectionEntryInit later finds that entry by name in the structure's
 * instance and sets its initial value, so it must run after allocateSectionEntry, and both only
 * act once setDataHandleBuffer has been called. During generation, getDataHandleVariableInstance
 * resolves the handle through that entry. Coherency groups are recorded per runnable.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractImplicitSRAPIFunction extends
      AbstractImplicitAPIFunction
{

   @XmlElement(name = "variableDataInstanceRef")
   @XmlIDREF
   private final AbstractVariableDataInstance<? extends AbstractPortInstance> m_variableDataInstance;

   /**
    * Groups keyed by runnable; the linked map and sets keep insertion order, so iteration follows
    * the order in which groups were added.
    */
   private Map<RunnableInstance,Set<CoherencyGroup>> m_coherencyGroups = new LinkedHashMap<>();

   public AbstractImplicitSRAPIFunction(
         AtomicSoftwareComponentInstance swci, String name,
         AbstractVariableDataInstance<? extends AbstractPortInstance> vdi)
   {
      super(swci, name);
      // Every getter and section method dereferences this final field, so a null instance is
      // rejected here at construction.
      Assert.assertNotNull("variableDataInstance", vdi);
      m_variableDataInstance = vdi;
   }

   /**
    * Stays null until setDataHandleBuffer is called; while it is null, neither section entry
    * method does anything.
    */
   private DataHandleVariable m_dataHandleBuffer = null;

   public void setDataHandleBuffer(DataHandleVariable dataHandleBuffer)
   {
      m_dataHandleBuffer = dataHandleBuffer;
      // Registers this API with the buffer, so the buffer holds every implicit API that shares it;
      // a null argument throws a NullPointerException here.
      dataHandleBuffer.addImplicitSRAPI(this);
   }

   public DataHandleVariable getDataHandleBuffer()
   {
      return m_dataHandleBuffer;
   }

   public AbstractVariableDataInstance<? extends AbstractPortInstance> getVariableDataInstance()
   {
      return m_variableDataInstance;
   }
   
   protected AbstractPortInstance getPortInstance() {
	   return getVariableDataInstance().getPortInstance();
   }

   @Override
   public void allocateSectionEntry()
   {
      // An entry is made only when a buffer exists and isCdsEntryRequired() agrees; the result is
      // stored in the inherited m_cdsEntry for allocateSectionEntryInit.
      if (m_dataHandleBuffer != null && isCdsEntryRequired())
      {
         ComponentDataStructure cds = getAtomicSoftwareComponentInstance()
               .getComponentDataStructure();
         Assert.assertNotNull("cds", cds);
         m_cdsEntry = cds.addDataHandlesSectionEntry(getSectionEntryName(),
               m_dataHandleBuffer);
      }
   }
   
   protected String getSectionEntryName() {
	   // Runnable, port and data names joined by underscores, e.g. "Run1", "PortA" and "Speed"
	   // give "Run1_PortA_Speed"; getDataHandleVariableInstance looks the entry up under the same
	   // name.
	   return getRunnableName() + "_" + getPortInstance().getName() + "_" + getVariableDataInstance().getName();
   }

   @Override
   public void allocateSectionEntryInit()
   {
      // Same guard as allocateSectionEntry, so m_cdsEntry is set here provided
      // allocateSectionEntry ran first.
      if (m_dataHandleBuffer != null && isCdsEntryRequired())
      {
         ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
         CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
         // With RIPS managing the buffer, the init value is a RIPS buffer-reference call, the IW
         // form for a provide-side instance and the IR form otherwise, both typed as a pointer to
         // the buffer's data type.
         if ( m_variableDataInstance.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() )
         {
            cdsInstanceEntry.setInitValue(
                  m_variableDataInstance instanceof PVariableDataInstance ?
                     RIPSApi.callRteRipsIWBufferRef(m_variableDataInstance, getRunnableName(),
                           new PointerImplementationDataType(m_dataHandleBuffer.getDataType(), false)) :
                     RIPSApi.callRteRipsIRBufferRef(m_variableDataInstance, getRunnableName(),
                           new PointerImplementationDataType(m_dataHandleBuffer.getDataType(), false)));
         }
         else
         {
            // Otherwise the entry points straight at the buffer's own address.
            cdsInstanceEntry.setInitValue(m_dataHandleBuffer.getAddress(true));
         }
      }
   }
   
   /**
    * Returns the data handle referenced by the section entry of the instance handle, or the
    * data handle buffer if there is no such entry.
    * 
    * @return the data handle of this function in this runnable
    */
   protected DataHandleVariable getDataHandleVariableInstance(Arguments arguments){
	   // When the instance handle has the per-runnable entry, it is a pointer whose target is the
	   // data handle; otherwise the buffer itself is returned, which is null if none was set.
	   CVariable sectionEntryElement = getInstanceHandle(arguments).getElement(getSectionEntryName());
	   if (sectionEntryElement != null) {
		   CPointer sectionEntryPointer = (CPointer) sectionEntryElement;
		   return (DataHandleVariable)sectionEntryPointer.followRef();
	   } else {
		   return m_dataHandleBuffer;
	   }
		   
   }


   /**
    * Get the name of the Data Element/Variable data assigned to this API
    * Function.
    * 
    * @return String
    */
   public String getVariableDataOperationName()
   {
      return getVariableDataInstance().getName();
   }

   /**
    * Add Coherency Group
    * 
    * @param coherencyGroup
    * @param ri
    */
   public void addCoherencyGroup(CoherencyGroup coherencyGroup, RunnableInstance ri)
   {
      // computeIfAbsent creates the runnable's set on first use; adding the same group twice for
      // one runnable keeps a single copy.
      m_coherencyGroups.computeIfAbsent(ri, newSet -> new LinkedHashSet<CoherencyGroup>()).add(coherencyGroup);
   }

   /**
    * @return Collection of applicable coherency groups
    */
   public Set<CoherencyGroup> getCoherencyGroups()
   {
	  // Merges the sets of all runnables into a fresh set, so a group recorded for several
	  // runnables appears once, in first-seen order, and changing the result leaves the stored map
	  // untouched.
	  Set<CoherencyGroup> ret = new LinkedHashSet<>();
      m_coherencyGroups.values().forEach(cgs -> ret.addAll(cgs));
      return ret;
   }

   /**
    * @param ri 
    * @return Collection of applicable coherency groups for runnable ri
    */
   public Set<CoherencyGroup> getCoherencyGroups(RunnableInstance ri)
   {
      // Returns the stored set itself, or null when no group was ever added for ri.
      return m_coherencyGroups.get(ri);
   }

   /**
    * @return true if data type of variable data instance is primitive, RIPS supports IRead/IWrite
    *         for the variable data instance and the data handle has no status.
    */
   protected boolean isRipsIReadIWriteApiRequired(DataHandleVariable dhv)
   {
      // The && chain stops at the first false, so the RIPS container is consulted only for
      // primitive data types.
      return getVariableDataInstance().getImplementationDataType() instanceof PrimitiveImplementationDataType &&
            getVariableDataInstance().getRipsContainer().isSupportsIReadIWrite() &&
            dhv.getStatus() == null;
   }

   public DataHandleType.DataHandleTypeSpecs getDataHandleTypeReq() {
	   // Returns null here; subclasses can override it to request a data handle type.
	   return null;
   }
}
