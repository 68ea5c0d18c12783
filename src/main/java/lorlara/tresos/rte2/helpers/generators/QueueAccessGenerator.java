package lorlara.tresos.rte2.helpers.generators;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueType;

import java.util.List;

/**
 * 
 * Helper class to generate queue-handling code.
 *
 */
public class QueueAccessGenerator 
{
  private final List<CArray> datas;
  private final CArray dataLength;
  private final CPrimitiveVariable head;
  private final CPrimitiveVariable tail;
  private final CPrimitiveVariable ldcReader;
  private final CPrimitiveVariable ldcWriter;
  private final long configuredQueueLength;
  private final long queueLength;
  private final String localHeadTailNameInfix;
 
  
  /**
   * 
   * Initialize this queue access generator.
   * 
   * @param datas The queue data to operate on.
   * @param dataLength Per-element data length array, or null if the elements have no dynamic length.
   * @param head Queue head index to operate on.
   * @param tail Queue tail index to operate on.
   * @param ldcReader LDC reader index to operate on.
   * @param ldcWriter LDC writer index to operate on.
   * @param configuredQueueLength The configured length of the queue to use.
   * It is used in the queue full condition; with a configured length of 0 the
   * indices are not advanced by enqueue and dequeue operations.
   * @param queueLength The actual queue length to use. See configuredQueueLength.
   * @param localHeadTailNameInfix Some symbolic infix to use as index names.
   */
  public QueueAccessGenerator(List<CArray> datas, CArray dataLength, CPrimitiveVariable head, 
      CPrimitiveVariable tail, CPrimitiveVariable ldcReader, CPrimitiveVariable ldcWriter, 
      long  configuredQueueLength, long queueLength, String localHeadTailNameInfix)
  {
    this.datas = datas;
    this.dataLength = dataLength;
    this.head = head;
    this.tail = tail;
    this.ldcReader = ldcReader;
    this.ldcWriter = ldcWriter;
    this.configuredQueueLength = configuredQueueLength;
    this.queueLength = queueLength;
    this.localHeadTailNameInfix = localHeadTailNameInfix;
  }
  
  /*
   * Enqueue function with additional checks
   */
  public void generateEnqueue(CStatements statements,
      CPrimitiveVariable status,
      IConstantProvider constants,      
      ICValue... valuesToWriteToQueues)
  {
    // The full check opens the if branch; enqueue code goes into its else block, so a full queue
    // never has its tail advanced or data written.
    IfBlock enqueuePossible = generatePreEnqueueCheckFullAndOverflow(statements, status, constants);
    generateEnqueueNoCheck(enqueuePossible.elseBlock(), valuesToWriteToQueues);
  }

  /*
   * Enqueue function without checks
   */
  public void generateEnqueueNoCheck(CStatements statements,
      ICValue... valuesToWriteToQueues)
  {

    if (datas.size() > 0)
    {
      CBlock block = statements.blockify(); //introduce a scope to avoid conflicts with local names
      statements = block;
      CPrimitiveVariable tailIdx = addAccessIndexVariable(block, tail);

      // Ensure that everything has set up before the RD is updated again
      statements.appendsn(OsAPI.AtomicsThreadFence());
      for (int i = 0; i < datas.size(); ++i) 
      { 
        ICValue dataToWriteToQueue = valuesToWriteToQueues[i];

        // Check for compliant def of dataToWriteToQueue.
        if ((dataToWriteToQueue instanceof CVariable)) 
        { 
          // Complex element types given as a pointer are dereferenced before the assignment, so
          // the element receives the value and not the address.
          dataToWriteToQueue = resolveData(datas.get(i), (CVariable) dataToWriteToQueue);
        }
        
        // With a length array only datas.get(0) is written; valuesToWriteToQueues[1] is taken as
        // the length, both for the copy size and for the stored length.
        if (!(dataLength == null)) 
        {
          // Write data (string, memcpy)
          statements.appendsn( //write data at tail (string data)
              ((CArray) getQueueElement(tailIdx, datas.get(i))).assignValue(
                            (CVariable) dataToWriteToQueue, 
                            (ICPrimitive) valuesToWriteToQueues[1]));

          // Write actual length into length element (string length)
          statements.appendsn( //write length at tail
              getQueueElement(tailIdx, dataLength).assignValue(valuesToWriteToQueues[1]));          
          // The loop stops here because the second value is the length, not data for a second
          // queue array.
          break;
        }
        // Write data to queue at tail index
        statements.appendsn(getQueueElement(tailIdx, datas.get(i)).assignValue(dataToWriteToQueue));
      }
      // Ensure that everything has set up before the Index is updated again
      statements.appendsn(OsAPI.AtomicsThreadFence());
    }
    // The tail is advanced even when datas is empty, so a data-less queue still counts its
    // elements through head and tail.
    incrementQueueIndex(statements,tail);
  }

  /**
   * The head is read once into a local copy so that the compared value cannot change between reads
   * while another context dequeues.
   */
  public ICBoolean getQueueFullCondition(CBlock block)
  {
    /* Queue is full if pWrite has a value of pRead plus queue length.
     * This function has to do a modulo.
     * 
     * Create a variable to hold an snapshot of pRead (atomic operation)
     */
    CPrimitiveVariable localHead = (CPrimitiveVariable) 
        head.generateLocalCopy(block, getLocalHeadTailCopyName(head));

    // pRead + ConfiguredQueueLength
    CPrimitiveValue increment = CPrimitiveValue.unsignedValue(configuredQueueLength);
    /* Modulo, because values of pRead and pWrite wrap around
     * at the head/tail maximum value.
     */
    ICValue value = localHead.add(increment).modulo(
        CPrimitiveValue.unsignedValue(AbstractQueueType.getHeadTailMaxValue(queueLength)));
    
    /* Condition is true if:
     * pWrite is equal to
     * (pRead + configured queue length) mod maxval
     */
    ICBoolean queueFullCondition = tail.isEqualTo(value);
    
    // Example: head 5, configured length 4, max value 8 gives (5 + 4) mod 8 = 1, so the queue is
    // full when the tail is 1.
    return queueFullCondition;
  }
  
  /**
   * True when head equals a local snapshot of the tail; the snapshot is added to the given block.
   */
  public ICBoolean getQueueEmptyCondition(CBlock block)
  {
    // pRead == pWrite, pWrite is read through a local snapshot
    ICBoolean queueEmptyCondition = head.isEqualTo
        (tail.generateLocalCopy(block, getLocalHeadTailCopyName(tail)));
    return queueEmptyCondition;
  }

  /**
   * Negation of the empty condition, with its own tail snapshot added to the given block.
   */
  public ICBoolean getQueueNotEmptyCondition(CBlock block)
  {
    // pRead != pWrite, pWrite is read through a local snapshot
    ICBoolean queueEmptyCondition = head.isNotEqualTo
        (tail.generateLocalCopy(block, getLocalHeadTailCopyName(tail)));
    return queueEmptyCondition;
  }

  /**
   * 
   * Convenience method to generate a useful name of a variable which is a snapshot of a
   * tail or head index variable.
   * 
   * @param var The queue index to generate the name for.
   * @return The special name for this variable.
   */
  private String getLocalHeadTailCopyName(CPrimitiveVariable var) 
  {
    // Two queues used in one scope need distinct infixes, or their snapshot names collide in the
    // generated code.
    return 
        "Rte_Local_" //local prefix
        + (localHeadTailNameInfix.isEmpty() ? var.getName() : localHeadTailNameInfix + "_" + var.getName()); //infix + var name
  }
  
  public CVariable resolveData(CArray queueData, CVariable valueToWriteToQueue) 
  {  
    // Check for complex and pointer.
    if (queueData.getDataType().getBaseType().isComplexType()
        && (valueToWriteToQueue instanceof CPointer)) 
    { 
      // Complex data given as a pointer: write the pointed-to value.
      valueToWriteToQueue = ((CPointer) valueToWriteToQueue).followRef(); 
    }
    return valueToWriteToQueue;
  }
  
  /*
   * Increment value of queueIndex by one (wrap around at the head/tail maximum value)
   */
  public void incrementQueueIndex(CStatements statements, CPrimitiveVariable queueIndex)
  {
    // If len of queue eq 0, nothing happens, else +1
    CPrimitiveValue increment;
    // With a configured length of 0 the increment is 0, so head and tail stay unchanged on every
    // operation.
    if (configuredQueueLength == 0)
    {
      increment = CPrimitiveValue.unsignedValue(0L);
    }
    else
    {
      increment = CPrimitiveValue.unsignedValue(1L);
    }
    // Indices count modulo the head/tail maximum, not modulo queueLength; the slot is derived
    // separately in addAccessIndexVariable.
    statements.appendsn(queueIndex.assignValue(
        queueIndex.add(increment).modulo(
        CPrimitiveValue.unsignedValue(AbstractQueueType.getHeadTailMaxValue(queueLength)))));
  }
  
  public CVariable getQueueElement(CPrimitiveVariable queueAccessIndex, CArray queue)
  {
    return queue.getElement(queueAccessIndex);
  }

  /*
   * Dequeue function: misc. checks and then dequeue
   */
  public void generateDequeue(CStatements statements,
      CPrimitiveVariable status,
      IConstantProvider constants,
      boolean checkEmptyQueue,
      CVariable... dests)
  {
    // Dequeue code goes into the statements returned by the check, i.e. the else block of the
    // empty test when that test is generated.
    statements = generatePreDequeueCheckEmptyAndOverflow(statements, status, constants, checkEmptyQueue).getFirst();
    generateDequeueNoCheck(statements, dests);
  }
 
  public CPrimitiveVariable addAccessIndexVariable(CBlock block,CPrimitiveVariable headTail) 
  {
    // Slot number is the index modulo queueLength, e.g. tail 9 with length 4 gives slot 1.
    ICPrimitive queueAccessIndex = headTail.modulo(CPrimitiveValue.unsignedValue(queueLength));
    CPrimitiveVariable accessIndex = 
        (CPrimitiveVariable) block.addLocalVariable(headTail.getDataType(), 
        getLocalHeadTailCopyName(headTail) + "Idx", queueAccessIndex); 
    return accessIndex;
  }

  public void generateDequeueNoCheck(CStatements statements,
      CVariable... dests)
  {
    if (datas.size() > 0)
    {
      CBlock block = statements.blockify(); //introduce a scope to avoid conflicts with local names
      statements = block;
      CPrimitiveVariable headIdx = addAccessIndexVariable(block, head);
      /* Read from queue
       * Barrier before copying the data, to ensure the data from the RD is
       * valid.
       */
      statements.appendsn(OsAPI.AtomicsThreadFence());
      // For dynamic-length data the length is read first because it is used as the copy size for
      // dests[0].
      if (!(dataLength == null)) 
      { // string
        statements.appendsn(dests[1].assignValue(getQueueElement(headIdx, dataLength)));
        statements.appendsn(((CArray) dests[0]).assignValue(
            getQueueElement(headIdx, datas.get(0)), 
            (ICPrimitive) dests[1]));
      } 
      else 
      { 
        // memcpy
        for (int i = 0; i < datas.size(); ++i) 
        {
          statements.appendsn(dests[i].assignValue(
              getQueueElement(headIdx, datas.get(i))));
        }
      }
      /* Barrier after reading the data from the RD, to guarantee the
       * data is referred in the RD before the WD is modified,
       * avoiding the case the data is overwritten
       */
      statements.appendsn(OsAPI.AtomicsThreadFence());
    }
    // The head is advanced after the trailing barrier, so the writer cannot reuse the slot before
    // the data is copied out.
    incrementQueueIndex(statements, head);
  }

  public void generateEmptyQueue(CStatements statements)
  {
    // Set pRead=pWrite
    statements.appendsn(head.assignValue(tail));
    // The LDC reader is reset only when both LDC indices exist.
    if ((ldcReader != null) && (ldcWriter != null))
    {
      // Reset LDC reader, set RD = WD
      statements.appendsn(ldcReader.assignValue(ldcWriter));
    } 
  }
  
  public Pair<CStatements,IfBlock> generatePreDequeueCheckEmptyAndOverflow(CStatements statements,
      CPrimitiveVariable status,
      IConstantProvider constants,
      boolean checkEmptyQueue)
  {
    /*
     * introduce a scope to avoid conflicts with local names and also 
     * calculate queueEmptyCondition  in this scope
     */
    IfBlock ifBlockQueueEmpty = null;
    if (checkEmptyQueue) 
    {
      CBlock block = statements.blockify();
      ifBlockQueueEmpty = block.ifBlock(getQueueEmptyCondition(block));
      
      if (status != null)
      {
        ifBlockQueueEmpty.appendsn(status.assignValue(
          constants.getENoData()));
      } 
      // Later checks and the dequeue itself go into the else branch, so they run only for a
      // non-empty queue.
      statements = ifBlockQueueEmpty.elseBlock();
    }   
    if ((ldcReader != null) && (ldcWriter != null))
    {
      // Check LDC to notify OVERFLOW
      IfBlock overflowOccured;
      // A mismatch between LDC reader and writer means enqueues were rejected as full since the
      // last read.
      overflowOccured = statements.ifBlock(
              ldcReader.isNotEqualTo(ldcWriter));
      if (status != null)
      {
        // Add E_LOST_DATA to status variable (overflow)
        overflowOccured.appendsn(status.assignByBitOr(
            constants.getELostData()));
      }
      // After an LDC notification reader index must forward to writer index
      overflowOccured.appendsn(ldcReader.assignValue(ldcWriter));
    }
    // The second element is null when checkEmptyQueue is false.
    return new Pair<CStatements,IfBlock>(statements,ifBlockQueueEmpty);
  }
  
  public IfBlock generatePreEnqueueCheckFullAndOverflow(CStatements statements,
        CPrimitiveVariable status,
        IConstantProvider constants)
    {
      /*
       * introduce a scope to avoid conflicts with local names and also 
       * calculate queueFullCondition  in this scope
       */
      CBlock block = statements.blockify();      
      
      /*
       * Generate the if condition (queue full)
       */
                                             
      IfBlock ifBlockQueueFull = block.ifBlock(getQueueFullCondition(block));

      // Each rejected enqueue advances the LDC writer, which the dequeue side then reports as lost
      // data.
      if (!(ldcWriter == null)) 
      {   
        // RTE does increment of the LDC writer per queue call
        ifBlockQueueFull.appendsn(ldcWriter.increment());
      }       
      if (status != null)
      {
        // The status is overwritten with the limit error, not ORed.
        ifBlockQueueFull.appendsn(status.assignValue(constants.getELimit()));
      }
      return ifBlockQueueFull;
    }
}
