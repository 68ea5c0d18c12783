/*
 * Ranks C variables by their data type, highest rank first, and breaks ties by ascending toString.
 * Primitive types always rank above arrays and structs or unions.
 */
package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CTypesEnum;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

import java.util.Comparator;

public class ParameterDataInstanceComparator implements Comparator<CVariable> {

  @Override
  public int compare( CVariable o1, CVariable o2 ) {

    // Subtracting o1's rank from o2's puts higher ranks first; ranks are at most 1 << 18, so the
    // difference stays within int.
    int v = getRankOfElement( o2 ) - getRankOfElement( o1 );

    return ( ( v == 0 ) ? ( o1.toString().compareTo( o2.toString() ) ) : v );

  }

  /**
   * Ranks primitive types by their underlying C type (signed integers just below unsigned ones), above arrays and
   * structs/unions.
   */
  private int getRankOfElement( CVariable parameterDataInstance ) {

    int av = 0;
    AbstractImplementationDataType implDataType = parameterDataInstance.getDataType();

    if ( implDataType instanceof PrimitiveImplementationDataType ) {
      PrimitiveImplementationDataType prim = (PrimitiveImplementationDataType) implDataType;

      CTypesEnum ctype = prim.getUnderlyingCType();
      int bit = 0;

      switch ( ctype ) {
      case DOUBLE:
        bit = 18;
        break;
      case FLOAT:
        bit = 17;
        break;
      case LONG:
        bit = 15;
        break;
      case INT:
        bit = 13;
        break;
      case SHORT:
        bit = 11;
        break;
      case CHAR:
        bit = 9;
        break;
      default:
        bit = 7;
        break;
      }

      // Signed integer types lose one bit: a signed INT gives 1 << 12 = 4096 and an unsigned INT
      // gives 8192, so the unsigned one sorts first.
      bit -= ( prim.isIntegerType() && !prim.isUnsigned() ) ? 1 : 0;

      av += ( 1 << bit );

    } else {

      // Non-primitive ranks run from 0 to 3, below the smallest primitive rank of 1 << 6.
      av += implDataType.isArrayType() ? 2 : 0;
      av += implDataType.isStructOrUnionType() ? 1 : 0;

    }

    return av;

  }

}
