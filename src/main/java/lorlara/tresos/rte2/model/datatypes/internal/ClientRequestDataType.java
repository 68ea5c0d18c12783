package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.helpers.comparators.CVariableAlignmentComparator;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Struct type describing one pending client request on the server side; which optional fields
 * exist depends on the operation instances it was built from.
 */
public class ClientRequestDataType extends StructureImplementationDataType {
   /**
    * Name of the field holding the ID of the requesting client.
    */
   public static final String FIELD_CLIENT_ID = "rteClientId";
   /**
    * Name of the field holding the current sequence number of the requesting
    * client.
    */
   public static final String FIELD_SEQUENCE_NUMBER = "rteSequenceNumber";

   /**
    * Name of the field holding the signal ID to be sent for client returns.
    */
   public static final String FIELD_SEND_SIGNAL_ID = "rteSendSignalId";
   /**
    * Name of the field holding the state.
    */
   public static final String FIELD_STATE = "rteState";
   /**
    * Name of the field holding the status.
    */
   public static final String FIELD_STATUS = "rteStatus";
   /**
    * Name of the field holding the return value set in BSW.
    */
   public static final String FIELD_RETURN_VALUE = "returnValue";
   /**
    * Name of the field holding the boolean indicating whether the operation
    * was invoked by an external client or not.
    */
   public static final String FIELD_IS_EXTERNAL_CLIENT = "rteIsExternalClient";
   /**
    * Name of the field holding the transformer error.
    */
   public static final String FIELD_TRANSFORMER_ERROR = "rteTransformerError";
   /**
    * Name of the field holding the meta data.
    */
   public static final String FIELD_META_DATA = "rteMetaData";
   /**
    * Name of the field holding the activation reason.
    */
   public static final String FIELD_ACTIVATION_REASON = "rteActivationReason";

   /**
    * Names of elements added through addServerArgElement, in insertion order: port argument values
    * first, then operation arguments. The getElementName lookups index into this list by that
    * order.
    */
   private final List<String> m_serverArgNames = new ArrayList<>();

   public ClientRequestDataType(String name, OperationInvokedEventInstance ei) {
      // The provider-side struct gets an ordering by reversed CVariableAlignmentComparator. The
      // requester-side constructor uses the plain name-only super constructor.
      super(name, new StructureImplementationDataType("", new CVariableAlignmentComparator().reversed()), true);
      Assert.assertNotNull("OperationInvokedEventInstance", ei);

      final PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance().getUint8();
      final PrimitiveImplementationDataType uint16 = ImplementationDataTypes.getInstance().getUint16();
      final PrimitiveImplementationDataType bool = ImplementationDataTypes.getInstance().getBoolean();
      final PrimitiveImplementationDataType stdReturn = ImplementationDataTypes.getInstance().getStdReturnType();
      final TransactionHandleDataType transactionHandleType = ImplementationDataTypes.getInstance().getTransactionHandleType();
      addElement(ClientRequestDataType.FIELD_STATE, uint8);
      addElement(ClientRequestDataType.FIELD_SEQUENCE_NUMBER, transactionHandleType.getSequenceCounterType());

      /*
       * We can use any of the operation instances here to determine the port
       * argument values because they all share them.
       */
      AbstractPOperationInstance<?, ?> poi = ei.getOperationInstances().iterator().next();
      for (PortArgumentValue value : poi.getPortInstance().getPortArgumentValues()) {

         addServerArgElement(value.getName(), value.getDatatype());
      }

      // Added after the port argument values so that getElementName(PArgumentInstance) can offset
      // its index by the number of port argument values.
      for (PArgumentInstance arg : ClientRequestDataType.selectArgumentsFromPOperations(ei.getOperationInstances())) {
         final AbstractImplementationDataType clientRequestElementIDT;
         if (ei.canStoreArgAsPtr(arg)) {
            /*
             * Argument stored as pointer: use the data type of the raw variable.
             */
            Argument argument = new Argument(arg, arg.getDirection());
            // A pointer-stored argument uses the raw variable's type instead of the argument's own
            // implementation data type.
            clientRequestElementIDT = argument.getRawCVariable().getDataType();

         } else {
            clientRequestElementIDT = arg.getImplementationDataType();
         }
         addServerArgElement(arg.getName(), clientRequestElementIDT);
      }

      if (ei.isClientIdRequired()) {
         // Sized from the client count. The transaction handle's client ID type replaces it only
         // if strictly larger, so equal sizes keep the first type.
         PrimitiveImplementationDataType clientIdType = ModelHelpers.getSuitableUnsignedIntegerType(ei.getNumberOfClients(),
               false);
         /*
          * Choose a type that can store both the direct client ID and the
          * client ID of the transaction handle.
          */
         PrimitiveImplementationDataType transactionHandleClientIdType = transactionHandleType
               .getClientIdType();
         if (transactionHandleClientIdType.getSizeOf() > clientIdType.getSizeOf()) {
            clientIdType = transactionHandleClientIdType;
         }
         addElement(ClientRequestDataType.FIELD_CLIENT_ID, clientIdType);
      }
      if (ei.isStatusRequired()) {
         addElement(ClientRequestDataType.FIELD_STATUS, stdReturn);
      }
      if (ei.getBswRetValArg() != null) {
         addElement(ClientRequestDataType.FIELD_RETURN_VALUE, ei.getBswRetValArg().getImplementationDataType());
      }
      if (ei.hasInterEcuClients()) {
         addElement(ClientRequestDataType.FIELD_SEND_SIGNAL_ID, uint16);
      }
      // The field is added if it is required by the event or if any provider operation has a
      // transformer hard error event.
      if (ei.isTransformerErrorRequired() ||
            ei.getOperationInstances().stream().anyMatch(op -> (op instanceof POperationInstance) && (((POperationInstance) op).getTransformerHardErrorEventInstance() != null))) {
         addElement(ClientRequestDataType.FIELD_TRANSFORMER_ERROR, RteTransformerErrorType.getInstance());
      }
      if (ei.isExternalClientFlagRequired()) {
         addElement(ClientRequestDataType.FIELD_IS_EXTERNAL_CLIENT, bool);
      }
      if (ei.isMetaDataRequired()) {
         addElement(ClientRequestDataType.FIELD_META_DATA, uint16);
      }
      if (ei.isActivationReasonRequired()) {
         // If isActivationReasonRequired is true but no mapping has an activation reason, get()
         // throws NoSuchElementException.
         Optional<TaskEventMapping> eventMapping = ei.getMappings().stream().filter(mapping -> mapping.getActivationReason() != null).findAny();
         addElement(ClientRequestDataType.FIELD_ACTIVATION_REASON, eventMapping.get().getExecutableInstance().getActivationReasonDataType());
      }
   }

   /**
    * Select the arguments from the set of given POperationInstances that
    * qualify for selection. This is required in the case when a server
    * operation has multiple implementations which might have different
    * argument lengths on the same server argument. The largest
    * implementation is chosen to provide the client data.
    * 
    * @param operationInstances the operation instances associated with this
    *           event
    * @return A set of arguments on POperationInstances where each argument by
    *         name is appearing only once with highest fitting datatypes.
    */
   static public Set<PArgumentInstance> selectArgumentsFromPOperations(
         Set<? extends AbstractPOperationInstance<?, ?>> operationInstances) {

      /*
       * Any of the operation instances can be used here to determine the
       * argument names.
       */
      final Set<PArgumentInstance> setOfArguments = operationInstances.iterator().next().getArguments();
      // With a single operation instance, its own argument set is returned directly rather than a
      // new set.
      final Set<PArgumentInstance> result;

      if (operationInstances.size() == 1) {
         result = setOfArguments;
      } else {
         // size > 1
         result = new LinkedHashSet<>();

         /*
          * Collect, for each argument name, the arguments of that name from
          * all POperationInstances.
          */
         final Map<String, List<PArgumentInstance>> map = new LinkedHashMap<>();
         for (PArgumentInstance arg : setOfArguments) {
            // start a new bucket for all arguments found for this argument
            // name
            List<PArgumentInstance> argVariants = new ArrayList<>();
            /*
             * Iterate over all POperationInstances and add each argument to
             * the bucket
             */
            for (AbstractPOperationInstance<?, ?> poi : operationInstances) {
               // getArgByName returns null when an operation instance lacks this name; the size
               // loop below would then fail on that entry.
               argVariants.add(getArgByName(arg.getName(), poi.getArguments()));
            }
            map.put(arg.getName(), argVariants);
         }

         for (PArgumentInstance arg : setOfArguments) {
            // retrieve all the (same) arguments on different port interface
            // operations
            List<PArgumentInstance> argsForSamePosition = map.get(arg.getName());

            // Reset for each argument name, so the largest array is chosen per name independently.
            long totalSize = 0;
            {
               PArgumentInstance argumentForClientRequestDataType = null;
               for (PArgumentInstance argument : argsForSamePosition) {
                  AbstractImplementationDataType implementationDataType = argument.getImplementationDataType();
                  // A non-array variant is taken as is and stops the search, even if an array
                  // variant was seen earlier.
                  if (!implementationDataType.isArrayType()) {
                     // single argument, has only one (the same) type
                     argumentForClientRequestDataType = argument;
                     break;
                  } else {
                     long curr = ((ArrayImplementationDataType) implementationDataType).getTotalSize();
                     // Ties keep the first variant found. If every array variant has total size 0,
                     // nothing is selected and null is added to the result.
                     if (curr > totalSize) {
                        argumentForClientRequestDataType = argument;
                        totalSize = curr;
                     }
                  }
               }
               result.add(argumentForClientRequestDataType);
            }
         }
      }

      return result;
   }

   /**
    * Linear search by name; returns the first match, or null if none has that name.
    */
   private static PArgumentInstance getArgByName(String argName, Set<PArgumentInstance> setOfArguments) {
      PArgumentInstance result = null;
      for (PArgumentInstance arg : setOfArguments) {
         if (argName.equals(arg.getName())) {
            result = arg;
            break;
         }
      }
      return result;
   }

   public ClientRequestDataType(String name, AbstractROperationInstance<?, ?, ?> roi) {
      // Requester side. Only inter-ECU calls add argument, client ID, status and transformer error
      // fields; intra-ECU calls get only state and sequence number.
      super(name);
      Assert.assertNotNull("AbstractROperationInstance", roi);

      final PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance().getUint8();
      final PrimitiveImplementationDataType stdReturn = ImplementationDataTypes.getInstance().getStdReturnType();
      final TransactionHandleDataType transactionHandleType = ImplementationDataTypes.getInstance().getTransactionHandleType();
      addElement(ClientRequestDataType.FIELD_STATE, uint8);

      if (!roi.isInterEcuCall()) {
         PrimitiveImplementationDataType sequenceCounterType = transactionHandleType.getSequenceCounterType();
         addElement(ClientRequestDataType.FIELD_SEQUENCE_NUMBER, sequenceCounterType);
      } else {
         for (RArgumentInstance arg : roi.getArguments()) {
            addServerArgElement(arg.getName(), arg.getImplementationDataType());
         }
         // This cast assumes inter-ECU requester instances are ROperationInstance; other
         // subclasses throw ClassCastException.
         int numClients = ((ROperationInstance) roi).getCallSignal().getROIs().size();
         PrimitiveImplementationDataType clientIdType = ModelHelpers.getSuitableUnsignedIntegerType(numClients,
               false);
         /*
          * Choose a type that can store both the direct client ID and the
          * client ID of the transaction handle.
          */
         PrimitiveImplementationDataType transactionHandleClientIdType = transactionHandleType
               .getClientIdType();
         if (transactionHandleClientIdType.getSizeOf() > clientIdType.getSizeOf()) {
            clientIdType = transactionHandleClientIdType;
         }
         addElement(ClientRequestDataType.FIELD_CLIENT_ID, clientIdType);

         addElement(ClientRequestDataType.FIELD_STATUS, stdReturn);
         if (roi.getPortInstance().isGetTransformerErrors()) {
            addElement(ClientRequestDataType.FIELD_TRANSFORMER_ERROR, RteTransformerErrorType.getInstance());
         }
      }
   }

   @Override
   public ClientRequestDataInstance createCVariable(CharSequence name, EnumSet<CVariable.Options> options,
         CScope scope) {
      return new ClientRequestDataInstance(this, name, scope);
   }

   /**
    * Every server-argument element must go through here so that m_serverArgNames stays aligned
    * with the element order.
    */
   private void addServerArgElement(String name, AbstractImplementationDataType type) {
      m_serverArgNames.add(name);
      addElement(name, type);
   }

   String getElementName(RArgumentInstance rArg) {
      // Intra-ECU requester structs contain no argument elements, so name lookup applies only to
      // inter-ECU calls.
      Assert.assertTrue("getElementName(RArgumentInstance) may only be called for inter-ECU call", ((AbstractROperationInstance<?, ?, ?>) rArg.getOperationInstance()).isInterEcuCall());
      // The element name equals the argument name, as added in the inter-ECU constructor.
      return rArg.getName();
   }

   /**
    * Finds pArg by identity and returns the name at its position offset by the port argument
    * count. For example, with 2 port values, the third argument maps to index 4. Returns null if
    * not found.
    */
   String getElementName(PArgumentInstance pArg) {
      String result = null;
      final AbstractPOperationInstance<?, ?> poi = (AbstractPOperationInstance<?, ?>) pArg.getOperationInstance();

      final Iterator<PArgumentInstance> paIter = poi.getArguments().iterator();
      // Assumes the operation arguments iterate in the same order as used by
      // selectArgumentsFromPOperations when building this struct.
      int i = poi.getPortInstance().getPortArgumentValues().size(); // the
                                                                    // server
                                                                    // arguments
                                                                    // are at
                                                                    // the end
      while (paIter.hasNext()) {
         if (paIter.next() == pArg) {
            result = m_serverArgNames.get(i);
            break;
         }
         ++i;
      }

      return result;
   }

   /**
    * Maps a port argument value by identity to its name at the same index, since port values were
    * added first. Returns null if not found.
    */
   String getElementName(AbstractPOperationInstance<?, ?> poi, PortArgumentValue pdav) {
      String result = null;

      final Iterator<PortArgumentValue> pdavIter = poi.getPortInstance().getPortArgumentValues().iterator();
      int i = 0;
      while (pdavIter.hasNext()) {
         if (pdavIter.next() == pdav) {
            result = m_serverArgNames.get(i);
            break;
         }
         ++i;
      }

      return result;
   }
}
