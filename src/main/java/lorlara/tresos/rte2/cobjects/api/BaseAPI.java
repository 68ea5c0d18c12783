/*
 * Builds C call expressions for the memory helpers TS_MemCpy, TS_MemBZero and TS_MemCmp. Each
 * public method forwards its arguments to a prototype that is built once, when the class loads,
 * and returns that prototype's call result. DUMMY_INT gives the size arguments and the compare
 * result an unsigned int C type.
 */
package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.CTypesEnum;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

public class BaseAPI {

  private static final PrimitiveImplementationDataType DUMMY_INT =
      new PrimitiveImplementationDataType(TresosDBFactory.getInstance().createSwBaseType("dummy"),
          CTypesEnum.INT, "unsigned int", true, true);

  /**
   * Argument order here fixes the order of the call arguments: dst, src, size; "size" is tied to
   * the OUT argument "dst" as its size indicator.
   */
  private static final CFunctionPrototype<ICVoid> TS_MEM_CPY = CFunctionPrototype.Builder
      .create("TS_MemCpy")
      .addArgument(new Argument(VoidImplementationDataType.VOID, "dst", ArgumentDirectionType.OUT))
      .addArgument(new Argument(VoidImplementationDataType.VOID, "src", ArgumentDirectionType.IN))
      .addArgument(new Argument(DUMMY_INT, "size", ArgumentDirectionType.IN))
      .setSizeIndicator("size", "dst", true).build();

  private static final CFunctionPrototype<ICVoid> TS_MEM_BZERO = CFunctionPrototype.Builder
      .create("TS_MemBZero")
      .addArgument(new Argument(VoidImplementationDataType.VOID, "dst", ArgumentDirectionType.OUT))
      .addArgument(new Argument(DUMMY_INT, "size", ArgumentDirectionType.IN))
      .setSizeIndicator("size", "dst", true).build();

  /**
   * Unlike the copy and zero prototypes, no size indicator is set here. It returns an unsigned int
   * primitive, so callers get a value they can test.
   */
  private static final CFunctionPrototype<ICPrimitive> TS_MEM_CMP = CFunctionPrototype.Builder
      .create("TS_MemCmp",
          DUMMY_INT)
      .addArgument(new Argument(VoidImplementationDataType.VOID, "dst", ArgumentDirectionType.IN))
      .addArgument(new Argument(VoidImplementationDataType.VOID, "src", ArgumentDirectionType.IN))
      .addArgument(new Argument(DUMMY_INT, "size", ArgumentDirectionType.IN)).build();

  public static ICVoid TS_MemBZero(final ICAddress dst, final ICPrimitive size) {
    return TS_MEM_BZERO.call(dst, size);
  }

  /**
   * Zeroes a whole variable by passing its address and its sizeof expression; for a variable x
   * this is TS_MemBZero(&x, sizeof(x)) in C terms.
   */
  public static ICVoid TS_MemBZero(final CVariable var) {
    return TS_MemBZero(var.getAddress(), var.getSizeOfExpression());
  }

  /**
   * Passes the CVariable objects themselves rather than their addresses, unlike the
   * single-variable zero overload; callers supply the byte count.
   */
  public static ICVoid TS_MemCpy(final CVariable dst, final CVariable src,
      final ICPrimitive size) {
    return TS_MEM_CPY.call(dst, src, size);
  }

  public static ICPrimitive TS_MemCmp(final CVariable dst, final CVariable src,
      final ICPrimitive size) {
    return TS_MEM_CMP.call(dst, src, size);
  }

}
