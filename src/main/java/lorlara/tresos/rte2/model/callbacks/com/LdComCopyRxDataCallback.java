/*
 * Generates the C callback Rte_LdComCbkCopyRxData_<signal>, which has an input SDU info pointer
 * and an output buffer size pointer and returns a buffer request result. The constructor registers
 * the callback's name as the copy-rx-data entry of the signal container's service entry. The
 * generated body calls EcuC_CopyRxData only while the partition is active, passing the signal's
 * control info, its buffer PDU info and the callback's own two arguments.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.ILdComTpApiErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CExternalVoidFunctionCall;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComCopyRxDataCallback extends AbstractReceiveSignalCallback
{

  private static final String RET_VAL_NAME = "retVal";
  private static final String NAME_PREFIX = "Rte_LdComCbkCopyRxData_";
  private static final String ARG_NAME_BUFFER_SIZE_PTR = "RxBufferSizePtr";
  private static final String ECUC_LIB_FUNC_NAME = "EcuC_CopyRxData";

  public LdComCopyRxDataCallback(Partition parent, LdComTpReceiveSignal receiveSignal)
  {
    super(parent, receiveSignal, CFunctionPrototype.Builder.create(NAME_PREFIX + receiveSignal.getName(), ImplementationDataTypes.getInstance().getBufReq_ReturnType())
                                        .setArguments(createArguments()).build());
    // Runs after super so getName returns the full prefixed name built for the prototype.
    receiveSignal.getSignalContainer().getSvcAsEntry().setRxCopyRxData(getName());
  }

  /**
   * Static because it is called inside the super(...) arguments, before the instance exists; the
   * names given here must match the lookups made by name in generateCFunctionImplementation.
   */
  private static Arguments createArguments()
  {
    return new Arguments(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(), "SduInfoPtr",
                                      ArgumentDirectionType.IN), new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
                                                                              ARG_NAME_BUFFER_SIZE_PTR,
                                                                              ArgumentDirectionType.OUT));
  }

  /**
   * Supplies no start hook call for this callback.
   */
  @Override
  public CExternalVoidFunctionCall getFunctionHookStart()
  {
    return null;
  }

  @Override
  protected void generateCFunctionImplementation()
  {
    // Defaults to BUFREQ_E_NOT_OK, which is returned as is when the partition is inactive and the copy
    // call is skipped.
    CVariable retVal = addLocalVariable(getFunctionPrototype().getReturnType(), RET_VAL_NAME, ILdComTpApiErrorCodes.BUFREQ_E_NOT_OK);

    IfBlock partitionActive = new RtePartitionIfActiveBlock(this, getPartition());
    LdComTpSendReceiveSignal sendReceiveSignal = ((LdComTpReceiveSignal)getReceiveSignal()).sendReceiveSignal;
    // Describes the external library function locally; its argument order must match the order of
    // the values passed at the call below.
    CFunctionPrototype<ICPrimitive> ecuCCopyRxData = CFunctionPrototype.Builder.create(ECUC_LIB_FUNC_NAME, ImplementationDataTypes.getInstance().getBufReq_ReturnType())
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getExternalStructType("EcuC_RxControlInfoType"),
                                  "RxControlInfoPtr",
                                  ArgumentDirectionType.IN))
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(),
                                  "RxBufferInfoPtr",
                                  ArgumentDirectionType.IN))
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(),
                                  "PduInfoPtr",
                                  ArgumentDirectionType.IN))
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
                                  ARG_NAME_BUFFER_SIZE_PTR,
                                  ArgumentDirectionType.OUT)).build();
    // The buffer PDU info is generated into partitionActive, so any code it emits stays inside the
    // same partition-active guard as the call.
    partitionActive.appendsn(retVal.assignValue(ecuCCopyRxData.call( sendReceiveSignal.getCbkControlInfo()                    ,
                                                                     sendReceiveSignal.generateCbkBufferPduInfo(partitionActive) ,
                                                                     getArguments().get("SduInfoPtr").getCVariable()    ,
                                                                     getArguments().get(ARG_NAME_BUFFER_SIZE_PTR).getCVariable())));
    setReturn(retVal);
  }

  @Override
  public int getDetServiceId()
  {
    return 0xA2;
  }

}
