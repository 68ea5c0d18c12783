/*
 * Turns the data types of an AUTOSAR model into intermediate-model objects. `allocate` walks every
 * package and sub-package to collect application and implementation data types. It converts the
 * application types first and the implementation types only after that succeeds. Implementation
 * types are converted by category and recurse through type references and sub-elements back into
 * this allocator. Primitive types built from base types are cached per base type and enumeration
 * pair, so each pair is built once. Types that emit a type definition are tracked by short name so
 * that two different typedefs under one name are reported. The constructor registers the allocator
 * with the intermediate model singleton.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CTypesEnum;
import lorlara.tresos.rte2.model.datatypes.CompoundPrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.Enumerations;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.RecordApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.UnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.IConstants;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Transforms the application and implementation data types of the given {@link IAUTOSAR} model into the
 * {@link IntermediateModel}.
 */
public class DataTypesAllocator extends AbstractAllocator {

    /**
     * The base type accessor indirectly provides access to the native types and alignment specified for an ECU Driver.
     */
    private final AbstractBaseTypePropertiesAccessor m_baseTypePropertiesAccessor;

    /**
     * Contains all idt produced from base types
     */
    private Map<Pair<ISwBaseType, Enumerations>, PrimitiveImplementationDataType> m_baseTypes = new LinkedHashMap<>();

    /**
     * The shortname reference to the type header file this definition is part of<br>
     * Considered only if this implementation data type is not RTE related
     */
    public static final String SDG_EB_PROVIDING_HEADER_FILE = "AdminDataSd.EB:PROVIDING-HEADER-FILE0.PROVIDING-HEADER-FILE0";

    /**
     * Stores the implementation data types that create a type definition, by short name.<br>
     * Types with the same name must have identical type definitions, otherwise the RTE generation is terminated.
     */
    private Map<String, AbstractImplementationDataType> existingIDTs = new LinkedHashMap<>();

    /**
     * Constructor.
     *
     * @param model
     *            the data model to transform
     * @param baseTypePropertiesAccessor
     *            the base type accessor
     * @param ecuId
     *            the ECU id for which the transformation is done
     */
    public DataTypesAllocator(IAUTOSAR model, AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor, String ecuId) {
        super(model, ecuId);
        m_baseTypePropertiesAccessor = baseTypePropertiesAccessor;
        // The allocator puts itself into the intermediate model here, so constructing it has a
        // global side effect on that singleton.
        IntermediateModel.getInstance().setDataTypeAllocator(this);
    }

    /**
     * Runs in two phases and reports failures by adding them to the given status instead of
     * throwing, so one bad type does not stop the others in the same phase from being processed.
     */
    public void allocate(APIOperationStatus status) {
        /*
         * (re)collect all datatypes of the given AUTOSAR model
         */

        Set<IApplicationDataType> allApplicationDataTypes = new LinkedHashSet<>();
        Set<IImplementationDataType> allImplementationDataTypes = new LinkedHashSet<>();
        getAllDatatypes(allApplicationDataTypes, allImplementationDataTypes);

        for (final IApplicationDataType dataType : allApplicationDataTypes) {
            try {
                addApplicationDataType(dataType);
            } catch (final OperationStatusException ose) {
                status.addStatus(ose.getStatus());
            }
        }

        // If any application type failed, or the status already held an error, no implementation
        // type is processed at all.
        if (status.isOk()) {
            for (final IImplementationDataType dataType : allImplementationDataTypes) {
                try {
                    processImplementationDataType(dataType);
                } catch (final IllegalArgumentException iae) { // unsupported category, skipped
                } catch (final OperationStatusException ose) {
                    status.addStatus(ose.getStatus());
                }
            }
        }
    }

    public AbstractBaseTypePropertiesAccessor getBaseTypePropertiesAccessor() {
        return m_baseTypePropertiesAccessor;
    }

    /**
     * Types that createApplicationDataType cannot classify come back as null and are left out of
     * the model.
     */
    private void addApplicationDataType(IApplicationDataType dataType) throws OperationStatusException {
        AbstractApplicationDataType applDatatype = createApplicationDataType(dataType);
        if (applDatatype != null) {
            IntermediateModel.getInstance().addApplicationDataType(applDatatype);
        }
    }

    /**
     * Picks the wrapper from the interface type: a primitive becomes compound or plain by its
     * category, an array becomes VSA-linear or plain, and a record becomes a record type. Any
     * other application type gives null.
     */
    public static AbstractApplicationDataType createApplicationDataType(IApplicationDataType dataType) throws OperationStatusException {
        if (dataType instanceof IApplicationPrimitiveDataType) {
            if (IConstants.isCompoundPrimitiveCategory(dataType.getCategory(), true, true)) {
                return new CompoundPrimitiveApplicationDataType((IApplicationPrimitiveDataType) dataType);
            } else {
                return new PrimitiveApplicationDataType((IApplicationPrimitiveDataType) dataType);
            }
        } else if (dataType instanceof IApplicationArrayDataType) {
            if (DataTypeUtils.isVSALinear((IApplicationArrayDataType) dataType)) {
                return new VSALinearArrayApplicationDataType((IApplicationArrayDataType) dataType);
            } else {
                return new ArrayApplicationDataType((IApplicationArrayDataType) dataType);
            }
        } else if (dataType instanceof IApplicationRecordDataType) {
            return new RecordApplicationDataType((IApplicationRecordDataType) dataType);
        }
        return null;
    }

    /**
     * Records the header file of the type if needed, builds a wrapper chosen by category, checks
     * for name conflicts and hands the result to the intermediate model. A TYPE_REFERENCE recurses
     * into its target first, so a type reached both directly and through references is processed
     * more than once. The name check then passes only if every pass produces the same type
     * definition text.
     */
    public AbstractImplementationDataType processImplementationDataType(IImplementationDataType dataType) throws OperationStatusException {
        String shortName = dataType.getShortName();
        String category = dataType.getCategory();
        ISwDataDefProps swDataDefProps = dataType.getSwDataDefProps();

        // Only types that the RTE does not emit contribute a header file, since the RTE writes the
        // definitions of its own types.
        if (!isRteTypeEmitter(dataType)) {
            String providedHeaderFile = dataType.getCustomAttribute(SDG_EB_PROVIDING_HEADER_FILE);
            if (providedHeaderFile != null && !providedHeaderFile.equals("Std_Types.h")) { // Std_Types.h is not collected

                Set<String> typeHeaderFiles = IntermediateModel.getInstance().getTypeHeaderFiles();

                typeHeaderFiles.add(providedHeaderFile);
            }
        }

        final AbstractImplementationDataType implDt;

        // VALUE types use the cached primitive with no enumerations and wrap it in a type
        // reference named after this type. Element VALUE entries instead pass resolved
        // enumerations and so use a different cache key.
        if ("VALUE".equals(category) && swDataDefProps != null && (swDataDefProps.getBaseType() != null)) {
            PrimitiveImplementationDataType baseImplType = addNativeCType(swDataDefProps.getBaseType(), null, dataType);
            implDt = baseImplType.createTypeReference(dataType);
        } else if ("TYPE_REFERENCE".equals(category) && swDataDefProps != null && (swDataDefProps.getImplementationDataType() != null)) {
            AbstractImplementationDataType refDataType = processImplementationDataType(swDataDefProps.getImplementationDataType());
            implDt = refDataType.createTypeReference(dataType);
        } else if ("ARRAY".equals(category) && (dataType.getSubElements().size() > 0)) {
            // Only the first sub-element is passed as the array element description.
            implDt = new ArrayImplementationDataType(dataType, this, (IImplementationDataTypeElement) dataType.getSubElements().values().iterator().next());
        } else if ("STRUCTURE".equals(category) && (dataType.getSubElements().size() > 0)) {
            if (DataTypeUtils.isVSALinear(dataType)) {
                implDt = new VSALinearDataType(dataType, this);
            } else {
                implDt = new StructureImplementationDataType(dataType, this);
            }
        } else if ("UNION".equals(category) && (dataType.getSubElements().size() > 0)) {
            implDt = new UnionImplementationDataType(dataType, this);
        } else if ("DATA_REFERENCE".equals(category) && (swDataDefProps != null) && (swDataDefProps.getSwPointerTargetProps() != null)) {
            implDt = new PointerImplementationDataType(dataType, this);
        } else {
            // An unknown category, or a known one that lacks its required properties or
            // sub-elements, ends here. For example, an ARRAY with no sub-elements lands here, and
            // allocate skips it without reporting anything.
            throw new IllegalArgumentException("Invalid");
        }

        if (implDt.isCreateTypeDefinition()) {
            // putIfAbsent keeps the first type registered under a name. A later type with the same
            // short name is only compared by its generated typedef text, and a mismatch raises an
            // error that cites both AUTOSAR paths and both definitions.
            AbstractImplementationDataType existing = existingIDTs.putIfAbsent(shortName, implDt);

            if (existing != null) {
                if (!implDt.generateTypeDefinition().equals(existing.generateTypeDefinition())) {
                    throw new OperationStatusException(
                            RteOperationStatus.DATA_TYPES_WITH_SAME_NAME_BUT_DIFFERENT_TYPEDEF(DataModelAccess.getASPath(implDt.getSrcType()),
                                    implDt.generateTypeDefinition(), DataModelAccess.getASPath(existing.getSrcType()), existing.generateTypeDefinition()));
                }
            }
        }
        // Returns whatever the model's add-or-get call yields rather than implDt itself.
        return (IntermediateModel.getInstance().addOrGetImplementationDataType(implDt));
    }

    /**
     * Same category dispatch as for whole types, with several differences. No header file is
     * recorded, no name check is done and nothing is added to the model here. VALUE resolves
     * enumerations. TYPE_REFERENCE returns the referenced type itself without wrapping it.
     * DATA_REFERENCE is accepted without checking pointer target properties.
     */
    public AbstractImplementationDataType processImplementationDataTypeElement(IImplementationDataTypeElement implDataTypeElement)
            throws OperationStatusException {
        AbstractImplementationDataType result;
        String category = implDataTypeElement.getCategory();
        ISwDataDefProps swDataDefProps = implDataTypeElement.getSwDataDefProps();
        if ("VALUE".equals(category) && swDataDefProps != null && (swDataDefProps.getBaseType() != null)) {
            result = addNativeCType(swDataDefProps.getBaseType(), Enumerations.resolveEnumerations(swDataDefProps), implDataTypeElement);
        } else if ("TYPE_REFERENCE".equals(category) && swDataDefProps != null && (swDataDefProps.getImplementationDataType() != null)) {
            AbstractImplementationDataType refDataType = processImplementationDataType(swDataDefProps.getImplementationDataType());
            result = refDataType;
        } else if ("ARRAY".equals(category) && (implDataTypeElement.getSubElements().size() > 0)) {
            result = new ArrayImplementationDataType((IImplementationDataTypeElement) implDataTypeElement.getSubElements().values().iterator().next(), this);
        } else if ("STRUCTURE".equals(category) && (implDataTypeElement.getSubElements().size() > 0)) {
            result = new StructureImplementationDataType(implDataTypeElement, this);
        } else if ("UNION".equals(category) && (implDataTypeElement.getSubElements().size() > 0)) {
            result = new UnionImplementationDataType(implDataTypeElement, this);
        } else if ("DATA_REFERENCE".equals(category)) {
            result = new PointerImplementationDataType(implDataTypeElement, this);
        } else {
            throw new IllegalArgumentException("Invalid");
        }

        return result;
    }

    /**
     * Translate (native, base) types to C types and adds them also to iModel
     *
     * In any case a primitive data type is defined based on a C Type and its characteristics
     *
     * @param baseType
     * @param enumerations
     *
     * @param valueDataType
     * @throws OperationStatusException
     */
    public PrimitiveImplementationDataType addNativeCType(final ISwBaseType baseType, final Enumerations enumerations, final IIdentifiable valueDataType)
            throws OperationStatusException {
        // The same base type with different enumerations gets a separate primitive type, so each
        // enumeration set has its own cache entry.
        Pair<ISwBaseType, Enumerations> key = new Pair<ISwBaseType, Enumerations>(baseType, enumerations);
        PrimitiveImplementationDataType implType = m_baseTypes.get(key);
        if (implType == null) {
            boolean allowAtomicAccess = true;

            // Let's first check if the native declaration is provided by SwBaseType element
            String nativeDeclaration = baseType.getNativeDeclaration();

            if (nativeDeclaration == null) {
                // Look up the native declaration of the standard type named like the value data type
                String valueTypeShortname = valueDataType != null ? valueDataType.getShortName() : ""; // e.g. uint8
                nativeDeclaration = getBaseTypePropertiesAccessor().getNativeDeclarationOfStandardType(valueTypeShortname);
                if (nativeDeclaration == null) {
                    // isRteTypeEmitter is false for anything that is not an implementation data
                    // type, so a value coming from an element always takes the fallback branch
                    // below.
                    if (valueDataType != null && isRteTypeEmitter(valueDataType)) {
                        // generate type definition => must match a c type
                        throw new OperationStatusException(
                                RteOperationStatus.IMPLEMENTATION_DATA_TYPE_DOES_NOT_REPRESENT_PLATFORM_TYPE(valueTypeShortname, baseType.getShortName()));
                    } else {
                        // use the type name as native declaration for user defined types
                        nativeDeclaration = valueTypeShortname;
                        // The declaration is then just a type name, not a known C type, so atomic
                        // access is switched off whatever the accessor would report.
                        allowAtomicAccess = false;
                    }
                }
            }
            // Normalizes the declaration before parsing: it trims it, collapses runs of spaces and
            // lowercases it, so "  Unsigned   Char " becomes "unsigned char".
            nativeDeclaration = nativeDeclaration.trim().replaceAll("( )+", " ").toLowerCase();
            CTypesEnum baseCDataType = CTypesEnum.parse(nativeDeclaration);
            if (baseCDataType == null) {
                // Default to long
                baseCDataType = CTypesEnum.LONG;
            }

            // The accessor is asked with the lowercased enum constant name, for example LONG gives
            // "long", not with the declaration text.
            boolean isAtomicAccess = allowAtomicAccess && getBaseTypePropertiesAccessor().isAtomicAccess(baseCDataType.name().toLowerCase());

            boolean isUnsigned = DataTypeUtils.isUnsigned(baseType);

            implType = new PrimitiveImplementationDataType(baseType, baseCDataType, nativeDeclaration, isAtomicAccess, isUnsigned, enumerations);
            // Cached by the same pair key, so later calls with an equal base type and enumerations
            // return this instance.
            m_baseTypes.put(key, implType);
        }
        return implType;
    }

    /**
     * Collects the data types of all packages and sub packages.
     *
     * @param applDatatypes
     *            a collection of application data types
     * @param implDatatypes
     *            a collection of implementation data types
     */
    private void getAllDatatypes(final Set<IApplicationDataType> applDatatypes, final Set<IImplementationDataType> implDatatypes) {
        Stack<IARPackage> packages = new Stack<IARPackage>();

        // Starts from the top-level packages and handles sub-packages through the stack, which
        // avoids recursion on deep package trees.
        packages.addAll(m_autosarRoot.getArPackages().values());

        while (!packages.isEmpty()) {
            // The stack pops last-pushed first, so collection order is depth-first and reversed
            // relative to the map order. The LinkedHashSets keep that first-seen order and drop
            // repeats.
            IARPackage p = packages.pop();

            for (IAutosarDataType dataType : p.getAutosarDataTypes().values()) {
                if (dataType instanceof IApplicationDataType) {
                    applDatatypes.add((IApplicationDataType) dataType);

                } else if (dataType instanceof IImplementationDataType) {
                    implDatatypes.add((IImplementationDataType) dataType);
                }
            }

            // push sub packages to stack
            for (IARPackage sp : p.getArPackages().values()) {
                packages.push(sp);
            }

        }
    }

    /**
     * A missing, empty or "RTE" type emitter counts as RTE-emitted. Anything that is not an
     * implementation data type, such as an element, always counts as not emitted.
     */
    public static boolean isRteTypeEmitter(IIdentifiable dataType) {
        boolean result = false;
        if (dataType instanceof IImplementationDataType) {
            String typeEmitter = ((IImplementationDataType) dataType).getTypeEmitter();
            result = typeEmitter == null || typeEmitter.isEmpty() || typeEmitter.equals("RTE");
        }
        return result;
    }
}
