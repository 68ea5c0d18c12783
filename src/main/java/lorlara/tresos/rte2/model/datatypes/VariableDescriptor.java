package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CStructureUnion;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor.ContextElement.TYPE;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IApplicationCompositeDataTypeSubElementRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IImplementationDataTypeSubElementRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs.IApplicationCompositeElementInPortInterfaceInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IArVariableInImplementationDataInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements a context descriptor drilling down the path to a {@link CVariable}.
 */
public class VariableDescriptor {
  /**
   * the default name of the root if it is not set.
   */
  private static final String DEFAULT_ROOT = "parent";
  /**
   * A <tt>VariableDescriptor</tt> representing a flat access, without context information.
   */
  public static final VariableDescriptor FLAT = new VariableDescriptor(Collections.singletonList(new ContextElement(ContextElement.TYPE.LEAF, null, DEFAULT_ROOT)));

  /**
   * the context, i.e. list of context elements.
   */
  protected final List<ContextElement> m_context;

  /**
   * Creates a new <tt>VariableDescriptor</tt> with the specified leaf variable.
   *
   * @param leaf the leaf variable to create a context descriptor for; must NOT be
   *          <code>null</code>.
   */
  public VariableDescriptor(CVariable leaf) {
    this(leaf, null);
  }

  /**
   * Creates a new <tt>VariableDescriptor</tt> with the specified leaf variable.
   *
   * @param leaf the leaf variable to create a context descriptor for; must NOT be
   *          <code>null</code>.
   * @param base the base variable to create a relative context descriptor for. This variable must be
   *          an ancestor of the given leaf.
   */
  public VariableDescriptor(CVariable leaf, CVariable base) {
    Assert.assertNotNull("leaf", leaf);

    // init the context
    ArrayList<ContextElement> context = new ArrayList<ContextElement>();
    // The walk starts at the leaf and climbs via getReferencedBy(), so elements are collected
    // leaf-first and reversed afterwards; each element takes the type that its child's parent
    // check produced, so the leaf is LEAF and every ancestor gets STRUCT or ARRAY according to
    // what it is.
    CVariable current = leaf;
    TYPE parentType = TYPE.LEAF;
    do {
      // initialize
      TYPE type = parentType;
      // May be null for a top-level variable; the else branch then sets parentType to null and the
      // loop ends because null fails both instanceof tests.
      CVariable parent = current.getReferencedBy();
      Object applId = null;
      Object implId = null;

      // determine parent type
      if (parent instanceof CStructureUnion) {
        // the parent is a structure or union
        parentType = TYPE.STRUCT;
        CStructureUnion parentSu = (CStructureUnion) parent;
        // A struct member keeps both identifiers (application element name and C member name) so
        // that matching can succeed on either model.
        applId = parentSu.getApplElementName(current);
        implId = current.getName();
      } else if (parent instanceof CArray) {
        // the parent is an array
        parentType = TYPE.ARRAY;
        // Array members are identified by their index in both slots, so implId is a Number here
        // and findLeaf relies on that to index into a CArray.
        applId = implId = current.getArrayIndexValue();
      } else {
        // the parent is neither a structure nor an array
        parentType = null;
        applId = implId = current.getName();
      }

      // add the context element
      context.add(new ContextElement(type, applId, implId));

      // do we have arrived at the requested base?
      if (current == base) {
        // Stopping at base makes the descriptor relative: base becomes the root element and
        // nothing above it is recorded; if base is not an ancestor the walk simply runs to the
        // top.
        break;
      }

      // continue the loop
      current = parent;
    } while ((current instanceof CStructureUnion) || (current instanceof CArray));

    // reverse the context such that the root comes firsts
    Collections.reverse(context);

    // store the context
    m_context = Collections.unmodifiableList(context);
  }

  /**
   * Builds one descriptor per sub-element returned by the implementation type, in the order that
   * list gives.
   */
  public static List<VariableDescriptor> getDepthFirstVariableDescriptors(AbstractImplementationDataType idt) {
    List<CVariable> elements = idt.getSubElements();
    List<VariableDescriptor> result = new ArrayList<VariableDescriptor>(elements.size());
    for (CVariable element : elements) {
      result.add(new VariableDescriptor(element));
    }
    return result;
  }

  public static List<VariableDescriptor> getDepthFirstVariableDescriptors(AbstractApplicationDataType adt) {
    Assert.assertNotNull("applicationDataType", adt);
    ArrayList<VariableDescriptor> result = new ArrayList<VariableDescriptor>();
    // The root carries the type name as its application id; the list passed in collects the
    // ancestors of the current node.
    buildDepthFirstVariableDescriptors(adt, result, new ArrayList<VariableDescriptor.ContextElement>(), adt.getName());
    return result;
  }

  /**
   * Each recursive call receives its own copy of parents so siblings never see each other's
   * additions; only application ids are filled, implId stays null on every element.
   */
  private static void buildDepthFirstVariableDescriptors(AbstractApplicationDataType adt, List<VariableDescriptor> result, List<ContextElement> parents, Object applId) {
    if (adt instanceof RecordApplicationDataType) {
      parents.add(new ContextElement(TYPE.STRUCT, applId, null));
      RecordApplicationDataType record = (RecordApplicationDataType) adt;
      Set<String> names = record.getElements().keySet();
      for (String elemName : names) {
        buildDepthFirstVariableDescriptors(record.getElements().get(elemName), result, new ArrayList<VariableDescriptor.ContextElement>(parents), elemName);
      }
    } else if (adt instanceof ArrayApplicationDataType) {
      parents.add(new ContextElement(TYPE.ARRAY, applId, null));
      ArrayApplicationDataType array = (ArrayApplicationDataType) adt;
      AbstractApplicationDataType elementType = array.getBaseType();
      // An array of size N yields N copies of the element subtree, one per index 0..N-1, so a
      // 3-element array of a record with 2 fields gives 6 descriptors.
      for (int i = 0; i < array.getSize(); i++) {
        buildDepthFirstVariableDescriptors(elementType, result, new ArrayList<VariableDescriptor.ContextElement>(parents), i);
      }
    } else {
      parents.add(new ContextElement(TYPE.LEAF, applId, null));
      // Leaves end the recursion; the descriptor wraps the list directly, which is safe because
      // each path owns a fresh copy.
      result.add(new VariableDescriptor(parents));
    }
  }

  /**
   * Creates a new <tt>VariableDescriptor</tt> with the specified context.
   *
   * @param context the context to create the descriptor for; must NOT be <code>null</code>.
   */
  protected VariableDescriptor(List<ContextElement> context) {
    Assert.assertNotNull("context", context);
    m_context = Collections.unmodifiableList(context);
  }

  /**
   * Creates a new <tt>VariableDescriptor</tt> with the specified leaf variable.
   *
   * @param elementRef the elementRef of the leaf variable to create a context descriptor for; must
   *          NOT be <code>null</code>.
   */
  public VariableDescriptor(IImplementationDataTypeSubElementRef elementRef) {
    this(elementRef.getImplementationDataTypeElement());
  }

  /**
   * Creates a new <tt>VariableDescriptor</tt> with the specified leaf variable.
   *
   * @param elementRef the elementRef of the leaf variable to create a context descriptor for; must
   *          NOT be <code>null</code>.
   */
  public VariableDescriptor(IApplicationCompositeDataTypeSubElementRef elementRef) {
    this(elementRef.getApplicationCompositeElement());
  }

  /**
   * Creates a new instance of type {@link VariableDescriptor} for the specified
   * {@link IApplicationCompositeDataTypeSubElementRef} or
   * {@link IImplementationDataTypeSubElementRef}.
   * 
   * @param elementRef the element ref to create an instance for
   * @return the created instance or <code>null</code>.
   */
  public static VariableDescriptor newInstance(ISubElementRef elementRef) {
    if (elementRef instanceof IImplementationDataTypeSubElementRef) {
      return new VariableDescriptor((IImplementationDataTypeSubElementRef) elementRef);
    } else if (elementRef instanceof IApplicationCompositeDataTypeSubElementRef) {
      return new VariableDescriptor((IApplicationCompositeDataTypeSubElementRef) elementRef);
    } else
      return null;
  }

  /**
   * Creates a new <tt>VariableDescriptor</tt> with the instance ref. data.
   *
   * @param instanceRef the instantRef data to create a context descriptor for; must NOT be
   *          <code>null</code>.
   */
  @SuppressWarnings("unchecked")
  public VariableDescriptor(IArVariableInImplementationDataInstanceRef instanceRef) {
    Assert.assertNotNull("instanceRef", instanceRef);

    // The resulting order is root, context prototypes in given order, then the target leaf; only
    // implementation ids are set.
    ArrayList<ContextElement> context = new ArrayList<ContextElement>(5);

    TYPE type;
    IAutosarDataPrototype rootDataPrototype = getRootDataPrototype(instanceRef);
    // contextelement for root data prototype
    if (rootDataPrototype != null) {
      TYPE rootElementType = TYPE.parse(rootDataPrototype.getType());
      context.add(new ContextElement(rootElementType, null, rootDataPrototype.getShortName()));

    }
    // try to derive root from context
    else {
      // use the first context element, or the target if there is no context
      IImplementationDataTypeElement nextElement = (instanceRef.getContextDataPrototypes().size() > 0) //
          ? instanceRef.getContextDataPrototypes().iterator().next() //
          : (IImplementationDataTypeElement) instanceRef.getTargetDataPrototype();
      IImplementationDataType rootType = nextElement.getImplementationDataType();
      type = TYPE.parse(DataTypeUtils.resolveCategoryOfImplementationDataType(rootType));
      context.add(new ContextElement(type, null, DEFAULT_ROOT));
    }

    // add context elements
    for (IImplementationDataTypeElement c : instanceRef.getContextDataPrototypes()) {
      type = TYPE.parse(DataTypeUtils.resolveCategoryOfImplementationDataType(c));
      context.add(new ContextElement(type, null, c.getShortName()));
    }

    // add the leaf element
    context.add(new ContextElement(TYPE.LEAF, null, instanceRef.getTargetDataPrototype().getShortName()));

    // store the context
    m_context = Collections.unmodifiableList(context);
  }

  /**
   * Creates a new <tt>VariableDescriptor</tt> with the instance aspect mapping.
   *
   * @param instanceRef the instanceRef of the aspect mapping to create a context descriptor for;
   *          must NOT be <code>null</code>.
   */
  public VariableDescriptor(IApplicationCompositeElementInPortInterfaceInstanceRef instanceRef) {
    Assert.assertNotNull("instanceRef", instanceRef);

    ArrayList<ContextElement> context = new ArrayList<ContextElement>(5);
    List<IApplicationCompositeElementDataPrototype> contexts = new ArrayList<IApplicationCompositeElementDataPrototype>();
    contexts.addAll(instanceRef.getContextDataPrototypes());
    contexts.add(instanceRef.getTargetDataPrototype());

    // The prototypes are walked from the leaf upward so each element inherits the type set by the
    // element below it, as in the CVariable constructor.
    Collections.reverse(contexts);
    TYPE parentType = TYPE.LEAF;
    for (IApplicationCompositeElementDataPrototype ce : contexts) {
      TYPE type = parentType;
      if (ce instanceof IApplicationRecordElement) {
        parentType = TYPE.STRUCT;
        // Only record elements are added; array elements just mark their parent as ARRAY and
        // contribute no element of their own, because the instance ref carries no index.
        context.add(new ContextElement(type, ce.getShortName(), null));
      } else if (ce instanceof IApplicationArrayElement) {
        parentType = TYPE.ARRAY;
      }
    }

    // try to add root data prototype...
    String rootName = (instanceRef.getRootDataPrototype() != null) ? instanceRef.getRootDataPrototype().getShortName() : DEFAULT_ROOT;
    // The root takes the type produced by the outermost prototype, or LEAF when there are no
    // prototypes at all.
    context.add(new ContextElement(parentType, rootName, null));

    // reverse the context such that the root comes firsts
    Collections.reverse(context);

    // store the context
    m_context = Collections.unmodifiableList(context);
  }

  /**
   * Creates a new <tt>VariableDescriptor</tt> with the instance variable data.
   *
   * @param instanceRef the instanceRef of the variable data to create a context descriptor for;
   *          must NOT be <code>null</code>.
   */
  public VariableDescriptor(IVariableInAtomicSWCTypeInstanceRef instanceRef) {
    Assert.assertNotNull("instanceRef", instanceRef);
    ArrayList<ContextElement> context = new ArrayList<ContextElement>(5);

    List<IApplicationCompositeElementDataPrototype> contexts = new ArrayList<IApplicationCompositeElementDataPrototype>();
    contexts.addAll(instanceRef.getContextDataPrototypes());
    contexts.add(instanceRef.getApplicationCompositeElementDataPrototype());

    // Same leaf-to-root walk as the port interface constructor, with the same rule that array
    // elements only set their parent's type.
    Collections.reverse(contexts);
    TYPE parentType = TYPE.LEAF;
    for (IApplicationCompositeElementDataPrototype ce : contexts) {
      TYPE type = parentType;
      if (ce instanceof IApplicationRecordElement) {
        parentType = TYPE.STRUCT;
        context.add(new ContextElement(type, ce.getShortName(), null));
      } else if (ce instanceof IApplicationArrayElement) {
        parentType = TYPE.ARRAY;
      }
    }

    // try to add root data prototype...
    String rootName = (instanceRef.getRootVariableDataPrototype() != null) ? instanceRef.getRootVariableDataPrototype().getShortName() : DEFAULT_ROOT;
    context.add(new ContextElement(parentType, rootName, null));

    // reverse the context such that the root comes firsts
    Collections.reverse(context);
    m_context = Collections.unmodifiableList(context);
  }

  /**
   * Determines whether this context descriptor is equal to the specified context descriptor. The
   * following conditions must be fulfilled:
   * <ul>
   * <li>the length of both is the same,</li>
   * <li>both contain the same types on the same level,</li>
   * <li>the identifiers of the root are not compared,</li>
   * <li>on each further level, either the implementation identifiers or the application
   * identifiers are the same.</li>
   * </ul>
   *
   *
   * @param other the other context(s) to compare with this context(s); must NOT be
   *          <code>null</code>.
   *
   * @return <code>true</code> if this context equals the specified context; <code>false</code>
   *         otherwise.
   */
  public boolean matches(VariableDescriptor other) {
    // Passing the other's size makes the size check compare both lengths.
    return matches(other, other.m_context.size());
  }

  /**
   * Determines whether this context descriptor is equal to the specified context descriptor. The
   * following conditions must be fulfilled:
   * <ul>
   * <li>the length of this context is the given size,</li>
   * <li>both contain the same types on the same level,</li>
   * <li>the identifiers of the root are not compared,</li>
   * <li>on each further level, either the implementation identifiers or the application
   * identifiers are the same.</li>
   * </ul>
   *
   *
   * @param other the other context(s) to compare with this context(s); must NOT be
   *          <code>null</code>.
   * @param toSize this method is only compare the given number of elements.
   *
   * @return <code>true</code> if this context equals the specified context; <code>false</code>
   *         otherwise.
   */
  protected boolean matches(VariableDescriptor other, int toSize) {
    // do we have to context of the same size?
    if (m_context.size() != toSize) {
      // A length mismatch is rejected first, which also guarantees otherIter never runs out while
      // toSize equals other's size.
      return false;
    }

    // check whether the elements have the same level and type
    boolean isFirst = true;
    Iterator<ContextElement> otherIter = other.m_context.iterator();
    for (ContextElement ce : m_context) {
      // do we have the same level and type?
      ContextElement otherCe = otherIter.next();
      if (ce.type != otherCe.type) {
        return false;
      }

      // the IDs of the root are not compared
      if (isFirst) {
        isFirst = false;
        // Root identifiers are skipped so descriptors with different root names (for example
        // DEFAULT_ROOT vs a real name) can still match.
        continue;
      }

      // are the IDs equal?
      if (!areEqual(ce.implId, otherCe.implId) && !areEqual(ce.applId, otherCe.applId)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Determines whether this descriptor matches the given {@link CVariable}. Only the type,
   * implementation ID and application ID of the elements are compared.
   *
   * @param var the variable to compare with this descriptor; may be <code>null</code>.
   *
   * @return <code>true</code> if this descriptor matches the given variable; <code>false</code>
   *         otherwise.
   */
  public boolean matches(CVariable var) {
    if (var != null) {
      // The variable is turned into an absolute descriptor up to its top-level ancestor, so it
      // only matches when this descriptor was also built from the top.
      VariableDescriptor other = new VariableDescriptor(var);
      return matches(other);
    } else {
      return false;
    }
  }

  /**
   * Finds the first {@link CVariable} described by this descriptor within the tree of the given
   * root.
   *
   * @param root the root of the tree to search the variable in; must NOT be <code>null</code>.
   *
   * @return the requested variable or <code>null</code> if no such variable exists.
   */
  public CVariable findLeaf(CVariable root) {
    // init
    CVariable parent = null;
    // The root element is not looked up by id: parent is null on the first pass, so current stays
    // root and only its type is checked.
    CVariable current = root;
    for (ContextElement ce : m_context) {
      // determine the element with that index
      if (parent instanceof CStructure) {
        CStructure struct = (CStructure) parent;
        // The implementation name takes priority; the application name is only used when no String
        // implId exists.
        if (ce.implId instanceof String) {
          current = struct.getElement((String) ce.implId);
        } else if (ce.applId instanceof String) {
          current = struct.getApplElement((String) ce.applId);
        } else {
          current = null;
        }

      } else if (parent instanceof CArray) {
        CArray array = (CArray) parent;
        if (ce.implId instanceof Number) {
          // Only numeric implIds can address array elements, so descriptors built from application
          // data with null implId never resolve past an array.
          current = array.getElement(((Number) ce.implId).intValue());
        } else {
          current = null;
        }

      }

      // do we have arrived at the given leaf?
      if (ce.type == TYPE.LEAF) {
        // The leaf returns whatever was found, including null, even if its type would not match a
        // leaf.
        return current;
      } else if (((ce.type == TYPE.STRUCT) && (current instanceof CStructure)) || ((ce.type == TYPE.ARRAY) && (current instanceof CArray))) {
        // set the current parent variable
        parent = current;
      } else {
        // A type mismatch or an unresolved element stops the search with null.
        break;
      }
    }

    // we could not find the required leaf
    return null;
  }

  /**
   * Finds the first value of a primitive variable described by this context within the given
   * value.
   * 
   * @param value the value to search the primitive variable in.
   * @param dataType the data type of the given value.
   * @return the requested value or <code>null</code> if no such variable exists.
   */
  public ICValue findLeaf(CValue value, AbstractImplementationDataType dataType) {
    // create a dummy C variable to search the leaf of this context descriptor
    CVariable cVariable = dataType.createCVariable("dummy", null, CScope.GLOBAL);
    cVariable.setInitValue(value);

    CVariable leaf = findLeaf(cVariable);
    return (leaf != null) ? leaf.getInitValue() : null;
  }

  /**
   * Gets the context of this <tt>VariableDescriptor</tt>. This list contains context elements. The
   * root element is always at index 0 followed by depth level elements. The leaf element is always
   * at the end; i.e. at index <code>{@link #getContext()}.size()-1</code>.
   *
   * @return this context's list of context elements. The list is unmodifiable.
   */
  public List<ContextElement> getContext() {
    return m_context;
  }

  /**
   * Renders the context descriptor of this variable.
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for (ContextElement ce : m_context) {
      builder.append(ce);
    }
    return builder.toString();
  }

  /**
   * Determines whether the given IDs are equal.
   *
   * @param id1 the first ID; may be <code>null</code>.
   * @param id2 the second ID; may be <code>null</code>.
   *
   * @return <code>true</code> if the IDs are equal; <code>false</code> otherwise.
   */
  protected static boolean areEqual(Object id1, Object id2) {
    // are the IDs equal?
    if (id1 == null)
      return false;
    else if ((id1 instanceof Number) && (id2 instanceof Number)) {
      // Numbers of different boxed types (Integer index vs Long) compare by long value, so index 2
      // equals 2L.
      return ((Number) id1).longValue() == ((Number) id2).longValue();
    } else {
      return id1.equals(id2);
    }
  }

  private static IAutosarDataPrototype getRootDataPrototype(IArVariableInImplementationDataInstanceRef instanceRef) {
    if (instanceRef.getRootVariableDataPrototype() != null) {
      return instanceRef.getRootVariableDataPrototype();
    }

    IImplementationDataTypeSubElementRef subElementRef = instanceRef.getImplementationDataTypeSubElementRef();
    if (subElementRef != null) {
      // The first element's mapping supplies its first data prototype; the second element's
      // mapping is tried only when the first yields none.
      ISubElementMapping seMappingOfFirst = subElementRef.getSubElementMappingOfFirstElement();
      if (seMappingOfFirst != null && seMappingOfFirst.getDataPrototypeMapping() != null) {
        return seMappingOfFirst.getDataPrototypeMapping().getFirstDataPrototype();
      }
      ISubElementMapping seMappingOfSecond = subElementRef.getSubElementMappingOfSecondElement();
      if (seMappingOfSecond != null && seMappingOfSecond.getDataPrototypeMapping() != null) {
        return seMappingOfSecond.getDataPrototypeMapping().getSecondDataPrototype();
      }
    }
    return null;
  }

  /**
   * A <tt>ContextElement</tt> represents a prototype in the application and/or implementation
   * model. It defines the context for a leaf {@link CVariable}.
   *
   */
  protected static class ContextElement {
    /**
     * Defines the different types of context elements. This enum is used to distinguish between
     * structure, array and leaf elements.
     **/
    public enum TYPE {
      /** defines a structure element. **/
      STRUCT,
      /** defines an array element. **/
      ARRAY,
      /** defines a leaf element. **/
      LEAF;

      /**
       * Gets the {@link TYPE} for the specified {@link IAutosarDataType}.
       *
       * @param type the data type to get the context element's type for.
       *
       * @return the type of the requested context element. Never <code>null</code>.
       */
      public static TYPE parse(IAutosarDataType type) {
        // Implementation types are classified by their resolved category; any other type,
        // including null, counts as LEAF.
        if (type instanceof IImplementationDataType) {
          return parse(DataTypeUtils.resolveCategoryOfImplementationDataType((IImplementationDataType) type));
        } else if (type instanceof IApplicationArrayDataType) {
          return ARRAY;
        } else if (type instanceof IApplicationRecordDataType) {
          return STRUCT;
        }
        return LEAF;
      }

      /**
       * Parses the category of an implementation data type and returns the corresponding
       * {@link TYPE}. Unknown categories are treated as {@link #LEAF} elements.
       *
       * @param category the category of an {@link IImplementationDataType}.
       *
       * @return the corresponding type. Never <code>null</code>.
       */
      public static TYPE parse(String category) {
        // Category comparison is exact and case-sensitive; null or any other string gives LEAF.
        if ("STRUCTURE".equals(category))
          return STRUCT;
        else if ("ARRAY".equals(category))
          return ARRAY;
        else
          return LEAF;
      }
    }

    /**
     * the context element's type.
     **/
    public final TYPE type;
    /**
     * the context element's application identifier.
     **/
    public final Object applId;
    /**
     * the context element's implementation data type identifier.
     **/
    public final Object implId;

    /**
     * Creates a new <tt>ContextElement</tt> with the specified values.
     *
     * @param type the context element's type.
     * @param applId the context element's application identifier; may be <code>null</code>.
     * @param implId the context element's implementation identifier; may be <code>null</code>.
     */
    protected ContextElement(TYPE type, Object applId, Object implId) {
      this.type = type;
      this.applId = applId;
      this.implId = implId;
    }

    /**
     * Renders a textual representation of this context element.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // Example output for an array element with id 3 in both slots: "(3|3)[]"; a leaf adds no
      // suffix.
      builder.append("(").append(applId).append("|").append(implId).append(")");
      if (type == TYPE.ARRAY) {
        builder.append("[]");
      } else if (type == TYPE.STRUCT) {
        builder.append(".");
      }
      return builder.toString();
    }
  }

}
