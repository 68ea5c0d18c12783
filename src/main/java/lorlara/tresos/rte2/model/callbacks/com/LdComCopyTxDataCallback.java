/*
 * Generates the C callback Rte_LdComCbkCopyTxData_<signal>, the transmit counterpart of the
 * copy-rx-data callback. It takes the SDU info and retry info as in-out pointers and a data count
 * as an output pointer, and it returns a buffer request result. The constructor registers the
 * callback's name as the copy-tx-data entry of the signal container's service entry. While the
 * partition is active the body forwards the signal's control info, its buffer PDU info and the
 * three callback arguments, in that order, to EcuC_CopyTxData. Otherwise it returns
 * BUFREQ_E_NOT_OK.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.ILdComTpApiErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComCopyTxDataCallback extends AbstractSendSignalCallback
{

  private static final String RET_VAL_NAME = "retVal";
  private static final String NAME_PREFIX = "Rte_LdComCbkCopyTxData_";
  private static final String ARG_NAME_AVAILABLE_DATA_PTR = "TxDataCntPtr";
  private static final String ARG_NAME_RETRY_INFO_PTR = "RetryInfoPtr";
  private static final String RETRY_INFO_TYPE_NAME = "RetryInfoType";
  private static final String ECUC_LIB_FUNC_NAME = "EcuC_CopyTxData";

  public LdComCopyTxDataCallback(Partition parent, LdComTpSendSignal ldComSendSignal)
  {
    super(parent, ldComSendSignal, CFunctionPrototype.Builder.create(NAME_PREFIX + ldComSendSignal.getName(),
                                                  ImplementationDataTypes.getInstance().getBufReq_ReturnType())
                                          .setArguments(createArguments()).build());
    // Runs after super so getName returns the full prefixed name built for the prototype.
    ldComSendSignal.getSignalContainer().getSvcAsEntry().setTxCopyTxData(getName());
  }

  @Override
  protected void generateCFunctionImplementation()
  {
    // Defaults to BUFREQ_E_NOT_OK, which is returned as is when the partition is inactive and the copy
    // call is skipped.
    CVariable retVal = addLocalVariable(getFunctionPrototype().getReturnType(), RET_VAL_NAME, ILdComTpApiErrorCodes.BUFREQ_E_NOT_OK);

    IfBlock partitionActive = new RtePartitionIfActiveBlock(this, getPartition());
    // Supplies the control info and buffer PDU info that are passed as the first two arguments of
    // the library call.
    LdComTpSendReceiveSignal sendReceiveSignal = ((LdComTpSendSignal)getSendSignal()).sendReceiveSignal;

    // Describes the external library function locally with five arguments; the values passed at
    // the call below must follow the same order.
    CFunctionPrototype<ICPrimitive> ecuCCopyTxData = CFunctionPrototype.Builder.create(ECUC_LIB_FUNC_NAME, ImplementationDataTypes.getInstance().getBufReq_ReturnType())
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getExternalStructType("EcuC_TxControlInfoType"),
                                  "TxControlInfoPtr",
                                  ArgumentDirectionType.IN))
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(),
                                  "TxBufferInfoPtr",
                                  ArgumentDirectionType.IN))
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(),
                                  "PduInfoPtr",
                                  ArgumentDirectionType.IN))
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getExternalStructType(RETRY_INFO_TYPE_NAME),
                                  ARG_NAME_RETRY_INFO_PTR,
                                  ArgumentDirectionType.IN))
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
                                  ARG_NAME_AVAILABLE_DATA_PTR,
                                  ArgumentDirectionType.OUT)).build();
    // The buffer PDU info is generated into partitionActive, so any code it emits stays under the
    // partition-active guard, and retVal keeps its default when the guard fails.
    partitionActive.appendsn(retVal.assignValue(ecuCCopyTxData.call( sendReceiveSignal.getCbkControlInfo()                    ,
                                                                     sendReceiveSignal.generateCbkBufferPduInfo(partitionActive) ,
                                                                     getArguments().get("SduInfoPtr").getCVariable()    ,
                                                                     getArguments().get(ARG_NAME_RETRY_INFO_PTR).getCVariable()  ,
                                                                     getArguments().get(ARG_NAME_AVAILABLE_DATA_PTR).getCVariable())));
    setReturn(retVal);
  }

  /**
   * Static because it is called inside the super(...) arguments, before the instance exists. The
   * three names must match the lookups in generateCFunctionImplementation, or get would not find
   * SduInfoPtr, RetryInfoPtr or TxDataCntPtr.
   */
  private static Arguments createArguments()
  {
    return new Arguments(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(),
                                      "SduInfoPtr",
                                      ArgumentDirectionType.INOUT),
                         new Argument(ImplementationDataTypes.getInstance().getExternalStructType(RETRY_INFO_TYPE_NAME),
                                      ARG_NAME_RETRY_INFO_PTR,
                                      ArgumentDirectionType.INOUT),
                         new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
                                      ARG_NAME_AVAILABLE_DATA_PTR,
                                      ArgumentDirectionType.OUT));
  }

  @Override
  public int getDetServiceId()
  {
    // Differs from the 0xA2 returned by the copy-rx-data callback.
    return 0xA4;
  }

}
