/*
 * Models the server side of a client-server operation on a provided port and generates the C code
 * that returns its results to remote clients. The constructor builds the argument instances and
 * reads the queue length from the port's server com spec. connectArguments and
 * getMappedROperationInstance link this operation to a client-side ROperationInstance, through a
 * port interface mapping when one applies. mapSignals records each pair of call and result signals
 * together with their deserializer and serializer. The signal getters,
 * isReturnValueArgForXfrmCallRequired and generateTransformationAndSendResult all depend on that
 * stored state, so mapSignals must have registered a result signal before it is passed to them.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.CSSerializer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IServerComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperationMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Server-side operation instance owned by a provided port instance, paired with ROperationInstance
 * as its client-side counterpart.
 */
public class POperationInstance extends AbstractPOperationInstance<SwcPPortInstance, ROperationInstance> {

   /**
    * Creates one PArgumentInstance per operation argument, resolving each data type against the
    * port's owning component, and then sets the queue length.
    */
   public POperationInstance(SwcPPortInstance parent, IClientServerOperation clientServerOperation) throws OperationStatusException {
      super(parent, clientServerOperation);
      // create a parameter instance for each parameter
      for (IArgumentDataPrototype arg : clientServerOperation.getArguments().values()) {
         m_arguments.add(new PArgumentInstance(this, arg, AbstractSwcBswInstance.DataTypePair.processDataType(arg.getType(), parent.getParent())));
      }

      // Stays 0 when no server com spec of the port refers to this operation.
      long queueLength = 0;
      for (IPPortComSpec comSpec : parent.getPort().getProvidedComSpecs()) {
         if (comSpec instanceof IServerComSpec) {
            IServerComSpec scs = (IServerComSpec) comSpec;
            // Uses equals, not identity; if several server com specs name this operation, the last
            // one in iteration order wins.
            if (clientServerOperation.equals(scs.getOperation())) {
               queueLength = scs.getQueueLength();
            }
         }
      }

      setQueueLength(queueLength);
   }

   /**
    * Null until a caller sets it; this class only stores and returns it.
    */
   private TransformerHardErrorEventInstance m_transformerHardErrorEventInstance = null;

   /**
    * Call signal to paired result signal; insertion order follows mapSignals calls, so
    * getCallSignals and getResultSignals iterate in matching positions.
    */
   private Map<ReceiveSignal, SendSignal> m_callResultSignals = new LinkedHashMap<>();

   /**
    * Inverse of the call-to-result map, used to reach the call signal from a result signal when
    * checking for an autonomous error reaction.
    */
   private Map<SendSignal, ReceiveSignal> m_resultCallSignals = new LinkedHashMap<>();

   /**
    * Deserializer created by mapSignals for each call signal, returned by
    * getCallSignalDeserializer.
    */
   private Map<ReceiveSignal, CSDeserializer> m_callSignals2Deserializers = new LinkedHashMap<>();

   /**
    * Serializer created by mapSignals for each result signal, used when generating the result
    * transmission.
    */
   private Map<SendSignal, CSSerializer> m_resultSignals2Serializers = new LinkedHashMap<>();

   public TransformerHardErrorEventInstance getTransformerHardErrorEventInstance() {
      return m_transformerHardErrorEventInstance;
   }

   public void setTransformerHardErrorEventInstance(TransformerHardErrorEventInstance transformerHardErrorEventInstance) {
      m_transformerHardErrorEventInstance = transformerHardErrorEventInstance;
   }

   @Override
   @XmlElement(name = "executableRef")
   @XmlIDREF
   public RunnableInstance getDirectCallExecutableInstance() {
      return (RunnableInstance) super.getDirectCallExecutableInstance();
   }

   /**
    * This will connect the matching argument between the passed
    * operations instances
    * @param roi
    * @param portInterfaceMapping
    */
   public void connectArguments(ROperationInstance roi, IPortInterfaceMapping portInterfaceMapping) {

      // The mapping is empty when the interface mapping is not client-server or has no operation
      // mapping pairing these two operations; connection then falls back to the single-argument
      // overload.
      Map<IAutosarDataPrototype, IAutosarDataPrototype> argumentMap = createArgumentMapping(roi, portInterfaceMapping);
      if (argumentMap.isEmpty()) {// no mapping found, map by name
         connectArguments(roi);
         return;
      }

      // Both sides are indexed by argument prototype so that mapping keys can be resolved to
      // instances.
      Map<IAutosarDataPrototype, PArgumentInstance> refToPArgumentMap = new LinkedHashMap<IAutosarDataPrototype, PArgumentInstance>();
      Map<IAutosarDataPrototype, RArgumentInstance> refToRArgumentMap = new LinkedHashMap<IAutosarDataPrototype, RArgumentInstance>();
      for (PArgumentInstance pArgument : getArguments()) {
         refToPArgumentMap.put(pArgument.getArgumentDataPrototype(), pArgument);
      }

      for (RArgumentInstance rArgument : roi.getArguments()) {
         refToRArgumentMap.put(rArgument.getArgumentDataPrototype(), rArgument);
      }
      // The mapping stores each pair in both directions, so every pair is visited twice. For a
      // pair A on this side and B on the client side, key A adds B's instance to A's instance, and
      // key B sets A's instance on B's instance.
      for (IAutosarDataPrototype argument1 : argumentMap.keySet()) {
         if (refToPArgumentMap.containsKey(argument1)) {
            PArgumentInstance pArgument = refToPArgumentMap.get(argument1);
            RArgumentInstance rArgument = refToRArgumentMap.get(argumentMap.get(argument1));
            pArgument.addConnectedRArgumentInstance(rArgument);
         } else if (refToRArgumentMap.containsKey(argument1)) {
            RArgumentInstance rArgument = refToRArgumentMap.get(argument1);
            PArgumentInstance pArgument = refToPArgumentMap.get(argumentMap.get(argument1));
            rArgument.setConnectedPArgumentInstance(pArgument);
         }
      }
   }

   /**
    * Compares operations by identity and accepts the pair in either order (first/second or
    * second/first). The first matching operation mapping decides the result; any later ones are
    * ignored.
    */
   private Map<IAutosarDataPrototype, IAutosarDataPrototype> createArgumentMapping(ROperationInstance roi, IPortInterfaceMapping portInterfaceMapping) {
      if (portInterfaceMapping instanceof IClientServerInterfaceMapping) {

         for (IClientServerOperationMapping operationMapping : ((IClientServerInterfaceMapping) portInterfaceMapping).getOperationMappings()) {
            IClientServerOperation firstOperation = operationMapping.getFirstOperation();
            IClientServerOperation secondOperation = operationMapping.getSecondOperation();
            if ((getClientServerOperation() == firstOperation && roi.getClientServerOperation() == secondOperation)
                  || (getClientServerOperation() == secondOperation && roi.getClientServerOperation() == firstOperation)) {// found mapping

               Map<IAutosarDataPrototype, IAutosarDataPrototype> argumentRefMapping = new LinkedHashMap<IAutosarDataPrototype, IAutosarDataPrototype>();
               for (IDataPrototypeMapping argumentMapping : operationMapping.getArgumentMappings()) {
                  IAutosarDataPrototype argument1 = argumentMapping.getFirstDataPrototype();
                  IAutosarDataPrototype argument2 = argumentMapping.getSecondDataPrototype();
                  // Both directions are stored, so a lookup works whichever side the prototype
                  // belongs to.
                  argumentRefMapping.put(argument1, argument2);
                  argumentRefMapping.put(argument2, argument1);
               }
               return argumentRefMapping;
            }
         }
      }
      // Empty result tells connectArguments to connect by name instead.
      return Collections.emptyMap();
   }

   /**
    * Finds the client port's operation instance that corresponds to this operation. Without a
    * client-server interface mapping, it looks up the same operation object.
    */
   public ROperationInstance getMappedROperationInstance(IPortInterfaceMapping portInterfaceMapping, SwcRPortInstance requirePortInstance) {
      IClientServerOperation rOperation = (IClientServerOperation) getClientServerOperation();
      if (portInterfaceMapping instanceof IClientServerInterfaceMapping) {
         Map<IClientServerOperation, IClientServerOperation> portIfOperationMappings = createOperationMapping((IClientServerInterfaceMapping) portInterfaceMapping);
         // Becomes null when this operation is in no operation mapping, because the map then has
         // no entry for it.
         rOperation = portIfOperationMappings.get(rOperation);
      }
      return requirePortInstance.getOperationInstance(rOperation);
   }

   /**
    * Builds a symmetric map from every operation mapping. If an operation appears in several
    * mappings, the last put for that key wins.
    */
   private Map<IClientServerOperation, IClientServerOperation> createOperationMapping(IClientServerInterfaceMapping portInterfaceMapping) {
      Map<IClientServerOperation, IClientServerOperation> portInterfaceMap = new LinkedHashMap<IClientServerOperation, IClientServerOperation>();
      Set<? extends IClientServerOperationMapping> operationMappings = portInterfaceMapping.getOperationMappings();
      for (IClientServerOperationMapping operationMapping : operationMappings) {
         IClientServerOperation firstOperation = operationMapping.getFirstOperation();
         IClientServerOperation secondOperation = operationMapping.getSecondOperation();
         portInterfaceMap.put(firstOperation, secondOperation);
         portInterfaceMap.put(secondOperation, firstOperation);
      }
      return portInterfaceMap;
   }

   /**
    * Registers one inter-ECU call/result signal pair for this operation, creating the receive and
    * send signals in their partitions and building the deserializer and serializer chains.
    */
   @Override
   public void mapSignals(SignalContainer comCallSignal, SignalContainer comReceiveSignal) {
      // create signal 
      ReceiveSignal callSignal = comCallSignal.getPartition().addOrGetReceiveSignal(comCallSignal);
      // Binding this operation and the transformer chain to the call signal ties the incoming
      // request to this server operation.
      callSignal.setProvideOperationInstance(this);
      callSignal.setTransformerChain(comCallSignal.getTransformerChain());

      // create deserializer for call signal
      m_callSignals2Deserializers.put(callSignal, comCallSignal.getTransformerChain().createChainedInvTransformers(this));
      // sending result signals which correspond to the call signals
      SendSignal resultSignal = comReceiveSignal.getPartition().addOrGetSendSignal(comReceiveSignal);
      resultSignal.setProvideOperationInstance(this);
      resultSignal.setTransformerChain(comReceiveSignal.getTransformerChain());

      // map COM signals
      m_callResultSignals.put(callSignal, resultSignal);
      m_resultCallSignals.put(resultSignal, callSignal);
      // The serializer is built for this specific result signal, and its COM-facing transformer
      // must also know the signal so that it can send through it.
      CSSerializer serializer = comReceiveSignal.getTransformerChain().createChainedTransformers(this, resultSignal);// CSSerializer
      serializer.getComInterfacingTransformer().addSendSignal(resultSignal);

      m_resultSignals2Serializers.put(resultSignal, serializer);

      // Each container allocates metadata with reference to its partner, so the call and result
      // signals are set up as a pair.
      comCallSignal.allocateMetaDataRequired(comReceiveSignal);
      comReceiveSignal.allocateMetaDataRequired(comCallSignal);
   }

   /**
    * Returns null for a receive signal that mapSignals has not registered.
    */
   public CSDeserializer getCallSignalDeserializer(ReceiveSignal receiveSignal) {
      return m_callSignals2Deserializers.get(receiveSignal);
   }

   @Override
   @XmlElementWrapper(name = "resultSignals")
   @XmlElement(name = "resultSignalRef")
   @XmlIDREF
   public Collection<SendSignal> getResultSignals() {
      // Returns a live view in mapSignals order, parallel to getCallSignals.
      return m_callResultSignals.values();
   }

   @Override
   @XmlElementWrapper(name = "callSignals")
   @XmlElement(name = "callSignalRef")
   @XmlIDREF
   public Collection<ReceiveSignal> getCallSignals() {
      return m_callResultSignals.keySet();
   }

   public SendSignal getMappedResultSignal(ReceiveSignal callSignal) {
      return m_callResultSignals.get(callSignal);
   }

   /**
    * Read-only view that still reflects pairs added later by mapSignals.
    */
   public Map<ReceiveSignal, SendSignal> getCall2ResultSignalMap() {
      return Collections.unmodifiableMap(m_callResultSignals);
   }

   public CSSerializer getResultSignalSerializer(SendSignal resultSignal) {
      return m_resultSignals2Serializers.get(resultSignal);
   }

   @Override
   public boolean hasInterEcuClients() {
      // True as soon as mapSignals has registered at least one signal pair.
      return !getResultSignals().isEmpty();
   }

   @Override
   public Arguments getXfrmFunctionArguments() {
      Arguments result = new Arguments();
      for (AbstractArgumentInstance<?> arg : getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
         result.add(new Argument(arg.getDataTypesOfOuterPort(), arg.getName(), ArgumentDirectionType.IN));
      }
      return result;
   }

   @Override
   public Arguments getXfrmInvFunctionArguments() {
      Arguments result = new Arguments();
      for (AbstractArgumentInstance<?> arg : getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
         result.add(new Argument(arg.getDataTypesOfOuterPort(), arg.getName(), ArgumentDirectionType.OUT));
      }
      return result;
   }

   /**
    * Collects the executables of every task mapping of the operation-invoked event, without
    * duplicates and in first-seen order.
    */
   public Collection<? extends AbstractExecutableInstance> getProducerExecutables() {
      Set<AbstractExecutableInstance> producerRunnables = new LinkedHashSet<>();
      for (TaskEventMapping mapping : getOperationInvokedEventInstance().getMappings()) {
         producerRunnables.add(mapping.getExecutableInstance());
      }
      return producerRunnables;
   }

   @Override
   public boolean isReturnValueArgForXfrmCallRequired(SendSignal sendSignal) {
      // app errors or autonomous error reaction
      return getApplicationErrors().size() > 0 || m_resultCallSignals.get(sendSignal).hasAutonomousErrorReaction();
   }

   @Override
   public boolean isReturnValueArgForInvXfrmCallRequired() {
      // The inverse (call) transformation never takes a return value argument for this operation.
      return false;
   }

   /**
    * Emits the code that serializes and sends the server's result on one result signal. When the
    * paired call signal uses autonomous error reaction, the code branches at runtime on the
    * transformer error from the client request.
    */
   public void generateTransformationAndSendResult(ICallingContext context, TransactionHandleDataType.TransactionHandleInstance transactionHandle, CPrimitiveVariable metaData,
         ICValue serverRunnableRetVal, CBlock block, SendSignal resultSignal, List<ICValue> resultValues, CPrimitiveVariable status,
         XfrmErrorVariable clientRequestXfrmError) {

      if (m_resultCallSignals.get(resultSignal).hasAutonomousErrorReaction()) { // handle autonomous error reaction
         // check for hard error
         CPrimitiveVariable callSigXfrmHardError = clientRequestXfrmError.getErrorCode();
         // If deserializing the request hit a hard transformer error, the response is built
         // without the server's outputs.
         IfBlock hardError = block.ifBlock(XfrmUtils.XFRM_IS_HARD_ERROR(callSigXfrmHardError));
         {
            hardError.comment("Autonomous error reaction");
            // Sends the hard error code as the return value, with default values in place of the
            // outputs.
            generateTransformationAndSendResult(context, transactionHandle, metaData, callSigXfrmHardError, hardError, resultSignal,
                  getResultValuesForAutonomousErrorReaction(), status);
         }
         ElseBlock standardServerResponse = hardError.elseBlock();
         {
            standardServerResponse.comment("Standard server response");
            // finally, call standard handling
            generateTransformationAndSendResult(context, transactionHandle, metaData, (serverRunnableRetVal == null) ? IRteErrorCodes.RTE_E_OK
                  : serverRunnableRetVal, standardServerResponse, resultSignal, resultValues, status);
         }

      } else {
         // Without autonomous error reaction, the return value is passed on unchanged and may be
         // null.
         generateTransformationAndSendResult(context, transactionHandle, metaData, serverRunnableRetVal, block, resultSignal, resultValues, status);
      }
   }

   /**
    * Generates serialization into the COM-facing transformer's buffer and then the send, which
    * only runs when status is not RTE_E_HARD_TRANSFORMER_ERROR.
    */
   private void generateTransformationAndSendResult(ICallingContext context, TransactionHandleDataType.TransactionHandleInstance transactionHandle, CPrimitiveVariable metaData,
         ICValue returnValueArg, CBlock block, SendSignal resultSignal, List<ICValue> resultValues, CPrimitiveVariable status) {
      // Requires resultSignal to have been registered by mapSignals; otherwise no serializer is
      // found.
      CSSerializer serializer = getResultSignalSerializer(resultSignal);
      // get some handles
      AbstractStdTransformer comInterfacingTransformer = serializer.getComInterfacingTransformer();
      CArray bufferVar = comInterfacingTransformer.getBufferVar(block);
      CPrimitiveVariable bufferLengthVar = comInterfacingTransformer.getBufferLengthVar(block);
      // serialize and sending result signal  
      serializer.generateXfrmChainExecution(block, transactionHandle, returnValueArg, resultValues, status, null);
      IfBlock serializerNotHardError = block.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
      // On the COM partition the signal is sent directly. Otherwise buffer and length go to
      // another partition through the first mapped IP channel, so at least one must exist.
      if (comInterfacingTransformer.isOnComPartition(resultSignal)) {
         ExternalSendGenerator.generateSendSignal(serializerNotHardError, resultSignal, bufferVar, bufferLengthVar, null, null, metaData);
      } else {
         resultSignal.getMappedIPChannels().iterator().next().generateIPSendWriteAndSendSigs(context,
               serializerNotHardError, status, metaData, new ICValue[] { bufferVar, bufferLengthVar });
      }
   }

   /**
    * Builds one placeholder per INOUT and OUT argument, in getArgInsts order: a null pointer for
    * complex types and the type's zero initializer otherwise. For example, one struct OUT argument
    * and one integer OUT argument give the null pointer followed by the integer's zero value.
    */
   private List<ICValue> getResultValuesForAutonomousErrorReaction() {
      List<ICValue> resultValues = new ArrayList<>();
      for (PArgumentInstance arg : getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
         if (arg.getImplementationDataType().isComplexType()) {
            resultValues.add(CNullPtrDefine.INSTANCE);
         } else {
            resultValues.add(arg.getImplementationDataType().getZeroInitializationValue());
         }

      }
      return resultValues;
   }
}
