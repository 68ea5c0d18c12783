/*
 * Declares a tag that carries a runnable entity's name, a modified flag and its user code.
 */
package lorlara.tresos.rte2.contractphase.merge.tags;

public interface IRunnableEntityTag extends ITag
{
  public void setRunnableEntityName(String runnableEntityName);
  public String getRunnableEntityName();
  public void setModified(boolean modified);
  public boolean isModified();
  public void setUserCode(String userCode);
  public String getUserCode();
}
