/*
 * Models an NvBlock descriptor's ROM block as a constant global C variable that holds default
 * data, tied to its NvRamBlock. The constructor resolves the ROM block's data type, creates the
 * CONST variable, sets its init value when one exists and writes the init-block callback name into
 * the RAM block's service-need entry. The NvRamBlock must therefore be fully constructed first.
 * Implements IMeasurable and reports itself as a PARAMETER instance.
 */
package lorlara.tresos.rte2.model.api.nvm;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.callbacks.nvm.NvMNotifyInitBlockCallback;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;

import eb.tresos.svclib.api.event.SingleValue;

import java.util.EnumSet;

public class NvRomBlock implements IMeasurable {

  private CVariable m_variable;

  /**
   * Name of the nvd block descriptor
   */
  private String m_blockDescriptorName;

  /**
   * Base NvSwci
   */
  private NvSoftwareComponentInstance m_nvSoftwareComponentInstance;

  /** NvRamBlock relative to nvRomBlock */
  private NvRamBlock m_ramBlock;

  /**
   * Stays null until setMeasurementBuffer is called.
   */
  private MeasurementBufferInstance m_measurementBuffer = null;

  /**
   * Getter for the nvd block nvromblock type
   * 
   * @return Getter for the nvd block nvromblock type.
   */
  public String getBlockDescriptorName() {
    return m_blockDescriptorName;
  }

  public NvSoftwareComponentInstance getNvSoftwareComponentInstance() {
    return m_nvSoftwareComponentInstance;
  }

  /**
   * Constructor
   * 
   * @param blockDescriptor
   *        nvd block
   * @param nvSwci
   *        see {@link NvRomBlock#m_nvSoftwareComponentInstance}
   * @param romBlock
   *        the ROM block
   * @param ramBlock
   *        see {@link NvRomBlock#m_ramBlock}
   * @throws OperationStatusException
   */
  public NvRomBlock(INvBlockDescriptor blockDescriptor, NvSoftwareComponentInstance nvSwci,
      IParameterDataPrototype romBlock, NvRamBlock ramBlock) throws OperationStatusException {
    m_blockDescriptorName = blockDescriptor.getShortName();
    m_nvSoftwareComponentInstance = nvSwci;
    m_ramBlock = ramBlock;

    IDataTypePair dataTypes =
        AbstractSwcBswInstance.DataTypePair.processDataType(romBlock.getType(), nvSwci);

    // The variable name comes from the descriptor's ROM block, while its type and init value come
    // from the romBlock argument.
    m_variable = dataTypes.getDataType().createCVariable(
      blockDescriptor.getRomBlock().getShortName(),
      EnumSet.of(CVariable.Options.CONST),
      CScope.GLOBAL);

    // Remains null when the ROM block has no init value, and that null is still passed to
    // setInitValue.
    CValue initValue = null;
    if (romBlock.getInitValue() != null) {
      initValue = nvSwci.getImplInitValueOfDataPrototype(
        romBlock.getInitValue(),
        romBlock,
        dataTypes.getApplDataType(),
        dataTypes.getDataType());
    }
    m_variable.setInitValue(initValue);

    // Registers the init-block callback on the RAM block's service-need entry, replacing any name
    // set there before.
    ramBlock.getSvcAsEntry().setInitBlockCallback(
      new SingleValue(
          new NvMNotifyInitBlockCallback(nvSwci.getPartition(), this).getName()));
  }

  public CVariable getVariable() {
    return m_variable;
  }

  /**
   * Getter for the related NvRamBlock
   * 
   * @return the NvRamBlock.
   */
  public NvRamBlock getRamBlock() {
    return m_ramBlock;
  }

  @Override
  public void setMeasurementBuffer(MeasurementBufferInstance buffer) {
    m_measurementBuffer = buffer;
  }

  @Override
  public MeasurementBufferInstance getMeasurementBuffer() {
    return m_measurementBuffer;
  }

  @Override
  public INSTANCE_TYPE getInstanceType() {
    return INSTANCE_TYPE.PARAMETER;
  }
}
