package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeBuffer;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

/**
 * Buffer for enhanced mode variables. Composites a structure variable
 * containing three {@link CPrimitiveVariable} buffers (current, previous and
 * next mode).
 */
public class EnhancedModeBuffer extends ModeBuffer {

   /**
    * Initial values come from getEnhancedInitValues(true) of the group's internal define set.
    */
   public EnhancedModeBuffer(AbstractPModeDeclarationGroupInstance pmdgi, ShortenedName name) {
      super(pmdgi.getEnhancedModeVariableType(), pmdgi, name, pmdgi.getInternalModeDeclarationDefineSet().getEnhancedInitValues(true));
   }

   @Override
   public EnhancedModeVariable getVariable() {
      // The cast relies on the buffer type being EnhancedModeVariableType, whose createCVariable
      // returns an EnhancedModeVariable.
      return (EnhancedModeVariable) super.getVariable();
   }

   @Override
   public CPrimitiveVariable getCurrentMode() {
      // For enhanced buffers, the current mode is the currentMode element of the struct, not the
      // whole variable.
      return getVariable().getCurrentMode();
   }
}
