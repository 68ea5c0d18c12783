/*
 * Generates the SchM asynchronous call API for a BSW required operation. The constructor registers
 * the IN and INOUT arguments as IN internal arguments. The body delegates to the operation when
 * intra-ECU asynchronous generation is possible and otherwise just returns SCHM_E_OK.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.EnumSet;

public class SchMCallAsynchronousAPIFunction extends AbstractSchMCallAPIFunction {
 
    public SchMCallAsynchronousAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswROperationInstance roi,
            AbstractBswModuleEntity inEntity) {
        super(bsnp,  name, roi, inEntity);
        intArgs.putAll(roi.getArguments(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT),
                ArgumentDirectionType.IN));
    }

    @Override
    protected void generateCFunctionImplementation() {
        if (!isForceUnconnected() && roi.isIntraEcuAsyncCSAPIGenerationPossible()) {
            roi.generateCallAsynchronous(this, function);
        } else {
            function.setReturn(ISchMErrorCodes.SCHM_E_OK);
        }
    }

   
}
