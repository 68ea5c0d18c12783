/*
 * Rte_IsAvailable API function for a structure's optional element. It maps to a boolean test of
 * that element's bit in an availability variable. This class supplies only the expression and the
 * boolean return type; the arguments, the availability variable and the element index arrive as
 * parameters.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.List;

public class IsAvailableApiFunction extends
      AbstractStructureImplementationDataTypeApiFunction {
   public IsAvailableApiFunction(
         StructureImplementationDataType structImplDataType,
         CVariable structElementVariable) {
      super("Rte_IsAvailable", structImplDataType, structElementVariable);
   }

   @Override
   protected ICValue getApiMapping(List<CVariable> arguments,
         CPrimitiveVariable availabilityVariable,
         int optionalElementIndex) {
      // Tests bit optionalElementIndex % 8, so the shift stays within one byte. For index 10 the
      // mask is 1 << 2 = 4, and the result is (availability & 4) != 0.
      return availabilityVariable.bitAnd(
            CPrimitiveValue.unsignedValue(1L).bitShiftLeft(
                  CPrimitiveValue.unsignedValue(optionalElementIndex % 8)))
            .isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
   }

   @Override
   protected AbstractImplementationDataType getReturnType() {
      return ImplementationDataTypes.getInstance().getBoolean();
   }
}
