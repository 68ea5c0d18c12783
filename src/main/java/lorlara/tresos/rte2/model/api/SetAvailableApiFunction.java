/*
 * Rte_SetAvailable API function. It sets or clears one optional element's bit in an availability
 * variable, depending on a boolean argument, and returns void.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.List;

public class SetAvailableApiFunction extends
      AbstractStructureImplementationDataTypeApiFunction {
   public SetAvailableApiFunction(
         StructureImplementationDataType structImplDataType,
         CVariable structElementVariable) {
      super("Rte_SetAvailable", structImplDataType, structElementVariable);
   }

   /**
    * Appends a boolean IN macro argument named available after the superclass arguments.
    * getApiMapping reads it back as arguments.get(1), so the superclass list must hold exactly one
    * entry ahead of it.
    */
   @Override
   protected List<CVariable> getArguments() {
      List<CVariable> arguments = super.getArguments();
      arguments.add(new Argument(ImplementationDataTypes.getInstance()
            .getBoolean(), "available", ArgumentDirectionType.IN)
            .createMacroArgument().getCVariable());
      return arguments;
   }

   @Override
   protected ICValue getApiMapping(List<CVariable> arguments,
         CPrimitiveVariable availabilityVariable,
         int optionalElementIndex) {
      CPrimitiveVariable availableBoolVariable = (CPrimitiveVariable) arguments
            .get(1);
      // Builds available ? (v | (1 << k)) : (v & ~(1 << k)), where k = index % 8. For index 3 this
      // sets or clears mask 8 and leaves the other bits unchanged.
      ICPrimitive ternaryExpression = availableBoolVariable
            .ternaryConditional(
                  availabilityVariable.bitOr(CPrimitiveValue.unsignedValue(1L)
                        .bitShiftLeft(
                              CPrimitiveValue.unsignedValue(optionalElementIndex % 8))),
                  availabilityVariable.bitAnd(CPrimitiveValue.unsignedValue(1L)
                        .bitShiftLeft(
                              CPrimitiveValue.unsignedValue(optionalElementIndex % 8))
                        .bitNot()));
      // The mapping is an assignment of that conditional back into the availability variable,
      // which is why the return type is void.
      return availabilityVariable.assignValue(ternaryExpression);
   }

   @Override
   protected AbstractImplementationDataType getReturnType() {
      return VoidImplementationDataType.VOID;
   }
}
