package lorlara.tresos.rte2.helpers.methods;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer.SignalType;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 
 * The SenderReceiverHelpers class bundles methods used for Sender/Receiver related
 * targets.
 * 
 */
public class SenderReceiverHelpers 
{
  private static final Pattern DEC_PATTERN             = Pattern.compile("^0$|^[-+]?[1-9][0-9]*$");
  private static final Pattern OCT_PATTERN             = Pattern.compile("^0[0-9]+$");
  private static final Pattern HEX_PATTERN             = Pattern.compile("^0[xX][0-9a-fA-F]+$");
  private static final Pattern BIN_PATTERN             = Pattern.compile("^0[bB][01]+$");
  private static final Pattern ARRAY_DELIMITER_PATTERN = Pattern.compile("[ \\t]+");
  
  /**
   * Generates the write of data to the given IP channel, unless its data filter is "never".
   *
   * @return true if a write was generated.
   */
  public static boolean generateWriteIPChannel(
      ICallingContext ctx,
      CPrimitiveVariable statusVariable, 
      CStatements statements,
      VariableDataIPChannel channel,
      CVariable data,
      boolean generateLocks)
  {    
    boolean generatedWrite = false;
    DataFilter dataFilter = channel.getDataFilter();        
    // A "never" filter generates nothing and returns false.
    if (!dataFilter.isNever())
    {
      // Writes are placed inside the data filter condition
      statements = dataFilter.generateFilterCondition(ctx, channel, statements, data);
      generatedWrite = true;
      
      //Generate SendWrite on the VariableDataIPChannel
      ICValue statusChannelValue = 
          channel.generateSRIPSendWrite(ctx, statements, data, statusVariable, generateLocks);

      if (channel.getStatusChannel() != null)
      {
        //If a status channel exists, send current "value" to it
        channel.getStatusChannel().generateIPSendWrite(
            ctx, statements, statusVariable, generateLocks,statusChannelValue);
      }                
      // IsUpdated channels are set to TRUE here only without destination send transformables.
      if (channel.getDestSendTransformables().isEmpty())
      { 
        // Without destination send transformables the IsUpdated channels
        // are updated here.
        for (IsUpdatedIPChannel isUpdatedIPChannel :
          channel.getIsUpdatedIPChannels())
        {
          //Generate SendWrite on any available IsUpdatedIPChannel
          isUpdatedIPChannel.generateIPSendWrite(
              ctx, statements, statusVariable, generateLocks,CDefine.TRUE);
        }                 
      }
    }
    return generatedWrite;
  }
  
  public static boolean generateExternalSend(
      ICallingContext ctx,
      CStatements statements, 
      Collection<RteSendWriteRequest> writeRequests, 
      CPrimitiveVariable statusVariable, 
      XfrmErrorVariable transformerError, 
      CFunctionBlock function)
  {
    boolean externalSendGenerated = false;
    // Sort the writeRequests to generate the sends in their natural order
    List<RteSendWriteRequest> sortedWriteRequests = writeRequests.stream()
        .sorted()
        .collect(Collectors.toList());
    for (RteSendWriteRequest writeRequest : sortedWriteRequests)
    {
      ExternalSendGenerator externalSendGenerator = new ExternalSendGenerator(writeRequest);
      if(externalSendGenerator.isExternalSendRequired())
      {
        // code gen external send
        PVariableDataInstance pvdi = writeRequest.getVdi();
        CVariable feedbackBufferVariable = null;
        if (pvdi.getFeedbackStatusBuffer() != null)
        {
          feedbackBufferVariable = pvdi.getFeedbackStatusBuffer().getVariable();
        }
        CStatements ds = statements;
        if (pvdi.isDataFilterRequired())
        {
          ds = pvdi.getDataFilter().generateFilterCondition(ctx, ds, writeRequest.data);    
        }
        externalSendGenerator.generate(ctx, ds, function, statusVariable, feedbackBufferVariable);
        externalSendGenerated = true;
      }                      
    }
    //Check, if the transformerError must be assigned to the function
    XfrmUtils.generateTransformerErrorArgAssignment(transformerError,statements);        
    return externalSendGenerated;                
  }
  
  /**
   * Converts a signal invalid value string into a C value; byte array signal types
   * are given as a whitespace separated list of numbers.
   *
   * @param signalInvalidValue the invalid value string
   * @param type the signal type
   * @return the C value, or {@code null} if the string cannot be converted.
   */
  public static CValue generateSignalInvalidValue(
      String signalInvalidValue,
      SignalType type)
  {
    if (SignalType.UINT8_N.equals(type)
        || SignalType.UINT8_DYN.equals(type))
    {
      CArrayValue result = new CArrayValue();

      // An empty string splits into one empty element, which matches no pattern and makes the
      // whole result null.
      String[] values = ARRAY_DELIMITER_PATTERN.split(signalInvalidValue);
      if (values == null || values.length < 1)
      {
        result.addCValue(CPrimitiveValue.charValue('\0'));
    }
    else
    {
        for (int i = 0; i < values.length; ++i)
      {
          CValue number = convertSignalValueStringToNumberString(values[i],
              SignalType.UINT8);
      if (number == null)
      {
        // A single unconvertible element makes the whole array value null.
        return null;
      }
      result.addCValue(number);
    }
      }
      return result;
    }
    else
    {
      return convertSignalValueStringToNumberString(signalInvalidValue, type);
    }
  }
  
  /**
   * Helper function to convert a string like "0xFF" of a signal invalid value to a C number value.
   * Decimal, hexadecimal, octal and binary integers are accepted; floating point values
   * only for FLOAT32 and FLOAT64 signals.
   *
   * @param arg
   *          input string
   * @param type
   *          the signal type
   * @return the number value, {@code null} if nothing can be extracted from the given input string.
   */
  private static CValue convertSignalValueStringToNumberString(String arg,SignalType type)
  {

    // Decimal is checked before octal so that a lone "0" is decimal; a leading "+" is removed
    // before parsing.
    if (DEC_PATTERN.matcher(arg).matches())
    {
      return integerValue(new BigInteger(arg.startsWith("+") ? arg.substring(1) : arg));
    }
    
    if (HEX_PATTERN.matcher(arg).matches())
    {
      return integerValue(new BigInteger(arg.substring(2), 16));
    }
    
    // The leading 0 is parsed as an octal digit; digits 8 or 9 fall through to the float handling
    // below.
    if (OCT_PATTERN.matcher(arg).matches())
    {
      try
      {
        return CPrimitiveValue.signedValue(Long.valueOf(arg, 8));
      }
      catch (NumberFormatException e)
      {
        // not a valid octal long
      }
    }
    
    if (BIN_PATTERN.matcher(arg).matches())
    {
      return integerValue(new BigInteger(arg.substring(2), 2));
    }
    
    // Maybe a Float, try it
    try
    {
      if (SignalType.FLOAT32 == type)
      {
      
      // NaN and infinity are rejected because they have no BigDecimal form.
      Float f = Float.valueOf(arg);
      if (f.isNaN() || f.isInfinite())
      {
        return null;
      }

        return CPrimitiveValue.floatValue(BigDecimal.valueOf(f));
    }
      else if (type == SignalType.FLOAT64)
      {
        Double d = Double.valueOf(arg);
        if (d.isNaN() || d.isInfinite())
        {
          return null;
        }
        
        return CPrimitiveValue.doubleValue(BigDecimal.valueOf(d));
    }
    }
    catch (NumberFormatException e)
    {
      // not a float as well
    }

    // Reached for non-float types and for strings that do not parse as a float or double.
    return null;
  }

  /**
   * Values above the signed 64-bit range, such as the all-ones value of a UINT64 signal, are
   * unsigned, so that their C literal fits its type.
   */
  private static CPrimitiveValue integerValue(BigInteger value)
  {
    return value.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0
        ? CPrimitiveValue.unsignedValue(value) : CPrimitiveValue.signedValue(value);
  }
}
