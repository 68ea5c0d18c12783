package lorlara.tresos.rte2.helpers.methods;

import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;

import eb.tresos.swcutils.helpers.GeneralHelpers;

/** 
 * 
 * Small helpers used by the model functionality.
 */
public class ModelHelpers 
{
  /**
   * @param bits Number of bits the type must hold.
   * @return The smallest unsigned integer type with at least this many bits.
   */
  public static PrimitiveImplementationDataType getSuitableUnsignedIntegerTypeBitmask(long bits)
  {
    PrimitiveImplementationDataType baseType;
    // Example: 9 bits gives uint16, 33 bits gives uint64.
    if (bits <= 8)
    {
      baseType = ImplementationDataTypes.getInstance().getUint8();              
    }
    else if(bits <= 16)
    {
      baseType = ImplementationDataTypes.getInstance().getUint16();              
    }
    else if(bits <= 32)
    {
      baseType = ImplementationDataTypes.getInstance().getUint32();              
    }
    else
    {
      baseType = ImplementationDataTypes.getInstance().getUint64();              
    }
    return baseType;
  }

  public static PrimitiveImplementationDataType getSuitableUnsignedIntegerType(long size, boolean isMaxValue)
  {
    PrimitiveImplementationDataType baseType;
    // A size that is not itself the maximum value needs to hold values up to size - 1
    if (!isMaxValue)
    {
      // Example: a size of 256 stores values up to 255, which fit uint8; as a maximum value 256
      // would need uint16.
      size = (size-1);
    }

    if (size < 256)
    {
      baseType = ImplementationDataTypes.getInstance().getUint8();              
    }
    else if(size < 65536 )
    {
      baseType = ImplementationDataTypes.getInstance().getUint16();              
    }
    else if(size < 4294967296L)
    {
      baseType = ImplementationDataTypes.getInstance().getUint32();              
    }
    else
    {
      baseType = ImplementationDataTypes.getInstance().getUint64();              
    }
    return baseType;
  }

  
  /* Returns the bit width of the uint64 implementation type,
   * or 32 if its size is not known.
   */
  public static int getMaxBitsInteger()
  {
    // getSizeOf is taken as a byte count; values of 0 or below mean the size is not known.
    int maxBits = ImplementationDataTypes.getInstance().getUint64().getSizeOf();
    if (maxBits > 0)
    {
      maxBits = maxBits * 8;
    }
    else
    {
      maxBits = 32; //fallback if the size is unknown
    }
    return maxBits;
  }
  
  public static int getRequiredIntegers(long bits)
  {
    // Number of integers of the maximum width needed for the given bits, e.g. 70 bits with 64-bit
    // integers.
    return GeneralHelpers.getRequiredX(bits,ModelHelpers.getMaxBitsInteger());
  }

  public static String getASPathWithPrefix(IEntity owner)
  {
    String absoluteASPath = DataModelAccess.getASPath(owner);
    return EcuCDataModelAccessor.addASPathPrefix(absoluteASPath);
  }
}
