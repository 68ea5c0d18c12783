/*
 * Receive queue struct type named after the given name plus "_Type", which adds two uint8
 * elements, ldcWriter and ldcReader, to the queue elements.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

public class ReceiveQueueType extends AbstractQueueType {

    public ReceiveQueueType(long queueLength, String name, AbstractImplementationDataType queueType) {
        super(name + "_Type", queueLength, queueType);
        
        addElement("ldcWriter", ImplementationDataTypes.getInstance().getUint8());
        addElement("ldcReader", ImplementationDataTypes.getInstance().getUint8());
    }

}
