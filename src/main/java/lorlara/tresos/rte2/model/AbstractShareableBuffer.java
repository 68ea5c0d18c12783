/*
 * RTE buffer that can be shared between partitions: on top of the base buffer it records an OS
 * resource, a data consistency mechanism and an accessibility level. The accessibility can only
 * widen, and it decides which header declares the buffer.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RtePartitioningHeader;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

/**
 * Base class for objects that are shareable between different schedulable ASIL partitions
 */
public abstract class AbstractShareableBuffer extends AbstractBuffer implements IAccessibleBuffer {

  /**
   * Starts at Local, the narrowest level, until setAccessibility widens it.
   */
  private IAccessibleBuffer.Accessibility m_accessibility = IAccessibleBuffer.Accessibility.Local;

  public AbstractShareableBuffer(String name, AbstractImplementationDataType implDataType, ISwDataDefProps swDataDefProps,
                                 Partition partiton) {
    super(name, implDataType, swDataDefProps, partiton);
  }

  public AbstractShareableBuffer(CVariable bufferVariable, ISwDataDefProps iSwDataDefProps, Partition partiton) {
    super(bufferVariable, iSwDataDefProps, partiton);
  }

  private OsResource m_osResource = null;

  /**
   * Stays at no data consistency until a mechanism is set, for example by a coherency group that
   * covers this buffer.
   */
  private DataConsistencyMechanismType m_dataConsistencyMechanism = DataConsistencyMechanismType.NODATACONSISTENCY;

  public void setOsResource(OsResource osResource) {
    m_osResource = osResource;
  }

  public OsResource getOsResource() {
    return m_osResource;
  }

  public void setDataConsistencyMechanism(DataConsistencyMechanismType dataConsistencyMechanism) {
    m_dataConsistencyMechanism = dataConsistencyMechanism;
  }

  public DataConsistencyMechanismType getDataConsistencyMechanism() {
    return m_dataConsistencyMechanism;
  }

  @Override
  protected boolean isVariableDataPrototype() {
    return true;
  }


  @Override
  public BufferType getBufferType() {
    return BufferType.RTE;
  }

  @Override
  public Accessibility getAccessibility() {
    return m_accessibility;
  }

  @Override
  public void setAccessibility(Accessibility accessibility) {
    // Enum comparison follows declaration order Local < IntraPartition < InterPartition, and "< 1"
    // accepts an equal or wider level, so setting IntraPartition after InterPartition leaves
    // InterPartition.
    if (this.m_accessibility.compareTo(accessibility) < 1) {
      this.m_accessibility = accessibility;
    }
  }

  @Override
  public Class<?> getDeclaredFile() {
    // Partition-crossing buffers go to the partitioning header and intra-partition ones to the
    // internal header; Local buffers use the base rule, which may return null.
    switch (getAccessibility()) {
      case InterPartition:
        return RtePartitioningHeader.class;
      case IntraPartition:
        return RteInternHeaderFile.class;
      default:
        return super.getDeclaredFile();
    }
  }

}
