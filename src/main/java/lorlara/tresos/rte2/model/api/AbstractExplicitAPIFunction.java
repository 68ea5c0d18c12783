package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import javax.xml.bind.annotation.XmlElement;

/**
 * The generic implementation for an explicit API.
 */
public abstract class AbstractExplicitAPIFunction extends AbstractRteAPIFunction
{
   /**
    * Creates a new explicit communication RTE API.
    * @param swci owner SW-C instance.
    * @param name debug name of this API.
    */
   public AbstractExplicitAPIFunction(AtomicSoftwareComponentInstance swci, String name)
   {
      super(swci, name);
   }

   @XmlElement
   public APIDefinedByType getDefinedBy()
   {
      return APIDefinedByType.RTE;
   }

// -----------------------------------------------------------------------------

   /**
    * Returns if this API function is for internal usage only, which is the case
    * if multiple instantiation is supported.
    * @return <b>true</b> if this API is for internal usage only, <b>false</b> otherwise.
    */
   public boolean isInternal()
   {
      // Multiple instantiation makes the API internal, and internal APIs get no public
      // declaration.
      return isSupportsMultipleInstantiation();
   }

// -----------------------------------------------------------------------------

   /**
    * Get the return type of the C function representing this API.
    * @param usePtr2ArrayType to be <b>true</b> if pointer and arrays should passed by pointer(s) to array type(s),
    *                         to be <b>false</b> if pointer and arrays should passed as base types of the type tree, e.g. take the pointed type
    *                         of the pointers instead of the pointers.
    * @return the return type of the C function representing this API.
    */
   protected abstract AbstractImplementationDataType getReturnType(boolean usePtr2ArrayType);

   @Override
   protected AbstractImplementationDataType getReturnType()
   {
      // The default prototype passes arrays by base type (false). Only the extra declaration uses
      // pointer-to-array types.
      return getReturnType(false);
   }

// -----------------------------------------------------------------------------

   /**
    * Returns whether the function of this API is elided, i.e. it is neither declared
    * nor implemented by the RTE here.
    * <p>
    * This is the case if function elision is active, the code is not object code and
    * multiple instantiation is not supported.
    * @return <b>true</b> if the function of this API is elided, <b>false</b> otherwise.
    */
   @XmlElement
   protected boolean isElided()
   {
      // Elided APIs get neither a declaration nor a function block. Object code and multiple
      // instantiation prevent elision.
      return isFunctionElisionActive() && !isObjectCode() && !isSupportsMultipleInstantiation();
   }

   /**
    * Get the prototype of the real function which represents this API.
    * @param usePtr2ArrayType to be <b>true</b> if pointer and arrays should passed by pointer(s) to array type(s), e.g.
    *                         to be <b>false</b> if pointer and arrays should passed as base types of the type tree, e.g. take the pointed type
    *                         of the pointers instead of the pointers.
    * @return the prototype representing the internal function
    */
   protected CFunctionPrototype<ICValue> getInternalFunctionPrototype(boolean usePtr2ArrayType)
   {
      if (usePtr2ArrayType)
      {
         // The pointer-to-array variant is built fresh on every call and not cached. Only the
         // base-type prototype goes into m_internalFunction.
         return CFunctionPrototype.Builder.createGeneric(getInternalFunctionName(), getReturnType(usePtr2ArrayType))
                                          .setArguments(getInternalArguments(usePtr2ArrayType))
                                          .setCodeSection(getCodeSection())
                                          .build();
      }
      else if (m_internalFunction == null)
      {
         // Unlike the base class, this prototype also carries the code section. Both paths share
         // the same m_internalFunction cache.
         m_internalFunction = CFunctionPrototype.Builder.createGeneric(getInternalFunctionName(), getReturnType(false))
                                                        .setArguments(getInternalArguments(false))
                                                        .setCodeSection(getCodeSection())
                                                        .build();
      }
      return m_internalFunction;
   }

   /**
    * Get the Code-Section to be used for {@link #getInternalFunctionPrototype()}.
    * @return code section of {@link #getInternalFunctionPrototype()}
    */
   protected String getCodeSection()
   {
      return MemoryClass.RTE_CODE.toString();
   }

// -----------------------------------------------------------------------------

   @Override
   public CStatement getAPIDeclaration()
   {
      // internal and elided APIs get no declaration here
      if (!isInternal() && !isElided())
      {
         // get the common declaration for the API
         final CFunctionPrototype<ICValue> commonDeclaration = getInternalFunctionPrototype(false/*usePtr2ArrayType*/);

         // does this API has a 'pointer to an array type'?
         final CFunctionPrototype<ICValue> ptr2ArrayTypeDeclaration;
         // check for an array argument or a return type which is a pointer to an array
         if (getInternalArguments().hasArrayArgument() ||
             ((getReturnType(true) instanceof PointerImplementationDataType) && (((PointerImplementationDataType) getReturnType(true)).getTargetType() instanceof ArrayImplementationDataType)))
         {
            // The second prototype is needed only when an argument is an array, or when the return
            // type is a pointer to an array.
            ptr2ArrayTypeDeclaration = getInternalFunctionPrototype(true/*usePtr2ArrayType*/);
         }
         else
         {
            ptr2ArrayTypeDeclaration = null;
         }

         // The second declaration is null when no array form is needed.
         return createDefineMacroForDeclaration(commonDeclaration, ptr2ArrayTypeDeclaration);
      }
      else
      {
         // nothing to do...
         return null;
      }
   }

   @Override
   public CFunctionBlock getCFunctionBlock()
   {
      // Elided APIs return null instead of a function block. Callers must handle null.
      if (!isElided())
      {
         return super.getCFunctionBlock();
      }
      else
      {
         return null;
      }
   }

// eof "AbstractExplicitAPIFunction.java"
}
