/*
 * Extends the interrupt body by appending, after all inherited code, a statement that advances the
 * interrupt's execution counter, wrapping at its cycle.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;

public class A2IsrBody extends IsrBody 
{
  public A2IsrBody(final OsInterrupt interrupt)
  {
    super(interrupt);
  }
  
  @Override
  public void generate(final CFunctionBlock function)
  {
    super.generate(function);
    
    final OsInterrupt interrupt = (OsInterrupt) this.getExecutableContainer();
    final CPrimitiveVariable executionCounter = interrupt.getExecutionCounterVariable(); 
    
    // Generates counter = (counter + 1) % cycle; with a cycle of 4 the counter runs 0, 1, 2, 3, 0.
    function.appendsn(executionCounter.assignValue(executionCounter.add(CPrimitiveValue.unsignedValue(1L)).modulo(CPrimitiveValue.unsignedValue(interrupt.getExecutionCounterCycle()))));
  }
}
