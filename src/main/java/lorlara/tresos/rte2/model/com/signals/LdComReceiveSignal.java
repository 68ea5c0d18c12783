package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignal;

import java.math.BigDecimal;
import java.util.List;

/**********************************************************************************************************************
 * Abstract LdCom Receive Signal
 *  
 */
public abstract class LdComReceiveSignal extends ReceiveSignal {
   /**
    * Set only through the constructor, so getSignalContainer never reflects later changes.
    */
   private final LdComSignalContainer m_container;
   
   /**
    * Constructor
    * @param partition Partition to which this instance is allocated
    * @param name Name of the instance
    * @param container Signal configuration container
    */
   protected LdComReceiveSignal(Partition partition, final String name, final LdComSignalContainer container) {
      // Passes null to the superclass for the container; this class supplies its own through
      // getSignalContainer.
      super(partition, null, name);
      m_container = container;
   }
   
   /**
    * Allocate a reception callback
    */
   @Override
   protected void allocateReceptionCallback() {
      // Reception callbacks are allocated only when the signal's data types pass LdCom
      // verification; otherwise none exist.
      if (LdComSignalContainer.verifySignalDataTypes(this)) {
         allocateReceptionCallbacks();
      }
   }
   
   /**
    * Subclasses register the RxIndication callback for plain sender/receiver reception.
    */
   protected abstract void allocateReceptionCallbacks();
   
   /**
    * Allocate invalidation callback
    */
   @Override
   protected void allocateInvalidationCallback() {
      // Not supported by LdCom
   }

   /**
    * Allocate outdated callback
    */
   @Override
   protected void allocateOutdatedCallback(final BigDecimal aliveTimeout) {
      // Not supported by LdCom
   }

   /**
    * @return Reference to the Signal configuration container
    */
   @Override
   public LdComSignalContainer getSignalContainer() {
      return m_container;
   }
   
   /**
    * Allocates a call to the SVC AS in the beginning of the given function, which 
    * enables to collect C/S signals
    * @param signals Collected signal entries
    * @param status Indicator for errors in this operation
    */
   @Override
   public void allocateSvcAsRequestOperation(final List<ComSignal.SignalEntry> signals, final APIOperationStatus status) {
      // Not supported in LdCom        
   }
   
   /**
    * @return invoked callout for trace hooks
    */
   @Override
   public TraceHookFunction getTraceHookFunction() {
      // LdCom signals have no trace hook, so generateComHookSignal emits nothing for them.
      return null;
   }

   /**
    * Determines whether this Receive Signal can be read directly
    * over the COM.
    * @return Always false.
    */
   @Override
   public boolean canHaveDirectRead()  {
      // Reads always go through the reception callback, never directly through COM.
      return false;
   }
   
}
