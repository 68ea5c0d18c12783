package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.DataSource;

import eb.tresos.swcutils.helpers.GeneralHelpers;

/**
 * For receivers - Explicit Read Abstract Variable Access API
 */
public abstract class AbstractReadAPIFunction extends AbstractReadReceiveAPIFunction {
  private DataHandleVariable directDataHandleBufferAccess = null;

  /**
   * Constructor, each APIFunction is assigned to an AtomicSoftwareComponentInstance.
   * 
   * @param swci The AtomicSoftwareComponentInstance this function belongs to.
   * @param name The name of this function.
   * @param variableDataInstance The VariableDataInstance that is read by this generated function
   */
  public AbstractReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance variableDataInstance) {
    super(swci, name, variableDataInstance);
  }
  
  public DataHandleVariable getDirectDataHandleBufferAccess() {
    return directDataHandleBufferAccess;
  }

  private void setDirectDataHandleBufferAccess(DataHandleVariable dhv) {
    this.directDataHandleBufferAccess = dhv;
    // Registers the variable with the instance and this partition as a reader, so the partitions
    // stay consistent with the direct access.
    getVariableDataInstance().addDataHandleVariable(dhv);
    dhv.addReaderPartition(getPartition(), true);
  }

  /**
   * Lets this API read directly from the given data handle variable if it has the same data source,
   * shared buffer access is possible and the init values match.
   * 
   * @return Returns true if the data handle variable is used.
   */
  public boolean applyReadFromDataHandleVariableIfPossible(DataHandleVariable dhv, DataSource dhvDs) {
    // The first data handle variable accepted stays in use, and later candidates are always
    // refused.
    if (getDirectDataHandleBufferAccess() == null) {
      RVariableDataInstance rvdi = getVariableDataInstance();
      // Direct reading needs the optimization to be allowed and the data handle variable to come
      // from the same data source as this receiver.
      if (rvdi.isImplicitExplicitOptimizationPossible() && GeneralHelpers.nullSafeEquals(dhvDs, new DataSource(rvdi))) {
        TaskPreemptionInfo writerInfo = getWriterTaskPreemptionInfo(rvdi);
        TaskPreemptionInfo readerInfo = TaskPreemptionInfo.ofExecutables(getExecutables());
        // The buffer is shared only if the combined writer tasks and this reader's tasks can
        // access it without separate copies.
        if (writerInfo.isSharedBufferAccessPossible(readerInfo)) {
          ICValue initValue = null;
          ICValue dhvInitValue = null;
          // If the writer partition has no init entry for the variable, both init values stay
          // null, which counts as matching below.
          DataHandleVariable dhvInitVar = dhv.getWriterPartition().getDataHandleVariableToInitValues().get(dhv);
          if (dhvInitVar != null) {
            dhvInitValue = dhvInitVar.getValue().getInitValue();
            ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
            if (rb != null) {
              initValue = rvdi.getActualInitValue(false);
            } else {
              VariableDataIPChannel ipChannel;
              // An IP channel init value is used only when the channel has no status channel.
              // Otherwise initValue stays null, which matches only a null data handle init value.
              if ((ipChannel = rvdi.getMappedIPChannel()) != null && ipChannel.getStatusChannel() == null) {
                initValue = ipChannel.getInitValue();
              }
            }
          }
          // Differing init values would let the reader see something other than its own init value
          // before the first write, so the variable is rejected.
          if (GeneralHelpers.nullSafeEquals(initValue, dhvInitValue)) {
            setDirectDataHandleBufferAccess(dhv);
            return true;
          }
        }
      }
    }
    return false;
  }

  private static TaskPreemptionInfo getWriterTaskPreemptionInfo(RVariableDataInstance rvdi) {
    // Starts from EMPTY so that a receiver with no connected senders yields an empty writer set.
    TaskPreemptionInfo producerInfo = TaskPreemptionInfo.EMPTY;
    for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
      producerInfo = TaskPreemptionInfo.union(producerInfo, pvdi.getProducerInfo());
    }
    return producerInfo;
  }
}
