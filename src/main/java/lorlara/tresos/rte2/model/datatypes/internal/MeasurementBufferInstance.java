/*
 * Models a measurement buffer for a data instance, holding its flat instance descriptor, effective
 * data-definition properties and AUTOSAR type. An instance is built in one of three ways: it wraps
 * an existing buffer's variable, it is created fresh under a name with an initial value, or it is
 * made in the legacy form, which also records a qualified name. After replaceWith sets a
 * replacement, the variable, init variable, implementation type, wrapper flag and prototype check
 * all forward to that replacement. Legacy instances refuse replacement.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

/**
 * Note measurement buffers are not immediately hooked into the model, but
 * rather replaced
 */
public class MeasurementBufferInstance extends AbstractBuffer {

   private final IFlatInstanceDescriptor m_flatInstanceDescriptor;
   private final ISwDataDefProps m_effectiveSwDataDefProps;
   private final IAutosarDataType m_type;
   private final boolean m_isWrapper;
   /**
    * Only the legacy constructor sets this field, and a non-null value is what makes isLegacy
    * return true.
    */
   private @Deprecated String m_qualifiedName = null;
   /**
    * While this is non-null, the overridden getters forward to it. Because the replacement may
    * itself be replaced, each lookup follows the whole chain.
    */
   private MeasurementBufferInstance m_replacement = null;

   /**
    * Wrap the variable of a given buffer.
    *
    * @param existingBuffer
    * @param fid
    * @param effectiveSwDataDefProps
    * @param type
    * @param partition
    */
   public static MeasurementBufferInstance wrap(AbstractBuffer existingBuffer,
         IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps,
         IAutosarDataType type,
         Partition partition) {
      // Only the given buffer's variable is passed on; the new instance is a wrapper in the given
      // partition.
      return new MeasurementBufferInstance(existingBuffer.getVariable(), type, fid, effectiveSwDataDefProps, partition);
   }

   /**
    * Wrap a given buffer variable.
    *
    * @param existingBufferVariable
    * @param fid
    * @param effectiveSwDataDefProps
    * @param type
    * @param partition
    */
   public static MeasurementBufferInstance wrap(CVariable existingBufferVariable,
         IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps,
         IAutosarDataType type,
         Partition partition) {
      return new MeasurementBufferInstance(existingBufferVariable, type, fid, effectiveSwDataDefProps, partition);
   }

   @Deprecated
   /**
    * Wrap a given buffer, optionally qualified by a field name.
    *
    * @param existingBuffer
    * @param field
    * @param fid
    * @param effectiveSwDataDefProps
    * @param type
    */
   public static MeasurementBufferInstance legacyWrap(AbstractBuffer existingBuffer, String field,
         IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps,
         IAutosarDataType type) {
      // Example: a buffer named "buf" with field "x" gets the qualified name "buf.x", and with a
      // null field the name stays "buf". The partition is taken from the existing buffer.
      return new MeasurementBufferInstance(existingBuffer, existingBuffer.getName() + (field != null ? "." + field : ""), fid, effectiveSwDataDefProps, type);
   }

   /**
    * Wrap a buffer under a qualified name.
    * 
    * @param existingBuffer
    * @param qualifiedName
    * @param fid
    * @param effectiveSwDataDefProps
    * @param type
    */
   private @Deprecated MeasurementBufferInstance(AbstractBuffer existingBuffer, String qualifiedName,
         IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps,
         IAutosarDataType type) {
      // The name, implementation data type and partition all come from the existing buffer.
      super(existingBuffer.getName(), existingBuffer.getImplementationDataType(), effectiveSwDataDefProps, existingBuffer.getPartition());
      m_qualifiedName = qualifiedName;
      m_isWrapper = true;
      m_flatInstanceDescriptor = fid;
      m_effectiveSwDataDefProps = effectiveSwDataDefProps;
      m_type = type;
   }

   /**
    * Wrap a buffer variable.
    * 
    * @param variableBuffer
    * @param type
    * @param fid
    * @param effectiveSwDataDefProps
    * @param partition
    */
   private MeasurementBufferInstance(CVariable variableBuffer,
         IAutosarDataType type,
         IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps,
         Partition partition) {
      super(variableBuffer, effectiveSwDataDefProps, partition);
      m_isWrapper = true;
      m_flatInstanceDescriptor = fid;
      m_effectiveSwDataDefProps = effectiveSwDataDefProps;
      m_type = type;
   }

   /**
    * Create a new MeasurementBufferInstance with given name and implementation
    * data type.
    * 
    * @param name
    * @param implDataType
    * @param fid the FlatInstanceDescriptor of the variable data prototype's
    *           reference
    */
   public MeasurementBufferInstance(String name, AbstractImplementationDataType implDataType, ICValue initialization,
         IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps,
         IAutosarDataType type,
         Partition partition) {
      super(name, implDataType, effectiveSwDataDefProps, partition);
      // The initial value is set only after the superclass has been built from the name and type.
      setInitValue(initialization);
      m_isWrapper = false;
      m_flatInstanceDescriptor = fid;
      m_effectiveSwDataDefProps = effectiveSwDataDefProps;
      m_type = type;
   }

   public static MeasurementBufferInstance instantReplace(AbstractVariableDataInstance<?> vdi, MeasurementBufferInstance replacement) {
      // Wraps the replacement's variable, with the type, descriptor, resolved-address properties
      // and partition of the port's parent all taken from the data instance. This goes through the
      // non-legacy constructor, so the replaceWith assertion below passes.
      MeasurementBufferInstance mcBuffer = new MeasurementBufferInstance(replacement.getVariable(), vdi.getVariableDataPrototype().getType(), vdi.getFlatInstanceDescriptor(), vdi.getSwDataDefPropsWithResolvedSwAddrMethod(),
            vdi.getPortInstance().getParent().getPartition());
      mcBuffer.replaceWith(replacement);
      // The new wrapper, not the replacement, is what the data instance stores as its measurement
      // buffer.
      vdi.setMeasurementBuffer(mcBuffer);
      return mcBuffer;
   }

   public @Deprecated boolean isLegacy() {
      return m_qualifiedName != null;
   }

   public @Deprecated String getQualifiedName() {
      return m_qualifiedName;
   }

   public void replaceWith(MeasurementBufferInstance buffer) {
      // A second call overwrites the earlier replacement instead of failing.
      Assert.assertFalse("Legacy buffer may not be replaced", isLegacy());
      m_replacement = buffer;
   }

   public boolean isReplaced() {
      return m_replacement != null;
   }

   public ISwDataDefProps getEffectiveSwDataDefProps() {
      return m_effectiveSwDataDefProps;
   }

   public IFlatInstanceDescriptor getFlatInstanceDescriptor() {
      return m_flatInstanceDescriptor;
   }

   public boolean isWrapper() {
      // The flag comes from the last buffer in the chain. For example, an instantReplace result
      // that points to a non-wrapper replacement reports false, even though its own m_isWrapper is
      // true.
      if (m_replacement != null) {
         return m_replacement.isWrapper();
      } else {
         return m_isWrapper;
      }
   }

   public IAutosarDataType getType() {
      return m_type;
   }

   @Override
   public CVariable getInitVariable() {
      if (m_replacement != null) {
         return m_replacement.getInitVariable();
      }
      return super.getInitVariable();
   }

   @Override
   public CVariable getVariable() {
      if (m_replacement != null) {
         return m_replacement.getVariable();
      }
      return super.getVariable();
   }

   @Override
   public AbstractImplementationDataType getImplementationDataType() {
      if (m_replacement != null) {
         return m_replacement.getImplementationDataType();
      }
      return super.getImplementationDataType();
   }

   @Override
   protected boolean isVariableDataPrototype() {
      if (m_replacement != null) {
         return m_replacement.isVariableDataPrototype();
      }
      // This is true only when the descriptor, its ECU extract reference and that reference's
      // target are all present, and the target is a variable data prototype. A null descriptor
      // gives false.
      return m_flatInstanceDescriptor != null
            && m_flatInstanceDescriptor.getEcuExtractReference() != null
            && m_flatInstanceDescriptor.getEcuExtractReference().getTargetAutosarDataPrototype() instanceof IVariableDataPrototype;
   }

   @Override
   public BufferType getBufferType() {
      // This is always RTE and does not forward to a replacement, unlike the other overrides.
      return AbstractBuffer.BufferType.RTE;
   }
}
