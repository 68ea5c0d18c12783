/*
 * Task function for an interrupt: the prototype carries the interrupt's name and the ISR type, no
 * start hook call is returned, and nothing is written before the local variables.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.values.CExternalVoidFunctionCall;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;

public class IsrFunction extends TaskFunction {

    public IsrFunction(OsInterrupt interrupt, AbstractExecutableCallsBody isrBody) {
        super(interrupt, isrBody, CFunctionPrototype.Builder.create(interrupt.getName()).setType(CFunctionPrototype.FunctionType.ISR).build());
    }

    @Override
    protected CExternalVoidFunctionCall getFunctionHookStart() {
        return null;
    }

    @Override
    protected void preLocalVariablesGeneration(StringBuilder out) {
        // do nothing for isr        
    }

}
