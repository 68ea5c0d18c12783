package lorlara.tresos.rte2.cobjects.review;

/**
 * This class defines the templates for the various types of review comments.
 */
public class ISafetyReviewTemplates {

  /**
   * Signals to the user that the expression is marked to be justified
   * and that he does not need to do anything.
   */
  public static final ReviewTemplate ASSIGNMENT_TO_RTE_LOCAL_GLOBAL_VAR = new ReviewTemplate(
          ReviewTemplate.ReviewType.JUSTIFICATION,
          "RTE.Review.VariableAssignment.Justification",
          "Destination of assignment only writes to a Rte local or global variable.");
  /**
   * Signals to the user that the expression is marked to be justified
   * and that he does not need to do anything, because the called function
   * has no arguments or only arguments with in direction.
   */
  public static final ReviewTemplate FUNC_WITH_NO_OR_IN_ARGS = new ReviewTemplate(
          ReviewTemplate.ReviewType.JUSTIFICATION,
          "RTE.Review.FunctionCall.ReadOnly.Justification",
          "Called function has no or only IN arguments.");
   /**
    * Signals to the user that the expression is marked to be justified
    * and that he does not need to do anything, because the target type
    * of the pointer is equal to the size indicator.
    */
  public static final ReviewTemplate POINTER_ACCESS_JUSTIFIED = new ReviewTemplate(
          ReviewTemplate.ReviewType.JUSTIFICATION,
          "RTE.Review.WriteAccess.PointerType.Justification",
          "Since the target type of pointer/address %s is %s"
                  + " which is equal to the size indicator, "
                  + "no further review is required to verify that size indicator and payload type match.");
  /**
   * Signals to the user that the expression is marked to be justified
   * and that he does not need to do anything, because the called function
   * is a trace hook and RTE_VFB_TRACE is disabled.
   */
  public static final ReviewTemplate FUNC_HOOK_DISABLED = new ReviewTemplate(
          ReviewTemplate.ReviewType.JUSTIFICATION,
          "RTE.Review.FunctionCall.HookDisabled.Justification",
          "The trace hook is disabled in the configuration (RTE_VFB_TRACE is set to FALSE).");
  /**
   * Justification for preprocessor macros which return values that cannot be modified.
   */
  public static final ReviewTemplate READ_ONLY_MACRO = new ReviewTemplate(
          ReviewTemplate.ReviewType.JUSTIFICATION,
          "RTE.Review.PreprocessorMacro.ReadOnly.Justification",
          "The value/identifier returned by the preprocessor macro is read-only and cannot be modified by the user.");
  /**
   * Templates that are given only a review type get a counter exactly when they are INSTRUCTION,
   * so each instruction has a numbered id.
   */
  public static final ReviewTemplate ARRAY_ACCESS = new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.WriteAccess.ArrayElement",
          "Verify that the index %s is smaller than the length of the array %s.");
  public static final ReviewTemplate POINTER_ACCESS_VOID = new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.WriteAccess.VoidPointer",
          "Verify that the pointer %s is never NULL.");
  public static final ReviewTemplate POINTER_ACCESS_WITH_TYPE_NOT_NULL = new ReviewTemplate(
          ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.WriteAccess.PointerTypeAndNotNull",
          "Verify that the pointer %s always points to a %s type and is never NULL.");
  public static final ReviewTemplate ARRAY_POINTER_VALID_JUSTIFICATION = new ReviewTemplate(
          ReviewTemplate.ReviewType.JUSTIFICATION,
          "RTE.Review.WriteAccess.ArrayType.Justification",
          "The global/local variable %s is declared with the array type %s and "
                  + "thus the address is always valid.");
  public static final ReviewTemplate POINTER_ACCESS_WITH_TYPE = new ReviewTemplate(
          ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.WriteAccess.PointerType",
          "Verify that the pointer %s always points to a %s type.");
  public static final ReviewTemplate POINTER_CAST = new ReviewTemplate(
          ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.WriteAccess.PointerCast",
          "Verify that the pointer/address %s can be casted to a %s type.");
  public static final ReviewTemplate VOID_POINTER_ACCESS = new ReviewTemplate(
          ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.WriteAccess.VoidPointer",
          "The actual type of the void pointer %s is not known by the Rte. Verify that the "
                  + "pointer points to a memory location where sufficient bytes can be written to "
                  + "that are required for the copy operation.");
  public static final ReviewTemplate POINTER_ACCESS_WITH_SIZE = new ReviewTemplate(
          ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.WriteAccess.PointerWithSize",
          "Verify that %s points to a memory location where %s bytes can be written to.");
  public static final ReviewTemplate FUNC_WITH_OUT_INOUT_ARGS = new ReviewTemplate(
          ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.FunctionCall.OutInoutArg",
          "Verify that the called function does not write more than %s bytes to %s.");
  public static final ReviewTemplate FUNC_WITH_SIZE_ARGUMENT_REVIEWED = new ReviewTemplate(
          ReviewTemplate.ReviewType.JUSTIFICATION,
          "RTE.Review.FunctionCall.OutInoutArgSizeIndicator.Justification",
          "The function was declared as 'reviewed' which already ensures that it never "
                  + "writes more than %s bytes as specified by the size indicator.");
  public static final ReviewTemplate FUNC_WITH_OUT_INOUT_VOID_ARGS = new ReviewTemplate(
          ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.FunctionCall.OutInoutVoidArg",
          "The passed argument is a void pointer and thus the actual type cannot be determined by the Rte. Verify that the function does not write more bytes to the argument than provided by the memory location where the pointer points to.");
  /**
   * Heading of a review group: it has no type or id and no counter, and its own type is taken from
   * the comments it groups. The "%d" is filled with the 1-based parameter position.
   */
  public static final ReviewTemplate REVIEW_INSTRUCTIONS_FOR_PARAMETER = new ReviewTemplate(null, "",
          "Review instructions/justifications for $<u$>parameter #%d$</u$> with name '%s' and passed argument '%s':", false);
  public static final ReviewTemplate REVIEW_INSTRUCTIONS_FOR_MODIFIABLE_PREPROCESSOR_MACRO = new ReviewTemplate(
          ReviewTemplate.ReviewType.INSTRUCTION,
          "RTE.Review.PreprocessorMacro.PossibleWriteAcccess",
          "Verify that the user of this macro does not write more than %s bytes to the returned variable.");
}
