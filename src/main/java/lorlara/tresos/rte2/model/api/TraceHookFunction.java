/*
 * Holds one named trace hook of an intermediate model. Along with the name it keeps the hook's
 * arguments, an enabled flag, and an optional component type or BSW scheduler name prefix. The
 * name and the parent model are fixed at construction and must be non-null; everything else is set
 * through setters.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

public class TraceHookFunction {
   private Arguments m_arguments;
   private IAtomicSwComponentType m_componentType;
   private BswSchedulerNamePrefix m_bswBsnp;
   /**
    * Stays false until setEnabled is called.
    */
   private boolean m_enabled;

   private final String m_name;

   private final IntermediateModel m_intermediateModel;

   public TraceHookFunction(final IntermediateModel parent, final String name) {
      Assert.assertNotNull("parent", parent);
      Assert.assertNotNull("name", name);

      m_intermediateModel = parent;
      m_name = name;
   }

   /**
    * Goes through getArguments, so a hook whose arguments were never set yields the names of an
    * empty Arguments list instead of failing on null.
    */
   public String getArgumentNames() {
      return getArguments().generateArgumentNames();
   }

   public void setArguments(final Arguments args) {
      m_arguments = args;
   }

   /**
    * Creates an empty Arguments on first access and keeps it, so repeated calls return the same
    * object until setArguments replaces it.
    */
   public Arguments getArguments() {
      if (m_arguments == null) m_arguments = new Arguments();
      return m_arguments;
   }

   public void setComponentType(final IAtomicSwComponentType componentType) {
      m_componentType = componentType;
   }

   public IAtomicSwComponentType getComponentType() {
      return m_componentType;
   }

   public void setEnabled(final boolean enabled) {
      m_enabled = enabled;
   }

   public boolean isEnabled() {
      return m_enabled;
   }

   public String getName() {
      return m_name;
   }

   /**
    * Creates a new external define named after the hook on every call.
    */
   public CExternalDefine getDefine() {
      return new CExternalDefine(m_name);
   }

   public IntermediateModel getIntermediateModel() {
      return m_intermediateModel;
   }

   public void setBswModuleBsnp(final BswSchedulerNamePrefix bswModuleType) {
      m_bswBsnp = bswModuleType;
   }

   public BswSchedulerNamePrefix getBswModuleBsnp() {
      return m_bswBsnp;
   }
}
