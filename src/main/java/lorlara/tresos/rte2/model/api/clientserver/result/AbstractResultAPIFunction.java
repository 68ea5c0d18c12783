/*
 * Builds the shared part of the Rte Result API function for a client-server operation; the
 * constructor links the new object to its operation instance. Subclasses use its helpers while
 * they emit the C body. getInternalArguments collects the INOUT and OUT arguments plus an optional
 * transformer error argument. getLocalResultVars2FunctionArgs and
 * assignLocalResultVarsToFunctionArgs stage received values in locals and then copy them to the
 * arguments. generateStatusAssignment sets the returned status, and generateUnconnected emits the
 * body used when no real call can be made.
 */
package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents all C-functions of the Rte-Api: obj.Result.<br />
 */
public abstract class AbstractResultAPIFunction extends AbstractExplicitCSAPIFunction {
	
	/**
	 * Timeout for the blocking wait; 0 means none, and the blocking subclass acts on it only when
	 * it is greater than 0, so a negative value also means no timeout.
	 */
	private long m_timeout;
	
	/**
	 * sets the timeout of the result API function.<br />
	 * default (0) means no timeout set.<br />
	 */
	public void setTimeout(long timeout) {
		m_timeout = timeout; 
	}

	/**
	 * get the timeout of the result API function.<br />
	 * default (0) means no timeout set.<br />
	 */
	public long getTimeout() {
		return m_timeout; 
	}
	
    public AbstractResultAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance rOperationInstance) {
        super(swci, name, rOperationInstance);
        // Links the operation back to this function during construction, before any subclass
        // constructor body runs.
        rOperationInstance.setResultAPIFunction(this);
    }

    @Override
    public String getAPIName() {
        return "Result";
    }
    
    @Override
    protected boolean isElided() {
    	// Elided only if the base class reports elision, the function is not forced unconnected
    	// and the operation is unconnected; any one of these three yields a real body.
    	if (!super.isElided() || isForceUnconnected() || getOperationInstance().isConnected()) {
    		return false;
    	}
    	return true;
	}

    /**
     * creates all arguments for this API function<br />
     */
    @Override
    public Arguments getInternalArguments() {
        Arguments arguments = new Arguments();
        // Only INOUT and OUT arguments belong in the signature, because this function hands
        // results back rather than sending inputs.
        for (RArgumentInstance argument : getOperationInstance().getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
            arguments.add(new Argument(argument, argument.getDirection())); // type is enough
        }
        // Side effect: stores the optional transformer error argument in m_transformerError,
        // overwriting it on every call, including the call from generateUnconnected.
        m_transformerError = XfrmUtils.addTransformerErrorArgument(arguments, getPortInstance());
        return arguments;
    }
    
    @Override
    public int getDetServiceId() {
        return 29;
    }

	/**
	 * get all local result variables with their function argument mappings.<br />
	 * sequence counter is also added with no function argument.<br />
	 * also xfrm error and app error is added.
	 */
	protected Map<CVariable, CVariable> getLocalResultVars2FunctionArgs(Set<RArgumentInstance> roiMappedArgs, CPrimitiveVariable sequenceCounter) {
		// Insertion order is kept: sequence counter first, then the mapped arguments in set order,
		// then the server return value if present, then the transformer error; for example args a
		// and b give keys counter, Rte_a, Rte_b, [retval], xfrmError.
		LinkedHashMap<CVariable, CVariable> localResultVarsFunctionArgs = new LinkedHashMap<CVariable, CVariable>();
		
        localResultVarsFunctionArgs.put(sequenceCounter, null);
        for (RArgumentInstance roidMappedArg : roiMappedArgs) {
        	// Each staging local is named "Rte_" plus the argument name and lives in the generated
        	// function's local scope.
        	CVariable localResultVar = function.addLocalVariable(roidMappedArg.getImplementationDataType().createCVariable("Rte_" + roidMappedArg.getName(), null, CScope.LOCAL));
        	CVariable functionArgVar = AbstractExplicitCSAPIFunction.getFunctionArgument(roidMappedArg, function).getCVariable();
			localResultVarsFunctionArgs.put(localResultVar, functionArgVar);
        }
        CVariable serverExeRetVal = getOperationInstance().getServerExeRetValVar(function);
        if (serverExeRetVal != null) {
        	localResultVarsFunctionArgs.put(serverExeRetVal, null);
        }
        localResultVarsFunctionArgs.put(XfrmUtils.getErrorVariable(function), null);
		return localResultVarsFunctionArgs;
	}
	
	protected void assignLocalResultVarsToFunctionArgs(Map<CVariable, CVariable> localResultVars2FunctionArgs, CBlock block) {
		for (Map.Entry<CVariable, CVariable> localResultArg2functionArg : localResultVars2FunctionArgs.entrySet()) {
			// The function argument is the target and the local is the source; entries stored with
			// a null target go through the same null-safe helper.
			CVariable.generateAssignValueNullSafe(block, localResultArg2functionArg.getValue(), localResultArg2functionArg.getKey());
		}
	}

	protected void generateStatusAssignment(CBlock block, XfrmErrorVariable xfrmError) {
        CVariable serverExeRetVal = getOperationInstance().getServerExeRetValVar(function);
        CBlock blockForXfrmUpdateStatusMacro = block;
        if (serverExeRetVal != null) {
	        // An application error from the server takes priority: status becomes that value, and
	        // the transformer status macro runs only in the else branch.
	        IfBlock appErrNotOk = block.ifBlock(serverExeRetVal.isNotEqualTo(IRteErrorCodes.RTE_E_OK));
	        appErrNotOk.appendsn(getStatusVariable().assignValue(serverExeRetVal));
	        blockForXfrmUpdateStatusMacro = appErrNotOk.elseBlock();
        }
        blockForXfrmUpdateStatusMacro.appendsn(XfrmUtils.generateXfrmUpdateStatusMacro().call(xfrmError.getErrorCode(), getStatusVariable()));
	}

    protected void generateUnconnected() {
    	// Even the unconnected body declares every argument and marks it unused, then returns
    	// RTE_E_UNCONNECTED.
    	function.addUnusedArguments(getInternalArguments());
		function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
    }

}
