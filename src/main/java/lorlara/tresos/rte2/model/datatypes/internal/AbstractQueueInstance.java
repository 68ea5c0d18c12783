/*
 * Gives queue structure instances typed access to their head, tail and queue elements, and sends
 * all queue code generation through one QueueAccessGenerator built in the constructor. The
 * generator is given this structure's own elements, so the condition, enqueue, dequeue and empty
 * methods only forward to it. The code they produce reads and writes these same head, tail and
 * array members.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.QueueAccessGenerator;

import java.util.Collections;
import java.util.EnumSet;

/**
 * Base class for structure instances of queue types.
 *
 * Provides access to the head, tail and queue elements of the structure and
 * delegates code generation for queue operations to a QueueAccessGenerator.
 */
public abstract class AbstractQueueInstance extends CStructure
{
	/*
	 * All head/tail logic is in this class.
	 */
	protected final QueueAccessGenerator qag;

	public AbstractQueueInstance(AbstractQueueType dataType,
			String name, CComplexValue initialValue,
			EnumSet<Options> options, CScope scope)
	{
		// The generator is built from elements looked up on this structure, so it can only be
		// created after the superclass constructor has run.
		super(dataType, name, initialValue, options, scope);
		// Both the configured length and the array's size are passed because they can differ.
		// AbstractQueueType gives a configured length of 0 a one-element array, so such a queue
		// passes 0 together with the size of that array. The instance name is passed on as well.
		qag = new QueueAccessGenerator(
					Collections.singletonList(getQueue()), null,
					getHead(), getTail(),
					(CPrimitiveVariable)getElement("ldcReader"),
					(CPrimitiveVariable)getElement("ldcWriter"),
					getDataType().getConfiguredLength(),
					getQueue().getSizeOfCurrentDimension(),
					getName());
	}

	@Override
	public AbstractQueueType getDataType()
	{
		return (AbstractQueueType) super.getDataType();
	}

	public final CPrimitiveVariable getHead()
	{
		return (CPrimitiveVariable) getElement("head");
	}

	public final CPrimitiveVariable getTail()
	{
		return (CPrimitiveVariable) getElement("tail");
	}

	public final CArray getQueue()
	{
		return (CArray) getElement("queue");
	}

	/** @see #qag */
	public ICBoolean getQueueFullCondition(CBlock dstb)
	{
		return qag.getQueueFullCondition(dstb);
	}

	/** @see #qag */
	public ICBoolean getQueueEmptyCondition(CBlock dstb)
	{
		return qag.getQueueEmptyCondition(dstb);
	}

	/** @see #qag */
	public ICBoolean getQueueNotEmptyCondition(CBlock dstb)
	{
		return qag.getQueueNotEmptyCondition(dstb);
	}

	/** @see #qag */
	public void generateEnqueueNoCheck(CStatements code, ICValue element)
	{
		qag.generateEnqueueNoCheck(code, element);
	}

	/** @see #qag */
	public void generateDequeueNoCheck(CStatements code, CVariable element)
	{
		qag.generateDequeueNoCheck(code, element);
	}

	/** @see #qag */
	public void generateEmptyQueue(CStatements code)
	{
		qag.generateEmptyQueue(code);
	}

}
