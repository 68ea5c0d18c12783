/*
 * Builds a structure data type whose three elements, in the order currentMode, previousMode and
 * nextMode, all use the mode group's primitive mode type. Variables of this type are created as
 * EnhancedModeVariable, whose getters look the elements up by these same names.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

/**
 * Data type for enhanced mode variables. Internally combines three
 * {@link PrimitiveImplementationDataType} (for the
 * previous/current/next mode)
 */
public class EnhancedModeVariableType extends StructureImplementationDataType {

   public EnhancedModeVariableType(AbstractPModeDeclarationGroupInstance pmdgi, String name) {
      super(name);
      Assert.assertNotNull("pmdgi", pmdgi);
      PrimitiveImplementationDataType modeType = pmdgi.getDatatype();
      // These element names must stay in step with the strings that EnhancedModeVariable passes to
      // getElement. Renaming one here without the other leaves that getter asking for an element
      // the structure does not have.
      addElement("currentMode", modeType);
      addElement("previousMode", modeType);
      addElement("nextMode", modeType);
   }

   @Override
   public EnhancedModeVariable createCVariable(CharSequence name,
         EnumSet<CVariable.Options> options, CScope scope) {
      // No initial value is passed in, and the options and scope are handed through unchanged.
      return new EnhancedModeVariable(this, name, null, options, scope);
   }

}
