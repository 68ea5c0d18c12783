/*
 * Holds one runnable entity tag's name, modified flag and user code; a new tag starts with a null
 * name, the flag false and empty code.
 */
package lorlara.tresos.rte2.contractphase.merge.tags;

public class RunnableEntityTag implements IRunnableEntityTag
{
  private String m_runnableEntityName = null;
  private boolean m_modified = false;
  private StringBuilder m_userCode = new StringBuilder();
  
  @Override
  public void setRunnableEntityName(String runnableEntityName)
  {
    m_runnableEntityName = runnableEntityName;
  }

  @Override
  public String getRunnableEntityName()
  {
    return m_runnableEntityName;
  }

  @Override
  public boolean isModified()
  {
    return m_modified;
  }

  @Override
  public void setModified(boolean modified)
  {
    m_modified = modified;
  }

  @Override
  public String getUserCode()
  {
    return m_userCode.toString();
  }

  @Override
  public void setUserCode(String userCode)
  {
    // Empties the buffer first, so each call replaces the stored code rather than adding to it.
    m_userCode.delete(0, m_userCode.length());
    m_userCode.append(userCode);
  }

}
