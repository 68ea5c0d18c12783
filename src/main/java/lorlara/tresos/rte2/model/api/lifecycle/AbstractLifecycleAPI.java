/*
 * Base for generated C lifecycle functions built from a given prototype. It gives subclasses the
 * shared intermediate model and helpers that declare status locals, and each subclass must say
 * which generated header declares it.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;

public abstract class AbstractLifecycleAPI extends CFunctionBlock {

    public AbstractLifecycleAPI(CFunctionPrototype<?> prototype) {
        super(prototype);
    }

    protected IntermediateModel getIntermediateModel() {
        return IntermediateModel.getInstance();
    }

    /**
     * Declares a local named Rte_Status of the standard return type, initialised to RTE_E_OK. The
     * cast relies on addLocalVariable giving a primitive variable for that type.
     * getSchMStatusVariable below does the same for SchM_Status.
     */
    protected CPrimitiveVariable getRteStatusVariable() {
        return (CPrimitiveVariable) addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status",
                IRteErrorCodes.RTE_E_OK);
    }

    protected CPrimitiveVariable getSchMStatusVariable() {
        return (CPrimitiveVariable) addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "SchM_Status",
                IRteErrorCodes.RTE_E_OK);
    }

    public abstract Class<? extends RteCHeader> getDeclaredHeaderFile();
}
