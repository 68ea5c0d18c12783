/*
 * Builds the memory-section name for a C variable from its SwAddrMethod and its effective
 * alignment, falling back to the data type's memory section. The constructor reads the addr method
 * and the effective data-def properties once. toString combines them through
 * getSwAddrMethodAndAlignment, which returns null when there is neither an addr method nor an
 * alignment.
 */
package lorlara.tresos.rte2.model.memorysection;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.MemoryAllocationKeywordPolicyType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

public class MemorySection 
{
  private final ISwAddrMethod m_swAddrMethod;
  private final ISwDataDefProps m_effectiveDefProps;
  private final CVariable m_cVariable;
  
  public MemorySection(CVariable cVariable)
  {
    m_cVariable = cVariable;
    m_swAddrMethod = cVariable.getSwAddrMethod();
    m_effectiveDefProps = cVariable.getEffectiveSwDataDefProps();
  }
  
  /**
   * With an addr method, the result is its short name, with "_" plus the alignment added only
   * under the ADDRMETHODSHORTNAMEANDALIGNMENT policy; for example, "VAR" with alignment "32" gives
   * "VAR_32". Without an addr method, the result is the type qualifier plus "_" and the alignment,
   * or null if there is no alignment.
   */
  private String getSwAddrMethodAndAlignment()
  {
    
    ISwAddrMethod swAddrMethod = this.getSwAddrMethod();
    if (swAddrMethod != null)
    {
      String swAlignment = "";
      if (MemoryAllocationKeywordPolicyType.ADDRMETHODSHORTNAMEANDALIGNMENT.equals(swAddrMethod.getMemoryAllocationKeywordPolicy()))
      {
        swAlignment = this.getSwAlignment();
        if (swAlignment.isEmpty())
        {
          // When the properties give no alignment, the data type's postfix is used, so under this
          // policy a suffix is still added when the type supplies one.
          swAlignment = m_cVariable.getDataType().getAlignmentPostfix();
        }
      }
      return swAlignment.isEmpty() ? swAddrMethod.getShortName()
          : swAddrMethod.getShortName() + '_' + swAlignment;
    }
    else
    {
      String swAlignment = this.getSwAlignment();
      return !swAlignment.isEmpty() ? m_cVariable.getTypeQualifier() + "_" + swAlignment : null;
    }
  }

  public ISwAddrMethod getSwAddrMethod()
  {
    return m_swAddrMethod;
  }
  
  private String getSwAlignment()
  {
    // Missing properties and a missing alignment both become "", so callers test isEmpty and never
    // need a null check.
    return ((m_effectiveDefProps == null) || (m_effectiveDefProps.getSwAlignment() == null)) ? "" : m_effectiveDefProps.getSwAlignment();
  }
  
  @Override
  public String toString()
  {
    String swAddrMethodAndAlignment = this.getSwAddrMethodAndAlignment();
    // A null name sends the call to the data type's own memory section.
    return (swAddrMethodAndAlignment != null) ? swAddrMethodAndAlignment : m_cVariable.getDataTypeMemorySection();
  }

}
