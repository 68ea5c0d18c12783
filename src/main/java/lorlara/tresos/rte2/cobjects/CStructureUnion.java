package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.compilerabstraction.VarDefinitionMacro;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CDereferenceOperation;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractStructureUnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.RecordApplicationDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Super class struct and union C variables.
 * 
 */
public abstract class CStructureUnion extends CVariable {

    /**
     * Name index over the same members as the element set; both must hold the same entries, which
     * internalAddElement asserts by comparing sizes.
     */
    private final Map<String, CVariable> m_elementNames =
            new LinkedHashMap<String, CVariable>();
    
    /**
     * Order of this set is the member order of the generated C type and the positional key for
     * matching ADT record elements; with a comparator it is sorted, otherwise insertion order is
     * kept.
     */
    private final Set<CVariable> m_elements;

    @SuppressWarnings("serial")
	public CStructureUnion(final AbstractStructureUnionImplementationDataType imple,
            final CharSequence name,
            final ICComplex initialValue,
            final EnumSet<Options> options,
			final CScope scope,
			final Comparator<CVariable> comp) {
        super(imple, name, initialValue, options,scope);
        m_elements = comp != null ? new TreeSet<CVariable>(comp) : new LinkedHashSet<CVariable>();
        // iterate over the template C struct/union and copy the elements to this C struct/union
        for (CVariable e : imple.getElements()) {
            // Each instance gets its own clone of the template members, so setting a referrer or
            // ADT type here never touches the shared template.
            final CVariable clone = e.clone();
            clone.setReferencedBy(this);
            
			// copy the ApplElementDataType to the clone
            clone.setApplDataType(e.getApplDataType());
            
            // A later template element with an already seen name replaces the map entry but is
            // still added to the set, so the two collections can differ in size.
            m_elementNames.put(clone.getName(), clone);
            m_elements.add(clone);
        }
    }

    @SuppressWarnings("serial")
	protected CStructureUnion(final AbstractStructureUnionImplementationDataType imple,
            final CharSequence name,
            final ICComplex initialValue,
            final EnumSet<Options> options,
			final CScope scope,
			final Comparator<CVariable> comp,
			final String comment) {
        this(imple, name, initialValue, options,scope,comp);
        setComment(comment);
    }

	@SuppressWarnings("serial")
	protected CStructureUnion(final AbstractStructureUnionImplementationDataType imple,
			final Comparator<CVariable> comp) {
		// Template constructor: no name, initial value or options, typedef scope, and no members
		// copied; members arrive later through internalAddElement.
		super(imple, "", null, null, CScope.TYPEDEF);
		m_elements = comp != null ? new TreeSet<CVariable>(comp) : new LinkedHashSet<CVariable>();
	}
	
	/** add a new member to this C struct/union <br>
	 * <br>
	 * <b>Note: Use this method only if you are knowing what you are doing!</b>
	 * @deprecated should not be used in productive code use internalAddElement instead
	 * 
	 * @param e the element to add 
	 */
    @Deprecated
	public void addElement(CVariable e) {
    	// Adds the member to this instance and also a fresh typedef-scope variable to the shared
    	// data type, so every later clone of the type gets it too.
    	internalAddElement(e);
    	getDataType().addElement(e.getDataType().createCVariable(e.getName(),e.options,CScope.TYPEDEF));
    }
    
	/** add a new member to this C struct/union <br>
	 * <br>
	 * @param e the element to add 
	 */
	public void internalAddElement(CVariable e) {
		String name = e.getName();
		// A duplicate name is ignored silently; the first member with that name stays and the new
		// one is not marked as referenced by this.
		if (!m_elementNames.containsKey(name)) {
            e.setReferencedBy(this);
            m_elementNames.put(name, e);
            m_elements.add(e);
            Assert.assertEquals("Corrupt element cache",m_elementNames.size(),m_elements.size());
        }
	}

    public Collection<CVariable> getElements() {
        return Collections.unmodifiableSet(this.m_elements);
    }

    /**
     * Flattens nested members in member order, each member contributing its own depth first list.
     */
    public List<CVariable> getElementsInDepthFirstTraversal() {
        List<CVariable> deepElements = new ArrayList<CVariable>();
        for (CVariable cv:m_elements) {
        	List<CVariable> elems = cv.getElementsInDepthFirstTraversal();
        	deepElements.addAll(elems);
        }
        return deepElements;
    }
    /**
     * @return the element with <code>name</code> or null if no such element
     *         exists
     */
    @SuppressWarnings("unchecked")
	public <T extends CVariable> T getElement(String name) {
        return (T)m_elementNames.get(name);
    }
    
    /**
     * Returns the name of an application data type element which wraps the value part of a C variable (element). The name
     * can be used to access the represented value through a data API or to resolve value in the ParameterAccess API.
     * This is a convenience methods for ADTs of type Record. In all other cases null is returned.
     * 
     * @param e C variable (element) whose representing part of the ADT wrapped name is needed
     * @return ADT name of a given C variable (element)
     */
    public String getApplElementName(CVariable e) {
        // ADT record elements are matched to C members by position only, not by name; with fewer
        // ADT elements than members the tail members give null.
        if(this.getApplDataType() instanceof RecordApplicationDataType) {
            RecordApplicationDataType recApplType = (RecordApplicationDataType) this.getApplDataType();
            Iterator<?> applElementNames = recApplType.getElements().keySet().iterator();
            for (CVariable e2 : this.m_elements) {
                if(!applElementNames.hasNext()) { return null; }
                String applElementName = (String) applElementNames.next();
                if(e2 == e) { return applElementName; }
            }
        }        
        return null;        
    }
    
    /** Searches in the ADT for the element with the given name and returns the corresponding
     * CVariable if available.
     * @param adtElemName the searched ADT element name. The search is case-sensitive.
     * @return The corresponding CVariable instance or null if no such element could be found.
     */
    public CVariable getApplElement(String adtElemName) {
        if(this.getApplDataType() instanceof RecordApplicationDataType) {
            RecordApplicationDataType adt = (RecordApplicationDataType) this.getApplDataType();
            List<String> adtElemNames = new ArrayList<String>(adt.getElements().keySet());
            int elemIdx = adtElemNames.indexOf(adtElemName);
            // Same positional match as getApplElementName; a name found past the member count
            // gives null.
            if (elemIdx >= 0 && elemIdx < m_elements.size()) {
                List<CVariable> elements = new ArrayList<CVariable>(m_elements);
                return elements.get(elemIdx);
            }
        }        
        return null;                
    }
    
    @Override
    public AbstractStructureUnionImplementationDataType getDataType() {
        return (AbstractStructureUnionImplementationDataType) super.getDataType();
    }

    @Override
    protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(
            final CVariableTypeDeclarationExpression r) {
        CharSequence typeExpression;
        ICValue variableExpression = r.getVariableNameExpression();
        // if there exists CompilerAbstraction macros, we generate a VAR macro
        if((useCompilerAbstraction()) && (getDataType().isTypedef() || getDataType().isTypeDeclarationGenerated())) {
            typeExpression = new VarDefinitionMacro(isStatic(), isConst(), scope, getDataType().getName());
        } else {
        	StringBuilder typeName = new StringBuilder();
            // we have no compiler abstraction so we use the standard C notation
            if (isStatic()) {
                typeName.append("static ");
            }
            if (isConst()) {
                typeName.append("const ");
            }
            if (getDataType().isTypedef()) {
                typeName.append(getDataType().getName());
            } else {
                // Any type other than STRUCT is written as a union; a null name gives an anonymous
                // struct or union.
                typeName.append(getDataType().getType() == AbstractImplementationDataType.TYPE.STRUCT ? "struct " : "union ");
                typeName.append(getDataType().getName()!=null ? getDataType().getName() : "");
                // The full body is written only when no separate type declaration is generated,
                // otherwise only the tag is emitted.
                if (!getDataType().isTypeDeclarationGenerated()) {
                	typeName.append("\n");
                    typeName.append("{");
                    typeName.append("\n");
                    for (CVariable e : this.m_elements) {
                        // new comment handling
                        typeName.append(e.getComment());
                        typeName.append(e.generateVariableDeclaration()).append(";");
                        typeName.append("\n");
                    }
                	typeName.append("}");
                }
            }
            typeExpression = typeName;
        }
        return new CVariableTypeDeclarationExpression(typeExpression, variableExpression);
    }

    /**
     * see {@link CVariable#setInitValue(ICValue)} but must be of instance CComplexValue.
     * @param initialValue the initialValue of this C struct/union
     * 
     */
    @Override
    public void setInitValue(ICValue initialValue) {
		// Null is allowed and clears the initial value; any other value must be complex so struct
		// and union initializers stay brace lists.
		Assert.assertTrue("initialValue must be of instance CComplexValue", initialValue instanceof ICComplex || initialValue == null);
        super.setInitValue(initialValue);
    }

    /**
     * Sets information about the application data type which globally represents the struct/union.
     * In addition, the appl. data types of its elements are set as well. This is possible
     * since an application data type of type Record of a struct/union provides all appl. data types
     * of its elements aswell.
     * 
     * @param applDataType AUTOSAR data type which represents the struct/union globally
     */
    public void setApplDataType(AbstractApplicationDataType applDataType) {
        super.setApplDataType(applDataType);
        if(applDataType instanceof RecordApplicationDataType) {
            RecordApplicationDataType recordApplType = (RecordApplicationDataType) applDataType;
            Map<String, AbstractApplicationDataType> applElements = recordApplType.getElements();
            // Element types are pushed down only when the counts match exactly, pairing the n-th
            // ADT element with the n-th member; on a mismatch the members keep their former types.
            if (applElements.size() == m_elements.size()) {
                Iterator<CVariable> elemIter = m_elements.iterator();
	            for (AbstractApplicationDataType applElementType:applElements.values()) {
	                elemIter.next().setApplDataType(applElementType);
	            }
            }
        }
    }
    
    @Override
    protected ICValue getExpressionTo(final CVariable e) {
        // A struct reached through a pointer, or whose access is a dereference, uses arrow on the
        // pointer value; for example access *p to member x gives p->x instead of (*p).x.
        if (this.getReferencedBy() instanceof CPointer) {
            return new CMemberAccessOperation(getReferencedBy().getAccessTo(), e, "->");
        } else if (this.getAccessTo() instanceof CDereferenceOperation) {
            return new CMemberAccessOperation(((CDereferenceOperation)this.getAccessTo()).getValue(), e, "->");
        } else {
            return new CMemberAccessOperation(this.getAccessTo(), e, ".");
        }
    }
    
    /** internal operation to generate expressions for structs and unions elements like "&lt;struct
     * instance&gt;.&lt;element-name&gt;" or in case of pointer to struct/union "&lt;struct
     * instance pointed to&gt;-&gt;&lt;element-name&gt;.
     */
    private class CMemberAccessOperation extends CValue {
        final ICValue left;
        final ICValue right;
        final String symbol;

        public CMemberAccessOperation(final ICValue left, final CVariable e, final String symbol) {
            this.left = left;
            this.right = e.getExpression();
            this.symbol = symbol;
        }

        @Override
        public int getPrecedence() {
            // Member access binds tightest in C with left to right grouping, so the operands are
            // parenthesised only where needed, for example a.b.c stays unbracketed.
            return 1;
        }

        @Override
        public ICValue.Associativity getAssociativity() {
            return ICValue.Associativity.LEFT_TO_RIGHT;
        }
        
        @Override
        public String toString() {
            return parenthesiser(left) + symbol + parenthesiser(right);
        }
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.cobjects.CVariable#addReviewInstructionsForReferencedElement(java.util.List, lorlara.tresos.rte2.cobjects.CVariable)
     */
    @Override
    protected void addReviewInstructionsForReferencedElement(
        final List<ReviewComment> reviewInstructions,
        final CVariable referencedElement
    ) {
        // Any member referenced means the whole struct or union's references are traversed, not
        // only that member's.
        traverseReferencesForReviewInstructions(reviewInstructions);
    }
}
