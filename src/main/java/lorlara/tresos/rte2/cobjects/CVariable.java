/*
 * Models a C variable for code generation: an implementation data type, a name expression, an
 * optional initial value, a scope and const/static/volatile options, rendered as declarations,
 * access expressions, addresses and assignments. A variable can be an element of another through
 * referencedBy and an array index. Access, address, hashing and equality all consult that parent,
 * and getAccessTo asks the parent's getExpressionTo to build the path. Subclasses supply cloning,
 * element traversal, the path to an element and review instructions. The nested classes carry a
 * declaration's type text and a plain name expression.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.api.BaseAPI;
import lorlara.tresos.rte2.cobjects.compilerabstraction.VarDefinitionMacro;
import lorlara.tresos.rte2.cobjects.files.IMemSection;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CAddressOfOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CDereferenceOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CPointerTypeCastOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CSimpleAssignment;
import lorlara.tresos.rte2.cobjects.values.operations.CSizeOfOperation;
import lorlara.tresos.rte2.cobjects.values.operations.ICComparable;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.memorysection.MemorySection;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class CVariable extends CValue
                                implements Comparable<CVariable>,
                                           ICComparable,
                                           IMemSection,
                                           IDataTypePair
{
  /**
   * Available options (const, volatile, static)
   *
   */
  public enum Options
  {
    CONST,
    STATIC,
    VOLATILE
  }


  public CScope getScope() {
    return scope;
  }


  public boolean isConst() {
    return options.contains(Options.CONST);
  }

  public boolean isStatic() {
    return options.contains(Options.STATIC);
  }

  public boolean isVolatile() {
    return options.contains(Options.VOLATILE);
  }

  /**
   * Variable's datatype
   */
  @XmlElement(name = "dataTypeRef")
  @XmlIDREF
  private final AbstractImplementationDataType dataType;

  /**
   * Application datatype (@see {@link lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType})
   * if defined, otherwise null.
   */


  private AbstractApplicationDataType m_applDataType = null;

  /**
   * Initial value of the variable, or null if none is defined
   */
  private ICValue initialValue = null;

  /**
   * Kept for callers through its getter and setter; nothing else in this class reads it.
   */
  private CValue invalidValue = null;

  /**
   * Index of this variable within the array referencing it, if any
   *
   */
  private ICPrimitive indexInArray;

  /**
   * Variable this one is an element of, such as an array or pointer, or null at top level; it
   * feeds getAccessTo, getAddress, hashCode and equals, so equal names under different parents are
   * distinct variables.
   */
  private CVariable referencedBy = null;
  /**
   * Effective data-definition properties; while unset, getSwAddrMethod returns null.
   */
  private ISwDataDefProps m_swDataDefProps;

  /**
   * May itself be a C expression (an ICValue such as a dereference), which getExpression then uses
   * directly and traverseReferencesForReviewInstructions inspects.
   */
  protected final CharSequence m_nameExpression;

  protected final CScope scope;

  /**
   * Never null after construction, since a null argument becomes an empty set; the caller's set is
   * kept as the same object, so later changes to it show through here.
   */
  protected final EnumSet<Options> options;

  protected String m_memorySection = null;

  private final String m_prefix = "RTE";

  /**
   * Empty until setInterCorePrefix replaces it.
   */
  private String m_interCorePrefix = "";

  public CVariable(final AbstractImplementationDataType dataType, final CharSequence nameExpression, final ICValue initialValue,
      EnumSet<Options> options,
      final CScope scope)
  {
    // Data type and name are required; initial value, options and scope may be null.
    Assert.assertNotNull("dataType", dataType);
    Assert.assertNotNull("name", nameExpression);

    this.dataType = dataType;
    m_nameExpression = nameExpression;
    this.initialValue = initialValue;

    this.options = options == null ? EnumSet.noneOf(Options.class) : options;

    this.scope = scope;
  }

  public ICValue getInitValue()
  {
    return initialValue;
  }

  public void setInitValue(final ICValue initialValue) {
    this.initialValue = initialValue;
  }

  public CValue getInvalidValue() {
    return invalidValue;
  }

  public void setInvalidValue(CValue invalidValue) {
    this.invalidValue = invalidValue;
  }

  @Override
  public CVariable clone() {
    // The clone keeps the same name expression; what else it carries over is decided by the
    // subclass's clone(CharSequence).
    final CVariable clone = clone(m_nameExpression);
    return clone;
  }

  protected abstract CVariable clone(CharSequence nameExpression);

  public boolean useCompilerAbstraction() {
    // Global and typedef variables get the compiler-abstraction macro as type text; any other
    // scope, null included, gets plain C keywords.
    return CScope.GLOBAL.equals(scope) || CScope.TYPEDEF.equals(scope);
  }

  /**
   * Return the variable's name
   */
  @XmlElement
  @Override
  public String getName()
  {
    return m_nameExpression.toString();
  }

  @Override
  public AbstractImplementationDataType getDataType()
  {
    return dataType;
  }

  public void setApplDataType(AbstractApplicationDataType applDataType)
  {
    m_applDataType = applDataType;
  }

  @Override
  public AbstractApplicationDataType getApplDataType()
  {
    return m_applDataType;
  }

  /**
   * If this variable is part of array the Index within array is returned
   *
   *
   */
  public Number getArrayIndexValue()
  {
    // A number comes back only when the parent is an array and the index is a literal primitive
    // value; a symbolic index or any other parent gives null.
    if(getReferencedBy() instanceof CArray && indexInArray instanceof CPrimitiveValue) {
      return ((CPrimitiveValue)indexInArray).getNumericalValue();
    }
    return null;
  }

  public ICPrimitive getArrayIndex()
  {
    return indexInArray;
  }

  protected abstract CVariableTypeDeclarationExpression generateVariableDeclarationExpression(CVariableTypeDeclarationExpression declaration);

  /**
   * Builds the type text for a declaration, e.g. a static const variable of type uint8 outside
   * global or typedef scope gives "static const uint8". Volatile is prefixed in both branches, so
   * the same variable marked volatile gives "volatile static const uint8", and with compiler
   * abstraction the prefix goes before the macro text.
   */
  protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(final ICValue variableExpression) {
    CharSequence typeExpression;

    if (useCompilerAbstraction()) {
      typeExpression = new VarDefinitionMacro(isStatic(), isConst(), scope, getDataType().getName());
    } else {
      typeExpression = (isStatic() ? "static " : "") + (isConst() ? "const " : "") + getDataType().getName();
    }

    if (isVolatile()) {
      typeExpression = "volatile " + typeExpression;
    }

    return new CVariableTypeDeclarationExpression(typeExpression, variableExpression);
  }

  public String generateVariableDeclarationWithInitialization() {
    String variableDeclaration = generateVariableDeclaration().toString();

    // Typedef-scoped variables never get " = value" appended, even when an initial value is set;
    // other scopes append it only when one is set, using the value's text.
    if(getInitValue() != null && !CScope.TYPEDEF.equals(scope)) {
      return variableDeclaration + " = " + getInitValue();
    }
    return variableDeclaration;
  }

  public CVariableTypeDeclarationExpression generateVariableDeclaration()
  {
    // Starts from the access expression with an empty type and lets the subclass's abstract
    // overload shape the final declaration.
    final CVariableTypeDeclarationExpression typeExpression = new CVariableTypeDeclarationExpression("", getExpression());
    return generateVariableDeclarationExpression(typeExpression);
  }

  public Collection<CVariable> getElements()
  {
    // The shared immutable empty list, so callers cannot add to it.
    return Collections.emptyList();
  }

  public abstract List<CVariable> getElementsInDepthFirstTraversal();

  @Override
  public String toString()
  {
    // Prints the access path rather than the bare name, so an element prints through its parent's
    // expression.
    return getAccessTo().toString();
  }

  @Override
  public int hashCode()
  {
    // Matches equals by combining the name with the parent's hash, itself computed up the parent
    // chain; no parent adds 0.
    return getName().hashCode() + (referencedBy != null ? referencedBy.hashCode() : 0);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The class must match exactly, so two subclasses with the same name and parent are not equal.
    if (getClass() != obj.getClass()) {
      return false;
    }
    CVariable other = (CVariable)obj;
    if (!getName().equals(other.getName())) {
      return false;
    }
    if (!GeneralHelpers.nullSafeEquals(referencedBy, other.referencedBy)) {
      return false;
    }
    return true;
  }

  protected void setIndexInArray(final ICPrimitive index)
  {
    indexInArray = index;
  }

  protected ICPrimitive getIndexInArray()
  {
    return indexInArray;
  }

  /**
   * Return an expression to get access to this variable.
   *
   * Returns the 'name' in global context for example
   *         '&TYPE_NAME[INDEX].POINTER->..->THIS' in case this element is
   *         referenced by CUnion or CCompound
   */
  protected ICValue getAccessTo()
  {
    // A top-level variable is reached by its own expression; an element asks its parent, whose own
    // access may again go through its parent.
    final CVariable referencedByVariable = getReferencedBy();
    if (referencedByVariable == null) {
      return getExpression();
    }

    return referencedByVariable.getExpressionTo(this);
  }

  /**
   * Return an expression to get access to 'element'
   *
   * e.g.
   * &name->struct1->struct2[i]
   */
  protected abstract ICValue getExpressionTo(final CVariable element);

  public ICAddress getAddress()
  {
    return getAddress(false);
  }

  public ICAddress getAddress(boolean usePointerToArrayType)
  {
    // A pointer parent already stands for the address of its target, so it is returned itself.
    if (getReferencedBy() instanceof CPointer) {
      return (CPointer)getReferencedBy();
    }

    // Return only a simple pointer if addressed element is base variable
    if(getReferencedBy() instanceof CArray && CPrimitiveValue.unsignedValue(0L).equals(indexInArray)) {
      return (CArray)getReferencedBy();
    }

    // Every other case, including an array element at a non-zero or symbolic index, gets the
    // address-of operator.
    return new CAddressOfOperation(this);
  }

  /**
   * Convert CVariable to ICAddress of type pointer to targetPointerType
   *
   *
   */
  public ICAddress getPointerTo(final PointerImplementationDataType targetPointerType)
  {
    // A cast is added when the types differ, the target is not void and the target is not the
    // array's base type, or whenever this variable is const but the pointer target is not. E.g. a
    // uint8 array passed as pointer to uint8 gets no cast, while a const uint8 variable passed as
    // pointer to non-const uint8 is cast. A null target type counts as different and not void, so
    // it is always cast.
    ICAddress result = getAddress();

    boolean currentConstTargetNot = isConst() && !targetPointerType.isTargetConst();

    //optimize the output of the generated code away, assuming proper datatype definition
    boolean dataTypesDifferent = targetPointerType.getTargetType() == null
                    || !GeneralHelpers.nullSafeEquals(getDataType().getName(), targetPointerType.getTargetType().getName()) ;
    boolean targetNotVoid = !(targetPointerType.getTargetType() instanceof VoidImplementationDataType);
    //handle the cases where the pointer target type is the base type of the array
    boolean targetNotEqualsArrayBaseType = targetPointerType.getTargetType() == null
                    || !(getDataType() instanceof ArrayImplementationDataType) || !GeneralHelpers.nullSafeEquals(((ArrayImplementationDataType) getDataType()).getBaseType().getName(), targetPointerType.getTargetType().getName());

    if ((dataTypesDifferent && targetNotVoid && targetNotEqualsArrayBaseType) || currentConstTargetNot) {
      result = result.castTo(targetPointerType);
    }

    return result;
  }

  public ICAddress getVoidPointerTo()
  {
    // Unlike getPointerTo, the cast to a void pointer is added in every case.
    return new CPointerTypeCastOperation(getAddress(), new PointerImplementationDataType(VoidImplementationDataType.VOID, false));
  }

  public ICValue assignValue(final ICValue value)
  {
    // A variable of void type cannot be assigned directly, so a TS_MemCpy is emitted instead:
    // sized by the source when the target is void, by the target when the source is void. Every
    // other value, including non-variable expressions, becomes a simple assignment.
    if (value instanceof CVariable) {
      CVariable var = (CVariable) value;
      if (getDataType() instanceof VoidImplementationDataType) {
        return BaseAPI.TS_MemCpy(this, var, var.getSizeOfExpression());
      }
      if (var.getDataType() instanceof VoidImplementationDataType) {
        return BaseAPI.TS_MemCpy(this, var, this.getSizeOfExpression());
      }
    }
    return new CSimpleAssignment(this, value);
  }



  public ICValue assignValue(final CVariable value, ICPrimitive size)
  {
    // The size argument is not used here; the call goes to assignValue(ICValue).
    return assignValue(value);
  }

  public void setReferencedBy(final CVariable variable)
  {
    referencedBy = variable;
  }

  public CVariable getReferencedBy()
  {
    return referencedBy;
  }

  @Override
  public int compareTo(final CVariable o)
  {
    // A null argument sorts after this variable; otherwise order is by name only, so unlike equals
    // it ignores class and parent.
    if (o == null) {
      return -1;
    }

    return this.getName().compareTo(o.getName());
  }

  /**
   * Pairs a type text with a name expression and prints them with one space between, so an empty
   * type yields a leading space, e.g. " x".
   */
  public static class CVariableTypeDeclarationExpression extends CValue {
    protected final CharSequence type;
    protected final ICValue variableNameExpression;

    public CVariableTypeDeclarationExpression(CharSequence type, ICValue variableNameExpression)
    {
      this.variableNameExpression = variableNameExpression;
      this.type = type;
    }

    public CVariableTypeDeclarationExpression(final ICValue variableNameExpression) {
      this("", variableNameExpression);
    }

    public CharSequence getType() {
      return type;
    }

    public ICValue getVariableNameExpression() {
      return variableNameExpression;
    }

    @Override
    public int getPrecedence() {
      return 1;
    }

    @Override
    public ICValue.Associativity getAssociativity() {
      return ICValue.Associativity.LEFT_TO_RIGHT;
    }

    @Override
    public String toString()
    {
      return type + " " + variableNameExpression;
    }
  }

  public interface ICVariableNameValue extends CharSequence { }

  /**
   * Lets a plain name act as an ICValue; every CharSequence method forwards to the wrapped name.
   */
  public static class CVariableExpression extends CValue implements ICVariableNameValue {
    private final CharSequence name;

    public CVariableExpression(final CharSequence name)
    {
      this.name = name;
    }

    @Override
    public int getPrecedence()
    {
      return 0;
    }

    @Override
    public ICValue.Associativity getAssociativity()
    {
      return ICValue.Associativity.NONE;
    }

    @Override
    public int length()
    {
      return name.length();
    }

    @Override
    public char charAt(final int index)
    {
      return name.charAt(index);
    }

    @Override
    public CharSequence subSequence(final int start, final int end)
    {
      return name.subSequence(start, end);
    }

    @Override
    public String toString()
    {
      return name.toString();
    }
  }

  @Override
  public int getPrecedence() {
    // Precedence and associativity come from the access path, so an element reached through its
    // parent reports that path's operator rather than a plain name's.
    return getAccessTo().getPrecedence();
  }

  @Override
  public ICValue.Associativity getAssociativity() {
    return getAccessTo().getAssociativity();
  }

  protected ICValue getExpression() {
    // A name that already is an ICValue is used as is; a plain character sequence is wrapped.
    return (m_nameExpression instanceof ICValue) ? (ICValue)m_nameExpression : new CVariableExpression(m_nameExpression);
  }

  public CVariable createInitConstVar() {
    // Creates a static const global companion named with the prefix "Init_", e.g. "Init_Speed" for
    // "Speed", set to the data type's zero value and sharing this variable's application data
    // type.
    final CVariable initVariable = getDataType().createCVariable("Init_" + getName(), EnumSet.of(Options.CONST, Options.STATIC), CScope.GLOBAL);
    initVariable.setInitValue(getDataType().getZeroInitializationValue());
    initVariable.setApplDataType(m_applDataType);
    return initVariable;
  }

  @Override
  public String getPrefix() {
    return "RTE";
  }

  @Override
  public String getIncludePrefix() {
    return "Rte_";
  }

  public void setEffectiveSwDataDefProps(final ISwDataDefProps swDataDefProps)
  {
    m_swDataDefProps = swDataDefProps;
  }

  public ISwDataDefProps getEffectiveSwDataDefProps()
  {
    return m_swDataDefProps;
  }

  /**
   * Returns the DataTypeMemorySection as expected on interface side
   */
  public String getDataTypeMemorySection() {
    final String[] possibleAlignmentValues = Stream.of("8", "16", "32", "64").toArray(String[]::new);
    // The data type's alignment postfix is kept only when it is 8, 16, 32 or 64; any other value
    // maps to UNSPECIFIED. E.g. a const variable with postfix "32" gives "CONST_32", and a
    // non-const one with postfix "128" gives "VAR_UNSPECIFIED".
    final String postfix = getDataType().getAlignmentPostfix().equals("UNSPECIFIED")
        ? "UNSPECIFIED"
        : Arrays.asList(possibleAlignmentValues).stream().anyMatch(x -> x.equals(getDataType().getAlignmentPostfix()))
            ? getDataType().getAlignmentPostfix()
            : "UNSPECIFIED";
    return getTypeQualifier() + "_" + postfix;
  }

  @Override
  public String getMemorySection() {
    return new MemorySection(this).toString();
  }

  public ISwAddrMethod getSwAddrMethod() {
    // Null while no data-definition properties are set.
    return getEffectiveSwDataDefProps() != null ? getEffectiveSwDataDefProps().getSwAddrMethod() : null;
  }

  @Override
  public String getInterCorePrefix() {
    return m_interCorePrefix;
  }

  public void setInterCorePrefix(String interCorePrefix) {
    this.m_interCorePrefix = interCorePrefix;
  }

  public String getTypeQualifier() {
    // Any option set without CONST, an empty one included, gives "VAR".
    return (options == null || !options.contains(Options.CONST)) ? "VAR" : "CONST";
  }

  public static void generateAssignValueNullSafe(final CStatements statements, final CVariable assignee, final ICValue valueToAssign) {
    // A null assignee emits no statement.
    if (assignee != null) {
      statements.appendsn(assignee.assignValue(valueToAssign));
    }
  }

  public <T extends CVariable> T generateLocalCopy(final CBlock block, final String name) {
    return block.addLocalVariable(getDataType(), name, this);
  }

  public ICPrimitive getSizeOfExpression() {
    return new CSizeOfOperation(this);
  }

  public ICValue callMemBZero() {
    return BaseAPI.TS_MemBZero(this);
  }

  public ICPrimitive getSizeIndicator(final ICPrimitive dataLength) {
    // The given length is returned unchanged.
    return dataLength;
  }

  public CVariable getPayload() {
    // A plain variable is its own payload.
    return this;
  }

  @Override
  public boolean isReadOnly() {
    // Only const variables count as read-only here.
    return isConst();
  }


  protected abstract void addReviewInstructionsForReferencedElement(List<ReviewComment> reviewInstructions, CVariable referencedElement);

  /**
   * Traverse variable references for array access or pointer array access to add review instructions;
   * 
   *  If parameter is of type array or a pointer to an array the size of parameter is probably 
   *  an issue that should be reviewed. 
   *       
   *  If we have an index access we can review smaller sizes as well.
   *  
   * @param reviewInstructions the collection to which instructions should be added
   * 
   */
  public void traverseReferencesForReviewInstructions(List<ReviewComment> reviewInstructions)
  {
    if (m_nameExpression instanceof CDereferenceOperation) { // e.g. *(*(ptr2+3)+3)
      // add instructions for pointer
      final ICAddress value = ((CDereferenceOperation)m_nameExpression).getValue();
      value.addReviewInstructions(reviewInstructions, null);
    }

    if (getReferencedBy() != null) {
      // traverse referenced by e.g. a ptr pointing to an array
      getReferencedBy().addReviewInstructionsForReferencedElement(reviewInstructions, this);
    }
  }

  /**
   * Returns the number of writable bytes of this variable according to provided datatype and array
   * index etc.
   * 
   * @return an expression that evaluates the maximum number of writable bytes
   */
  public String getMaximumNumberOfWritableBytes() {
    String expectedSize;
    // For an array element the writable space runs from the index to the array's end, so the
    // parent must be a CArray or the cast fails. A literal index is subtracted now, e.g. total
    // size 10 and index 3 give "sizeof(uint8[7])"; a symbolic index i is left to C as
    // "sizeof(uint8[10 - i])". Any other variable gives the size of its whole type.
    if (getArrayIndex() != null) { // we are dealing with an array index access
      final CArray array = (CArray)getReferencedBy();
      String arrayIndex = null;
      if (getArrayIndexValue() != null) {
        arrayIndex = Long.toString(array.getDataType().getTotalSize() - getArrayIndexValue().longValue());
      } else {
        arrayIndex = array.getDataType().getTotalSize() + " - " + getArrayIndex().toString();
      }
      expectedSize = "sizeof(" + array.getDataType().getBaseType().getName() + "[" + arrayIndex + "])";
    } else { // size is plain sizeof(type)
      expectedSize = "sizeof(" + getDataType().getName() + ")";
    }
    return expectedSize;
  }

}
