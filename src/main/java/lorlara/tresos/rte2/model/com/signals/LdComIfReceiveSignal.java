package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.LdComRxIndicationCallback;
import lorlara.tresos.rte2.model.callbacks.com.ResultSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.SRSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.TriggerSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**********************************************************************************************************************
 * LdCom interface Receive Signal
 */
public class LdComIfReceiveSignal extends LdComReceiveSignal {

   /**
    * Constructor
    * @param partition Partition to which this instance is allocated
    * @param name Name of the instance
    * @param container Signal configuration container
    */
   public LdComIfReceiveSignal(Partition partition, String name, LdComSignalContainer container) {
      // All four callbacks below wrap a different reception implementation in the same
      // LdComRxIndicationCallback type, which is registered through addOrGetCallback.
      super(partition, name, container);
   }
   /**
    * Allocate reception callback
    */
   @Override
   protected void allocateReceptionCallbacks() {
      // Create RxIndication COM callback.
      m_partition.addOrGetCallback(new LdComRxIndicationCallback(m_partition, this, new SRSignalReceptionCallbackImpl()));
   }
   
   /**
    * Allocate callback
    */
   @Override
   protected void allocateCallSignalCallback() {
      // Create RxIndication COM callback.
      m_partition.addOrGetCallback(new LdComRxIndicationCallback(m_partition, this, new CallSignalReceptionCallbackImpl()));
   }
   
   /**
    * Allocate callback
    */
   @Override
   protected void allocateResultSignalCallback() {
      // Create RxIndication COM callback.
      m_partition.addOrGetCallback(new LdComRxIndicationCallback(m_partition, this, new ResultSignalReceptionCallbackImpl()));
   }

   /**
    * Allocates the trigger reception variant of the RxIndication callback.
    */
   @Override
   protected void allocateTriggerCallback() {
	   // Create RxIndication COM callback.
	   m_partition.addOrGetCallback(new LdComRxIndicationCallback(m_partition, this, new TriggerSignalReceptionCallbackImpl()));

   }
}
