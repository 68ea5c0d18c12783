/*
 * Builds the C fragments that generated RTE code uses for transformer error handling.
 * Function-like macros classify a transformer error code as hard or soft by testing the severity
 * mask bits. Further macros and inline statements fold such an error into an API status value,
 * where a hard error overrides the status and a soft error replaces it only when the status still
 * allows it. Helpers declare the local Rte_XfrmError and Rte_XfrmErrorCode variables in the
 * enclosing function block and reset them inside task functions. It also derives transformer
 * buffer lengths, either from the COM container size or from the configured buffer computation
 * formula.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CPrimitiveMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CStructMacroVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.os.TaskFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;

/**
 * Utility for handling transformer detailed error reporting.
 */
public final class XfrmUtils {
    /**
     * Adds a transformer error argument to the formal arguments list.
     * 
     * @param arguments the arguments list
     * @param port the port to which the argument belongs
     * @return the service argument or null if error feedback is not configured for the port
     */
    public static XfrmErrorVariable addTransformerErrorArgument(Arguments arguments, AbstractSwcPortInstance port) {
        // The OUT argument is created only when the port is configured to get transformer errors;
        // otherwise nothing is appended and null is returned, which the assignment helpers below
        // treat as "no argument to fill".
        if (port.isGetTransformerErrors()) {
            RteTransformerErrorType errorType = RteTransformerErrorType.getInstance();
            Argument transformerErrorArgument = new lorlara.tresos.rte2.cobjects.Argument(errorType, "transformerError",
                    ArgumentDirectionType.OUT);
            arguments.add(transformerErrorArgument);
            // The cast requires that the C variable of an argument typed with
            // RteTransformerErrorType is an XfrmErrorVariable; any other class would raise a
            // ClassCastException here.
            return (XfrmErrorVariable) transformerErrorArgument.getCVariable();
        }
        return null;
    }

    public static ICPrimitive XFRM_IS_HARD_ERROR(CPrimitiveVariable xfrmErrorCode) {
        // A new macro definition is built on each call and then invoked with the given variable;
        // the result is cast to ICPrimitive so it can be combined with logicalNot or logicalAnd,
        // as generateNotHardErrorBlock and generateSerializerErrorPrioritization do.
        CFunctionLikeMacro function = getXfrmIsHardErrorMacro();
        return (ICPrimitive) function.call(xfrmErrorCode);
    }

    public static CFunctionLikeMacro getXfrmIsHardErrorMacro() {
        CPrimitiveMacroVariable xfrmIsHardErrorArgument = new CPrimitiveMacroVariable("x");
        // The macro body is (x & severity mask) != 0u, so any set severity bit marks a hard error
        // regardless of the remaining bits of the code.
        ICBoolean xfrmIsHardErrorExpression =
                xfrmIsHardErrorArgument.bitAnd(IRteDefines.RTE_XFRM_ERROR_SERVERITY_MASK)
                        .isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
        return new CFunctionLikeMacro("RTE_XFRM_IS_HARD_ERROR", xfrmIsHardErrorExpression, ImplementationDataTypes
                .getInstance().getBoolean(), new CVariable[]{xfrmIsHardErrorArgument});
    }

    public static ICPrimitive XFRM_IS_SOFT_ERROR(CPrimitiveVariable xfrmErrorCode) {
        CFunctionLikeMacro function = getXfrmIsSoftErrorMacro();
        return (ICPrimitive) function.call(xfrmErrorCode);
    }

    public static CFunctionLikeMacro getXfrmIsSoftErrorMacro() {
        CPrimitiveMacroVariable xfrmIsSoftErrorArgument = new CPrimitiveMacroVariable("x");
        // A soft error is a code other than E_OK with no severity bits set; together with the hard
        // macro this makes hard and soft mutually exclusive, and E_OK counts as neither.
        ICBoolean xfrmIsSoftErrorExpression =
                xfrmIsSoftErrorArgument.isNotEqualTo(IStdErrorCodes.E_OK)
                        .logicalAnd(
                                xfrmIsSoftErrorArgument.bitAnd(IRteDefines.RTE_XFRM_ERROR_SERVERITY_MASK)
                                        .isEqualTo(CPrimitiveValue.unsignedValue(0L)));
        return new CFunctionLikeMacro("RTE_XFRM_IS_SOFT_ERROR", xfrmIsSoftErrorExpression, ImplementationDataTypes
                .getInstance().getBoolean(), new CVariable[]{xfrmIsSoftErrorArgument});
    }

    /**
     * Generates the assignment of the transformer error argument of an API/Callout to the local xfrm error object in the
     * parent task function.
     * 
     * @param block block where the generated statement should be added
     * @param transformerErrorArgument transformer error argument
     * @param transformerError variable for the local transformer error object
     */
    public static void generateTransformerErrorArgAssignment(
            CStatements block,
            XfrmErrorVariable transformerErrorArgument,
            XfrmErrorVariable transformerError) {
        // A null argument means the port has no error feedback (see addTransformerErrorArgument),
        // so no assignment is generated.
        if (transformerErrorArgument != null) {
            block.appendsn(transformerErrorArgument.assignValue(transformerError));
        }
    }

    /**
     * Generates the assignment of the transformer error argument of an API/Callout to the local xfrm error object in the
     * parent task function.
     * 
     * @param transformerErrorArg transformer error argument
     * @param statements block where the generated statement should be added
     */
    public static void generateTransformerErrorArgAssignment(XfrmErrorVariable transformerErrorArg, CStatements statements) {
        if (transformerErrorArg != null) {
            // The local error object is looked up or declared in the function that encloses these
            // statements, and the argument is then assigned from it by the three-argument
            // overload.
            XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(statements.getFunctionBlock());
            XfrmUtils.generateTransformerErrorArgAssignment(statements, transformerErrorArg, localXfrmErrorVar);
        }

    }

    public static CFunctionLikeMacro generateXfrmUpdateStatusMacro() {
        CStatements statements = new CStatements();
        CPrimitiveMacroVariable status = new CPrimitiveMacroVariable("status");
        CPrimitiveMacroVariable xfrmErrorCode = new CPrimitiveMacroVariable("xfrmErrorCode");

        // The outer if keeps the status untouched when the transformer returned E_OK; the returned
        // macro body is this if block, not the surrounding statements.
        IfBlock errorBlock = statements.ifBlock(xfrmErrorCode.isNotEqualTo(IStdErrorCodes.E_OK));

        IfBlock hardErrorBlock =
                errorBlock.ifBlock(xfrmErrorCode.bitAnd(IRteDefines.RTE_XFRM_ERROR_SERVERITY_MASK).isNotEqualTo(
                        CPrimitiveValue.unsignedValue(0L)));
        // A hard error overwrites the status whatever its previous value.
        hardErrorBlock.appendsn(status.assignValue(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));

        // A soft error only replaces a status that is still E_OK, so an earlier error status, for
        // example a hard transformer error from a previous transformer, is kept.
        IfBlock softErrorBlock = hardErrorBlock.elseIfBlock(status.isEqualTo(IStdErrorCodes.E_OK));
        softErrorBlock.appendsn(status.assignValue(IRteErrorCodes.RTE_E_SOFT_TRANSFORMER_ERROR));

        // Macro parameters are ordered as xfrmErrorCode, then status, and generated calls must
        // pass them in that order.
        return new CFunctionLikeMacro("RTE_XFRM_UPDATE_STATUS",
                errorBlock,
                xfrmErrorCode,
                status);
    }

    public static CFunctionLikeMacro generateXfrmUpdateStatusAndXfrmErrorMacro() {
        CStatements statements = new CStatements();
        CStructMacroVariable xfrmError =
                new CStructMacroVariable(RteTransformerErrorType.getInstance(), "xfrmError");
        CPrimitiveMacroVariable status = new CPrimitiveMacroVariable("status");
        CPrimitiveMacroVariable xfrmErrorCode = new CPrimitiveMacroVariable("xfrmErrorCode");
        CPrimitiveMacroVariable xfrmClass = new CPrimitiveMacroVariable("xfrmClass");

        IfBlock errorBlock = statements.ifBlock(xfrmErrorCode.isNotEqualTo(IStdErrorCodes.E_OK));

        // Same classification as RTE_XFRM_UPDATE_STATUS; in addition, the xfrmError struct
        // receives the class and code exactly when the status is changed, so the struct always
        // describes the error that decided the status.
        IfBlock hardErrorBlock =
                errorBlock.ifBlock(xfrmErrorCode.bitAnd(IRteDefines.RTE_XFRM_ERROR_SERVERITY_MASK).isNotEqualTo(
                        CPrimitiveValue.unsignedValue(0L)));
        {
            hardErrorBlock.appendsn(status.assignValue(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
            hardErrorBlock.appendsn(xfrmError.getElement("transformerClass").assignValue(xfrmClass));
            hardErrorBlock.appendsn(xfrmError.getElement("errorCode").assignValue(xfrmErrorCode));
        }
        IfBlock softErrorBlock = hardErrorBlock.elseIfBlock(status.isEqualTo(IStdErrorCodes.E_OK));
        {
            softErrorBlock.appendsn(status.assignValue(IRteErrorCodes.RTE_E_SOFT_TRANSFORMER_ERROR));
            softErrorBlock.appendsn(xfrmError.getElement("transformerClass").assignValue(xfrmClass));
            softErrorBlock.appendsn(xfrmError.getElement("errorCode").assignValue(xfrmErrorCode));
        }
        // Parameter order is xfrmErrorCode, status, xfrmError, xfrmClass.
        CFunctionLikeMacro macro =
                new CFunctionLikeMacro("RTE_XFRM_UPDATE_STATUS_AND_XFRM_ERROR",
                        errorBlock, xfrmErrorCode, status, xfrmError, xfrmClass);
        return macro;
    }

    public static XfrmErrorVariable getErrorVariable(CBlock function) {
        // Declares a local named Rte_XfrmError of the transformer error struct type, initialised
        // with that type's default value.
        return (XfrmErrorVariable) function.addLocalVariable(
                RteTransformerErrorType.getInstance(),
                "Rte_XfrmError",
                RteTransformerErrorType.getDefaultValue());
    }

    public static CPrimitiveVariable getErrorCodeVariable(CBlock function) {
        // Initialised to E_OK, so if no transformer writes the code, the hard and soft checks both
        // evaluate to false.
        return (CPrimitiveVariable) function.addLocalVariable(
                RteTransformerErrorType.getInstance().getTransformerErrorCodeType(),
                "Rte_XfrmErrorCode", IStdErrorCodes.E_OK);
    }

    public static void generateSerializerErrorPrioritization(
            ICallingContext context,
            CStatements body,
            XfrmErrorVariable errorVariable,
            CPrimitiveVariable statusVariable,
            CVariable feedbackBufferVar,
            FeedbackIPChannel feedbackIPChannel,
            CDefine overlayedError,
            CDefine higherPriorityErrorCode) {

        // Without a status variable there is nothing to prioritise, and no code is emitted.
        if (statusVariable != null) {
            if (higherPriorityErrorCode != null) {
                // body is rebound to the new if block, so every check below is nested inside it
                // and a status already equal to the higher-priority code is never overwritten by a
                // transformer error.
                body = body.ifBlock(statusVariable.isNotEqualTo(higherPriorityErrorCode));
            }
            CPrimitiveVariable errorCode = errorVariable.getErrorCode();
            // if there is a hard xf error
            IfBlock hardError = body.ifBlock(XFRM_IS_HARD_ERROR(errorCode));
            // A hard transformer error always takes over the status, subject only to the overlay
            // bits kept by applyOverlayedError.
            hardError.appendsn(statusVariable.assignValue(applyOverlayedError(statusVariable, overlayedError,
                    IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR)));

            // if status is not RTE_E_COM_STOPPED and there is soft xf error
            IfBlock softError = hardError.elseIfBlock(
                    statusVariable.isNotEqualTo(IRteErrorCodes.RTE_E_COM_STOPPED)
                            .logicalAnd(XfrmUtils.XFRM_IS_SOFT_ERROR(errorCode)));
            softError.appendsn(statusVariable.assignValue(applyOverlayedError(statusVariable, overlayedError,
                    IRteErrorCodes.RTE_E_SOFT_TRANSFORMER_ERROR)));

            // Each branch also writes the chosen error code to the feedback buffer variable; when
            // a feedback inter-partition channel exists, the code is also sent through it from
            // within the same branch.
            CVariable.generateAssignValueNullSafe(hardError, feedbackBufferVar, IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR);
            CVariable.generateAssignValueNullSafe(softError, feedbackBufferVar, IRteErrorCodes.RTE_E_SOFT_TRANSFORMER_ERROR);
            if (feedbackIPChannel != null) {
                feedbackIPChannel.generateIPSendWrite(context, hardError, null,
                        new ICValue[]{IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR});
                feedbackIPChannel.generateIPSendWrite(context, softError, null,
                        new ICValue[]{IRteErrorCodes.RTE_E_SOFT_TRANSFORMER_ERROR});
            }
        }
    }

    private static ICValue applyOverlayedError(CPrimitiveVariable statusWhichMayContainOverlayedError,
                                               CDefine overlayedError,
                                               CPrimitiveValue errorToOverlay) {
        // Without an overlay mask the status becomes the plain error code; with one, the status
        // bits selected by the mask are kept and ORed with the code, e.g. status 0x41 with mask
        // 0x40 yields 0x40 | code.
        return overlayedError == null
                ? errorToOverlay
                : statusWhichMayContainOverlayedError.bitAnd(overlayedError).bitOr(errorToOverlay);
    }

    public static CStatements generateTransformerBufferLengthAssignmentToSduLength(
            CPrimitiveVariable transformerBufferLengthVariable, CPrimitiveVariable sduLengthVariable) {
        CStatements statements = new CStatements();
        // An explicit cast is emitted only when the buffer length type has more bits than the SDU
        // length type, e.g. a 32-bit length into a 16-bit SDU length; an equal or narrower type is
        // assigned directly.
        if (transformerBufferLengthVariable.getDataType().getSizeOfBits() > sduLengthVariable.getDataType().getSizeOfBits()) {
            statements.appendsn(sduLengthVariable.assignValue(transformerBufferLengthVariable.castTo(sduLengthVariable.getDataType())));
        } else {
            statements.appendsn(sduLengthVariable.assignValue(transformerBufferLengthVariable));
        }
        return statements;
    }

    public static ICBoolean getIsXfrmErrorComStoppedCondition(XfrmErrorVariable xfrmError) {
        // True only when the struct holds RTE_E_COM_STOPPED as its code together with class
        // RTE_TRANSFORMER_UNSPECIFIED; the same code with any other class does not match.
        return xfrmError.getErrorCode().isEqualTo(IRteErrorCodes.RTE_E_COM_STOPPED)
                .logicalAnd(xfrmError.getTransformerClass()
                        .isEqualTo(RteTransformerErrorType.RteTransformerClassType.RTE_TRANSFORMER_UNSPECIFIED));
    }

    public static ICBoolean getIsStatusComStoppedOrHardErrorCondition(CPrimitiveVariable status) {
        // Status values for which later processing on the chain is treated alike: either COM
        // stopped or a hard transformer error.
        return status.isEqualTo(IRteErrorCodes.RTE_E_COM_STOPPED)
                .logicalOr(status.isEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
    }

    public static long applyBufferComputation(long inputBufferLength, TransformerData transformerData) {
        ChainData chainData = transformerData.getChainData();
        // With the override option, inputBufferLength is ignored and the length is derived from
        // bit positions 0 through containerSize-1 of the COM container.
        if (IntermediateModel.getInstance().getEcucAccessor().rte.isOverrideXfBufferComputation()) {
            return GeneralHelpers.getNumberOfOccupiedBytes(0L, chainData.getComContainer().getSizeInBits() - 1L);
        } else {
            // Otherwise the configured buffer computation compu scale is applied to the input
            // length; longValue drops any fractional part of the result.
            CompuScaleSemantics semantics = CompuScaleSemantics.from(transformerData.getBufferComputation(), null);
            return ConversionFormula.convert(semantics, null, BigDecimal.valueOf(inputBufferLength)).longValue();
        }
    }

    public static IfBlock generateNotHardErrorBlock(CStatements output, CVariable status) {
        // With no status, the error code lives in the standalone Rte_XfrmErrorCode local;
        // otherwise it is the errorCode element of the Rte_XfrmError struct.
        CPrimitiveVariable errorCode = status==null ? getErrorCodeVariable(output.getFunctionBlock()) :
                getErrorVariable(output.getFunctionBlock()).getErrorCode();
        // The returned block's body runs only when that code carries no severity bits, so callers
        // place the work that must be skipped after a hard error inside it.
        return output.ifBlock(XFRM_IS_HARD_ERROR(errorCode).logicalNot());
    }

    public static void generateStatusAndXfrmErrorResetForChain(CVariable status, CStatements statements, XfrmErrorVariable localXfrmErrorVar) {
        // An RTE_E_COM_STOPPED status survives the reset and every other status returns to
        // RTE_E_OK before the chain runs again.
        IfBlock statusNotComStopped = statements.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_COM_STOPPED));
        statusNotComStopped.appendsn(status.assignValue(IRteErrorCodes.RTE_E_OK));

        generateXfrmErrorResetInTask(statements, localXfrmErrorVar);
    }

    public static void generateXfrmErrorResetInTask(CStatements statements, XfrmErrorVariable localXfrmErrorVar) {
        CFunctionBlock function = statements.getFunctionBlock();
        // The reset is emitted only inside task functions and only when a local error variable was
        // supplied; otherwise no statement is added.
        if ((function instanceof TaskFunction) && (localXfrmErrorVar != null)) {
            localXfrmErrorVar.generateDefaultValueAssignment(statements);
        }
    }
}
