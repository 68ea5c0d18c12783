package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

/**
 * {@link CVariable} for enhanced mode variables.
 *
 */
public class EnhancedModeVariable extends CStructure {

   /**
    * Constructor
    *
    * @param dataType The complex implementation data type this C complex value
    *           belongs to.
    * @param name The name of this variable (may be fully qualified C namespace).
    * @param initialValue The initial value of this variable.
    * @param options Options specifying some properties of this C complex value.
    * @param scope The scope initially containing this complex value.
    */
   public EnhancedModeVariable(
         StructureImplementationDataType dataType,
         CharSequence name, ICComplex initialValue,
         EnumSet<CVariable.Options> options, CScope scope) {
      super(dataType, name, initialValue, options, scope);
   }

   /**
    * Returns the reference to the next state variable of the enhanced
    * mode variable buffer.
    * 
    * @return The reference to the next state variable of the enhanced
    *         mode variable buffer.
    */
   public CPrimitiveVariable getNextMode() {
      // The element names must match those added in EnhancedModeVariableType. A mismatch yields a
      // null or wrong element here.
      return (CPrimitiveVariable) getElement("nextMode");
   }

   /**
    * Returns the reference to the previous state variable of the enhanced
    * mode variable buffer.
    * 
    * @return The reference to the previous state variable of the enhanced
    *         mode variable buffer.
    */
   public CPrimitiveVariable getPreviousMode() {
      return (CPrimitiveVariable) getElement("previousMode");
   }

   /**
    * Returns the reference to the current state variable of the enhanced
    * mode variable buffer.
    * 
    * @return The reference to the current state variable of the enhanced
    *         mode variable buffer.
    */
   public CPrimitiveVariable getCurrentMode() {
      return (CPrimitiveVariable) getElement("currentMode");
   }

}
