/*
 * Models the generated CData accessor for one local calibration parameter of a software component
 * instance; the constructor links the parameter back to it. Whether the function is internal
 * drives the rest. Internal functions get an entry in the component data structure, initialised
 * with the address of the function, and calls are mapped through that function pointer.
 * Non-internal ones either call the target function or, when elided, return the parameter's buffer
 * variable directly. allocateSectionEntry must run before allocateSectionEntryInit, because the
 * latter looks up the entry that the former stored in m_cdsEntry.
 */
package lorlara.tresos.rte2.model.api.cdata;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.LocalParameterDataInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class CDataAPIFunction extends AbstractExplicitAPIFunction
{

  @XmlElement(name = "parameterDataInstanceRef")
  @XmlIDREF
  private final LocalParameterDataInstance m_prmDataInstance;

  /**
   * A null parameter instance is rejected by assertion, and the parameter gets a back-reference so
   * it can reach its API function.
   */
  public CDataAPIFunction(AtomicSoftwareComponentInstance swci, String name, LocalParameterDataInstance prmDataInstance)
  {
    super(swci, name);
    Assert.assertNotNull("prmDataInstance", prmDataInstance);
    m_prmDataInstance = prmDataInstance;
    m_prmDataInstance.setCDataAPIFunction(this);
  }

  public boolean isShared()
  {
    return getPrmDataInstance().isShared();
  }

  public LocalParameterDataInstance getPrmDataInstance()
  {
    return m_prmDataInstance;
  }

  @Override
  public void allocateOsObjects()
  {
  }

  @Override
  public String getAPIName()
  {
    return "CData";
  }

  @Override
  public boolean isInternal()
  {
    // A shared parameter never counts as internal, even when the base class says it is, so it gets
    // no section entry and uses the component-type name.
    return super.isInternal() && !isShared();
  }

  @Override
  public Arguments getInternalArguments()
  {
    Arguments arguments = new Arguments();
    return arguments;
  }

  @Override
  protected boolean isElided()
  {
    // Elision needs active function elision, a source-code (not object-code) build and a
    // non-internal function; for example, a shared parameter in a source build with elision on is
    // elided.
    if (isFunctionElisionActive() && !isObjectCode() && !isInternal())
    {
      return true;
    }
    return false;
  }

  @Override
  protected String getInternalFunctionName()
  {
    // Example with the API name "CData" and parameter "P1": an internal function yields
    // Rte_CData_<swciName>_P1, otherwise Rte_CData_<componentTypeName>_P1.
    if (isInternal())
    {
      return "Rte_" + getAPIName() + "_" + getSwciName() + "_" + getPrmDataInstance().getName();
    }
    else
    {
      return "Rte_" + getAPIName() + "_" + getComponentTypeName() + "_" + getPrmDataInstance().getName();
    }
  }

  @Override
  protected String getTraceHookPrefix()
  {
    return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getPrmDataInstance().getName();
  }

  @Override
  protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType)
  {
    return getPrmDataInstance().getReturnType(isPtr2ArrayType);
  }

  @Override
  protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction)
  {
    // A pointer-to-array mapping is only built when multiple instantiation is supported and the
    // parameter type is an array; otherwise null is returned and no such mapping is produced.
    if (usePtr2ArrayType && (!isSupportsMultipleInstantiation() || !getPrmDataInstance().getImplementationDataType().isArrayType()))
    {
      return null;
    }
    // elided implementation has higher priority, so if no elision possible use normal instance handle
    if (isInternal())
    {
      // Looks up the entry named by getSectionEntryName in the instance handle for these macro
      // arguments, treats it as a function pointer and calls it; the entry only exists once
      // allocateSectionEntry has run for an internal function.
      ICValue mapping = ((CFunctionPointer) getInstanceHandle(macroArguments).getElement(getSectionEntryName())).call();
      if (usePtr2ArrayType && m_prmDataInstance.getImplementationDataType().isArrayType())
      {
        // The call yields an address, which is recast to a pointer to the parameter's array type
        // so callers see the whole array rather than its element type.
        mapping = ((ICAddress) mapping).castTo(new PointerImplementationDataType(m_prmDataInstance.getImplementationDataType(), true));
      }
      return mapping;
    }
    else
    {
      return targetFunction.call();
    }
  }

  private ICValue getCommonAPIImplementation(boolean usePtr2ArrayType)
  {
    return getPrmDataInstance().getActualParameterBufferVariable(usePtr2ArrayType, true);
  }

  @Override
  protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments)
  {
    // The buffer variable is used only when the function is elided and, for the pointer-to-array
    // form, only when the parameter is an array; otherwise null.
    if (isElided() && (!usePtr2ArrayType || getPrmDataInstance().getImplementationDataType().isArrayType()))
    {
      return getCommonAPIImplementation(usePtr2ArrayType);
    }
    return null;
  }

  @Override
  public void allocateSectionEntry()
  {
    if (isInternal())
    {
      ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
      Assert.assertNotNull("cds", cds);
      // The entry is kept in the inherited m_cdsEntry so allocateSectionEntryInit can find its
      // per-instance variable by name.
      m_cdsEntry = cds.addCalprmSectionEntry(this, getSectionEntryName());
    }
  }

  @Override
  public void allocateSectionEntryInit()
  {
    if (isInternal())
    {
      ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
      // The instance variable is found by the entry's name and initialised with the address of a
      // function pointer typed after the internal prototype.
      CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
      cdsInstanceEntry.setInitValue(new CFunctionPointer(getInternalFunctionPrototype().getPointerDataType()).getAddress(true));
    }
  }

  /**
   * For example, "CData_P1". Both section entry allocation and the lookup in getMapping use this
   * name, so the two must stay identical.
   */
  private String getSectionEntryName()
  {
    return getAPIName() + "_" + getPrmDataInstance().getName();
  }

  @Override
  protected void generateCFunctionImplementation()
  {
    // The generated body returns the parameter buffer variable, the same value as the elided
    // mapping without the pointer-to-array form.
    function.setReturn(getCommonAPIImplementation(false));
  }

  @Override
  public int getDetServiceId()
  {
    return 0x1f;
  }

}
