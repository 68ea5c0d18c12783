/*
 * Models an RTE buffer whose buffer type is fixed at construction and whose default initialization
 * strategy is either supplied or inherited. The two shorter constructors chain into the
 * four-argument one, which passes null as the second superclass argument. The five-argument
 * constructor then sets the initial value through setInitValue and records the global copy buffer
 * flag. That flag affects only getDeclaredFile, which moves the declaration into
 * RteBufferHeaderFile.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.rte.RteBufferHeaderFile;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * A simple buffer with a fixed buffer type and an optional default initialization strategy.
 */
public class SimpleBuffer extends AbstractBuffer
{
   private final BufferType                 m_bufferType;
   private boolean                          m_isRipsGlobalCopyBuffer = false;
   public final RteInitializationStrategy   m_defaultInitializationStrategy;

   // -------------------------------------------------------------------------

   public SimpleBuffer(CVariable bufferVariable,
                       Partition partition,
                       final BufferType bufferType)
   {
      // Passing null leaves m_defaultInitializationStrategy null, so
      // getDefaultRteInitializationStrategy falls back to the superclass result.
      this(bufferVariable, partition, bufferType, null/*no strategy*/);
   }

   public SimpleBuffer(CVariable bufferVariable,
                       Partition partition,
                       final BufferType bufferType,
                       RteInitializationStrategy defaultInitializationStrategy)
   {
      super(bufferVariable, null, partition);
      m_bufferType = bufferType;
      m_defaultInitializationStrategy = defaultInitializationStrategy;
   }

   public SimpleBuffer(CVariable bufferVariable,
                       ICValue initValue,
                       Partition partition,
                       final BufferType bufferType,
                       boolean isRipsGlobalCopyBuffer)
   {
      this(bufferVariable, partition, bufferType);
      setInitValue(initValue);    
      // Assigned after chaining, so this field cannot be final; the other constructors leave it
      // false.
      m_isRipsGlobalCopyBuffer = isRipsGlobalCopyBuffer;
   }

   @Override
   protected boolean isVariableDataPrototype()
   {
      return false;
   }

   @Override
   public BufferType getBufferType()
   {
      return m_bufferType;
   }
   
   @Override
   public Class<?> getDeclaredFile()
   {
      return m_isRipsGlobalCopyBuffer ? RteBufferHeaderFile.class
                                      : super.getDeclaredFile();
   }
   
   @Override
   protected RteInitializationStrategy getDefaultRteInitializationStrategy()
   {
     // A non-null strategy given at construction always overrides the inherited default.
     return m_defaultInitializationStrategy != null ? m_defaultInitializationStrategy
                                                    : super.getDefaultRteInitializationStrategy();
   }

// eof "SimpleBuffer.java"
}
