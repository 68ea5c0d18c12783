/*
 * Generates an interrupt body by passing the function itself as both arguments of callExecutables,
 * without any guard block.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;

public class IsrBody extends AbstractTaskBody {

    public IsrBody(OsInterrupt interrupt) {
        super(interrupt);
    }

    @Override
    public void generate(CFunctionBlock function) {
        callExecutables(function, function);        
    }

}
