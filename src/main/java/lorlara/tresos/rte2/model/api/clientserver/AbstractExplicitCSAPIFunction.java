/*
 * Common base for explicit client-server API functions bound to one required operation instance.
 * Port and naming come from that operation, and the return type is always the standard return
 * type. Static helpers declare the local variables shared by generated code under fixed names:
 * Rte_Ret, Rte_SeqNo, Rte_CurrentTask and Rte_ResultAvailable. Subclass generators and other
 * callers therefore refer to the same variables by name.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractExplicitCSAPIFunction extends AbstractExplicitPortAPIFunction
{

  /**
   * Transformer error variable; stays null unless a subclass assigns it.
   */
  @XmlElement
  protected XfrmErrorVariable m_transformerError = null;

  @XmlElement(name = "operationInstanceRef")
  @XmlIDREF
  private final ROperationInstance m_operationInstance;

  public AbstractExplicitCSAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance rOperationInstance)
  {
    super(swci, name);
    Assert.assertNotNull("rOperationInstance", rOperationInstance);
    m_operationInstance = rOperationInstance;
  }

  public ROperationInstance getOperationInstance()
  {
    return m_operationInstance;
  }

  @Override
  public String getVariableOperationName()
  {
    return getOperationInstance().getName();
  }

  @Override
  protected SwcRPortInstance getPortInstance()
  {
    return getOperationInstance().getPortInstance();
  }

  @Override
  protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType)
  {
    return ImplementationDataTypes.getInstance().getStdReturnType();
  }

  public static CPrimitiveVariable getRetVariable(CBlock context)
  {
    // Rte_Ret starts as RTE_E_OK, so the generated function reports success unless later
    // statements overwrite it.
    return (CPrimitiveVariable) context.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Ret", IRteErrorCodes.RTE_E_OK);
  }

  public static CPrimitiveVariable getSequenceNoVariable(CBlock context)
  {
    AbstractImplementationDataType seqNoType = ImplementationDataTypes.getInstance().getTransactionHandleType().getSequenceCounterType();
    // The sequence number uses the transaction handle's sequence counter type and gets no initial
    // value.
    return (CPrimitiveVariable) context.addLocalVariable(seqNoType, "Rte_SeqNo", null);
  }

  protected ClientDataStructureInstance getClientInstanceVariable()
  {
    // Resolves the operation's client data structure variable in the context of this API's
    // function block.
    return getOperationInstance().getClientInstanceVariable(function);
  }

  public static CPrimitiveVariable getCurrentTaskVariable(CFunctionBlock function)
  {
    return (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType),
      "Rte_CurrentTask", null);
  }

  protected CPrimitiveVariable getResultAvailableVariable()
  {
    return getResultAvailableVariable(function);
  }

  public static CPrimitiveVariable getResultAvailableVariable(CFunctionBlock function)
  {
    // The flag starts as FALSE, so code that reads it sees no result until a statement sets it.
    return (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(), "Rte_ResultAvailable", CDefine.FALSE);
  }

  /**
   * Matches by the name of the C variable behind each function argument and returns the first
   * match, or null when no argument has the operation argument's name.
   */
  public static Argument getFunctionArgument(RArgumentInstance operationArgment, CFunctionBlock function)
  {
    for (Argument argument : function.getArguments().values())
    {
      if (operationArgment.getName().equals(argument.getCVariable().getName()))
      {
        return argument;
      }
    }
    return null;
  }

}
