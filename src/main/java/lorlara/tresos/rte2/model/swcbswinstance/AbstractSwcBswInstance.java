/*
 * Collects the generation state of one software component or BSW module instance in its partition:
 * exclusive areas, range defines, enumeration literals, external mode define sets and port
 * instances, all held in insertion-ordered maps and sets. processDataType is the central path. It
 * picks a prefix, skips (type, prefix) pairs it has already seen, then fills the enumerations from
 * the implementation and application types and adds range defines for primitive types, and finally
 * calls a subclass hook. DataTypePair.processDataType finds the implementation type through the
 * subclass's data type mappings and runs that path on the given instance.
 * getParticipatingRipsPlugins gathers RIPS containers from exclusive areas and port data
 * instances, and these give the RIPS header names.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.Enumerations;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.Range;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IDataConstr;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IDataConstrRule;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IPhysConstrs;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeRequestTypeMap;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Abstract base for software component and BSW module instances.
 */
@XmlAccessorType(value = XmlAccessType.NONE)
public abstract class AbstractSwcBswInstance
{
    /**
     * Stores the partition. getUniqueIdentifier later calls getPartition().getUniqueIdentifier(),
     * so this partition must be usable by the time an identifier is built.
     */
    public AbstractSwcBswInstance(
            final Partition partition)
    {
        m_partition = partition;
    }

    /**
     * Determines whether it is possible that the instance is (or will be) used
     * in other partitions as well.
     * <p>
     * Used to determine whether partition specific instances are relevant
     * for the generation.
     * @return <code>true</code> if the instance is generic.
     */
    public abstract boolean isSupportsMultipleInstantiation();

    /**
     * Holds both application and implementation data types, keyed together with the prefix they
     * were processed under, so the same type with another prefix is processed again;
     * getProcessedDataTypes reads this set back.
     */
    private final Set<Pair<IAutosarDataType, String>> m_processedPrefixedDataTypes = new LinkedHashSet<>();
    /**
     * Keyed by exclusive area short name, so iteration and the XML output follow the order in
     * which areas were first added.
     */
    private Map<String, ExclusiveArea> m_exclusiveAreas = new LinkedHashMap<>();

    private final Partition m_partition;

    /**
     * Starts empty and is filled only through resolveEnumerations in addEnumerationConstants, with
     * this instance's name and the current prefix.
     */
    private Enumerations m_enumerations = Enumerations.empty();
    /**
     * Keyed by the final range name (prefixed or not); once a name is present, later limits for it
     * are ignored by addOrGetRange.
     */
    private Map<String, Range> m_ranges = new LinkedHashMap<>();
    private Map<String, ModeDeclarationDefineSet> m_externalModeDeclarationDefineSets = new LinkedHashMap<>();
    private Set<IRPortInstance> m_requirePortInstances = new LinkedHashSet<>();
    private Set<IPPortInstance> m_providePortInstances = new LinkedHashSet<>();

    /**
     * Returns the enumeration literals.
     */
    public Enumerations getEnumerationLiterals()
    {
        return m_enumerations;
    }

    /**
     * Returns the partition.
     */
    public Partition getPartition()
    {
        return m_partition;
    }

    /**
     * Returns a collection of {@link Range} objects.
     */
    public Map<String, Range> getRanges()
    {
        // Returns the live map, not a copy, so changes made by a caller show up in this instance.
        return m_ranges;
    }

    /**
     * The first registration of a name wins: if "Speed_T" already maps to 0..100, a later call
     * with 0..200 returns the existing 0..100 range unchanged.
     */
    private Range addOrGetRange(
            final String name,
            final String lowerLimit,
            final String upperLimit)
    {
        Assert.assertNotNull("name", name);

        Range range = m_ranges.get(name);
        if (range == null)
        {
            range = new Range(name, lowerLimit, upperLimit);
            // add to list
            m_ranges.put(name, range);
        }

        return range;
    }

    /**
     * Returns the external modeDeclarationDefineSets.
     */
    public Map<String, ModeDeclarationDefineSet> getExternalModeDeclarationDefineSets()
    {
        // Returns the live map; entries are added through
        // addOrGetExternalModeDeclarationDefineSet.
        return m_externalModeDeclarationDefineSets;
    }

    /**
     * Creates or returns a existing {@link ModeDeclarationDefineSet} instance.
     */
    public ModeDeclarationDefineSet addOrGetExternalModeDeclarationDefineSet(String name)
    {
        // Same create-once pattern as the ranges: a second call with the same name returns the set
        // created by the first call.
        Assert.assertNotNull("name", name);

        ModeDeclarationDefineSet modeDeclarationDefineSet = m_externalModeDeclarationDefineSets.get(name);
        if (modeDeclarationDefineSet == null)
        {
            modeDeclarationDefineSet = new ModeDeclarationDefineSet(name);
            m_externalModeDeclarationDefineSets.put(name, modeDeclarationDefineSet);
        }

        return modeDeclarationDefineSet;
    }

    /**
     * Returns the {@link ExclusiveArea}s of this component.
     */
    @XmlElementWrapper(name = "exclusiveAreas")
    @XmlElement(name = "exclusiveArea")
    public Collection<ExclusiveArea> getExclusiveAreas()
    {
        // A values view backed by the map, so exclusive areas added later also appear in a
        // collection fetched earlier.
        return m_exclusiveAreas.values();
    }

    /**
     * Returns the {@link ExclusiveArea} with the given short name.
     */
    public ExclusiveArea getExclusiveArea(final String name)
    {
        // Returns null when no area with this short name has been added through
        // addOrGetExclusiveArea.
        return  m_exclusiveAreas.get(name);
    }

    /**
     * Returns the wrapping {@link ExclusiveArea} for an
     * {@link IExclusiveArea} by Short Name.
     * <p>
     * If there is no {@link ExclusiveArea} for an {@link IExclusiveArea}, a
     * new {@link ExclusiveArea} is created and added.
     */
    public ExclusiveArea addOrGetExclusiveArea(final IExclusiveArea ea)
    {
        Assert.assertNotNull("ea", ea);

        // Lookup is by short name only, so two IExclusiveArea objects with equal short names share
        // the wrapper built from the first one.
        String name = ea.getShortName();
        ExclusiveArea exclusiveArea = m_exclusiveAreas.get(name);
        if (exclusiveArea == null)
        {
            exclusiveArea = new ExclusiveArea(this, ea);
            m_exclusiveAreas.put(name, exclusiveArea);
        }

        return exclusiveArea;
    }

    /**
     * Returns the name.
     */
    @XmlElement
    public abstract String getName();

    /**
     * Used as the last part of the RIPS header names built in
     * getParticipatingRipsPluginInclusions.
     */
    public abstract String getSwcBswInstanceName();

    /**
     * Public entry point: the prefix comes from getEnumRangePrefix (empty in this class), so the
     * same prefix is used for the dedup key, the enumeration names and the range names.
     */
    public void processDataType(
            final IAutosarDataType dataType,
            final IImplementationDataType implDataType)
            throws OperationStatusException
    {
        String prefix = getEnumRangePrefix(dataType, implDataType);
        processDataType(dataType, implDataType, prefix);
    }

    /**
     * With an implementation type, enumerations, ranges and the subclass hook are all handled.
     * With only an application type, just its enumerations are added, and no ranges or hook are
     * run.
     */
    protected void processDataType(
            final IAutosarDataType dataType,
            final IImplementationDataType implDataType,
            final String prefix)
            throws OperationStatusException
    {
        if(implDataType != null)
        {
            // Fetched before the dedup check; if the intermediate model has no entry, the
            // instanceof checks below fail and only enumerations are added.
            AbstractImplementationDataType imImplDataType = ImplementationDataTypes.getInstance().get(implDataType);

            final Pair<IAutosarDataType, String> iDataTypePair = new Pair<>(implDataType, prefix);
            final Pair<IAutosarDataType, String> dataTypePair = new Pair<>(dataType, prefix);

            // process only once; both pairs are registered (non-short-circuit or)
            if(m_processedPrefixedDataTypes.add(dataTypePair) | m_processedPrefixedDataTypes.add(iDataTypePair))
            {
                // Implementation-side enumerations are added first, then the application-side
                // ones, both into the same m_enumerations under the same prefix.
                addEnumerationConstants(implDataType, prefix);

                if(dataType instanceof IApplicationDataType)
                {
                    // The hybrid wrapper lets the application type tree be walked in step with the
                    // implementation sub-elements it maps to.
                    addEnumerationConstants((IApplicationDataType) dataType, new HybridImplementationDataType(
                            implDataType), prefix);

                    // Range defines need both sides to be primitive: a primitive application type
                    // over a struct implementation type gets enumerations but no range.
                    if(dataType instanceof IApplicationPrimitiveDataType
                            && imImplDataType instanceof PrimitiveImplementationDataType)
                    {
                        addRangeDefine((IApplicationPrimitiveDataType) dataType,
                                (PrimitiveImplementationDataType) imImplDataType,
                                prefix);
                    }
                }
                else if(IntermediateModel.getInstance().getEcucAccessor().rte.isASR32RteWrapper()
                        && (dataType instanceof IImplementationDataType)
                        && (imImplDataType instanceof PrimitiveImplementationDataType))
                {
                    // ASR 3.2 wrapper: range defines are taken from the implementation data type itself
                    addRangeDefine((IImplementationDataType) dataType, (PrimitiveImplementationDataType) imImplDataType,
                                   prefix);
                }
                // Optional callback for subclasses
                addDataTypeAPIs(imImplDataType);
            }
        }
        else if(dataType instanceof IApplicationDataType)
        {
            // Without an implementation type there is nothing to pair with, so the application
            // type is recorded alone and resolved with a null hybrid type.
            Pair<IAutosarDataType, String> dataTypePair =
                new Pair<IAutosarDataType, String>(dataType, prefix);

            // process only once
            if(m_processedPrefixedDataTypes.add(dataTypePair))
            {
                addEnumerationConstants((IApplicationDataType) dataType, null, prefix);
            }
        }
    }

    /**
     * Pairs the intermediate model application and implementation types and keeps the source
     * IImplementationDataType; originImplDataType must be non-null, while the application side may
     * be null.
     */
    public static class DataTypePair extends DataTypePairImpl
    {
        /** The original {@link IImplementationDataType}. */
        public final IImplementationDataType originImplDataType;

        public DataTypePair(AbstractApplicationDataType applDataType, AbstractImplementationDataType implDataType,
                IImplementationDataType originImplDataType)
        {
            super(applDataType, implDataType);
            Assert.assertNotNull("originImplDataType", originImplDataType);
            this.originImplDataType = originImplDataType;
        }

        /**
         * Application intermediate type is looked up only for application types, otherwise null. A
         * missing mapping aborts with FAILED_TO_FIND_APPL_TYPE_MAPPING naming the AUTOSAR path and
         * the context. Otherwise the context instance is updated as a side effect before the pair
         * is returned.
         */
        public static DataTypePair processDataType(IAutosarDataType dataType, AbstractSwcBswInstance context)
            throws OperationStatusException
        {

            AbstractApplicationDataType imApplDataType =
                (dataType instanceof IApplicationDataType)
                    ? IntermediateModel.getInstance().getApplicationDataTypes().get(
                            dataType)
                    : null;
            IImplementationDataType implDataType = context.getImplementationDataType(dataType);
            if(implDataType == null)
            {
                throw new OperationStatusException(RteOperationStatus.FAILED_TO_FIND_APPL_TYPE_MAPPING(
                        DataModelAccess.getASPath(dataType), context.toString()));
            }

            context.processDataType(dataType, implDataType);

            // Looked up again after processing, with the same key processDataType used, so the
            // pair holds the shared intermediate model instance.
            AbstractImplementationDataType imImplDataType = ImplementationDataTypes.getInstance().get(implDataType);

            return new DataTypePair(imApplDataType, imImplDataType, implDataType);
        }

        /**
         * Service arguments of category DATA_REFERENCE become a pointer type:
         * addOrGetImplementationDataType returns the registered instance, and its target's source
         * type is the origin. Such arguments skip the context's enumeration and range processing.
         * Every other category goes through the type-based overload with the argument's
         * implementation data type.
         */
        public static DataTypePair processDataType(ISwServiceArg arg, AbstractSwcBswInstance context)
            throws OperationStatusException
        {

            if("DATA_REFERENCE".equals(arg.getCategory()))
            {
                PointerImplementationDataType pdt =
                    (PointerImplementationDataType) IntermediateModel.getInstance()
                            .addOrGetImplementationDataType(
                                    new PointerImplementationDataType(arg, IntermediateModel.getInstance()
                                            .getDataTypeAllocator()));
                return new DataTypePair(null, pdt, (IImplementationDataType) pdt.getTargetType().getSrcType());
            }
            else
            {
                return processDataType(arg.getSwDataDefProps().getImplementationDataType(), context);
            }
        }
    }

    /**
     * Maps each recorded pair back to its intermediate model type. The same type processed under
     * two prefixes appears once, because the result is a set.
     */
    public Set<AbstractDataType> getProcessedDataTypes()
    {
        Set<AbstractDataType> result = new LinkedHashSet<>();

        for(Pair<IAutosarDataType, String> pair : m_processedPrefixedDataTypes)
        {
            IAutosarDataType dt = pair.getFirst();
            if(dt instanceof IApplicationDataType)
            {
                result.add(IntermediateModel.getInstance().getApplicationDataTypes().get(dt));
            }
            else if(dt instanceof IImplementationDataType)
            {
                result.add(ImplementationDataTypes.getInstance().get((IImplementationDataType) dt));
            }
        }

        return result;
    }

    /**
     * Default gives no prefix; subclasses may override it to separate the enumeration and range
     * names of instances that share data types.
     */
    protected String getEnumRangePrefix(
            final IAutosarDataType dataType,
            final IImplementationDataType implType)
    {
        return ""; //$NON-NLS-1$
    }

    /**
     * Adds the enumerations of the leaf sub-elements first and then those of the type's own
     * SwDataDefProps, so the top level always contributes.
     */
    private void addEnumerationConstants(IImplementationDataType datatype, String prefix)
            throws OperationStatusException
    {
        HybridImplementationDataType resolvedIdt = new HybridImplementationDataType(datatype);
        addEnumerationConstants(resolvedIdt.getHybridSubElements(), prefix);
        addEnumerationConstants(resolvedIdt.getSwDataDefProps(), prefix);
    }

    /**
     * Depth-first: an element with sub-elements is handled through them, and only an element
     * without sub-elements adds its own props. For example, a struct with two primitive members
     * adds each member's props and returns true; an empty list returns false.
     */
    private boolean addEnumerationConstants(List<HybridImplementationDataType> subElements, String prefix)
            throws OperationStatusException
    {
        for(HybridImplementationDataType elem : subElements)
        {
            if(!addEnumerationConstants(elem.getHybridSubElements(), prefix))
            {
                addEnumerationConstants(elem.getSwDataDefProps(), prefix);
            }
        }
        return (subElements.size() > 0);
    }

    /**
     * Walks the application type tree in step with the hybrid implementation type. Primitives use
     * the effective props merged by SwDataDefPropsResolver, records match elements by position,
     * and arrays follow the single element type.
     */
    private void addEnumerationConstants(IApplicationDataType datatype,
            HybridImplementationDataType implDataType, String prefix)
            throws OperationStatusException
    {
        if(datatype instanceof IApplicationPrimitiveDataType)
        {
            addEnumerationConstants(new SwDataDefPropsResolver(datatype,
                    implDataType, null, null).getEffectiveSwDataDefProps(), prefix);
        }
        else if(datatype instanceof IApplicationRecordDataType)
        {
            // iterate over elements
            Iterator<HybridImplementationDataType> iSubElems =
                    (implDataType != null)
                                ? implDataType.getHybridSubElements().iterator()
                                : Collections.<HybridImplementationDataType> emptyIterator();
            for(IApplicationRecordElement elem : ((IApplicationRecordDataType) datatype).getElements().values())
            {
                // Pairing is positional: if the application record has three elements but the
                // implementation only two, the third element is resolved with a null
                // implementation type.
                HybridImplementationDataType iSubElem = iSubElems.hasNext()
                        ? iSubElems.next()
                        : null;
                addEnumerationConstants(elem.getType(), iSubElem, prefix);
            }
        }
        else if(datatype instanceof IApplicationArrayDataType)
        {
            // this is a complex type
            IApplicationArrayDataType compDataType = (IApplicationArrayDataType) datatype;
            IApplicationArrayElement element = compDataType.getElement();
            if(element != null)
            {
                HybridImplementationDataType iSubElem = implDataType != null
                        ? implDataType.getArrayElement()
                        : null;
                addEnumerationConstants(element.getType(), iSubElem, prefix);
            }
        }
    }

    private void addEnumerationConstants(ISwDataDefProps swDataDefProps, String prefix)
            throws OperationStatusException
    {
        // The instance name and prefix passed here decide how the resolved literals are registered
        // in the shared Enumerations.
        m_enumerations.resolveEnumerations(swDataDefProps, getName(), prefix);
    }

    /**
     * The range takes the application type's short name and its own data constraint; the
     * implementation type only decides the integer formatting.
     */
    private void addRangeDefine(IApplicationPrimitiveDataType dataType,
            PrimitiveImplementationDataType imImplDataType, String prefix)
    {
        // get Constraints
        if(dataType.getSwDataDefProps() == null)
        {
            // no SwDataDefProps - abort
            return;
        }
        addRangeDefine(dataType.getShortName(), dataType.getSwDataDefProps().getDataConstr(), imImplDataType, prefix);
    }

    /**
     * Only VALUE and TYPE_REFERENCE categories can carry a range here; other categories return
     * without adding anything.
     */
    private void addRangeDefine(IImplementationDataType implDataType,
            PrimitiveImplementationDataType imImplDataType, String prefix)
    {
        String category = DataTypeUtils.getCategoryOfImplementationDataType(implDataType);
        if(!("VALUE".equals(category)
                || "TYPE_REFERENCE".equals(category)))
            return;

        ISwDataDefProps swDataDefProps = implDataType.getSwDataDefProps();
        if (swDataDefProps == null || swDataDefProps.getDataConstr() == null)
        {
            // When the type has no constraint of its own, the constraint of the referenced type is
            // used, but the range keeps the referencing type's short name. If nothing resolves,
            // the original props stay and a null constraint ends in the next overload.
            IImplementationDataType resolvedImplType = DataTypeUtils.resolveTypeReference(category, swDataDefProps);
            if (resolvedImplType != null)
            {
                swDataDefProps  = resolvedImplType.getSwDataDefProps();
            }
            if (swDataDefProps == null)
                return;
        }

        addRangeDefine(implDataType.getShortName(), swDataDefProps.getDataConstr(), imImplDataType, prefix);
    }

    /**
     * Only the first constraint rule is read, and both physical limits must be present, otherwise
     * no range is added.
     */
    private void addRangeDefine(String dataTypeName, IDataConstr dataConstr, PrimitiveImplementationDataType imImplDataType, String prefix)
    {
        if((dataConstr == null) || dataConstr.getDataConstrRules().isEmpty())
        {
            return;
        }

        IDataConstrRule rule = dataConstr.getDataConstrRules().iterator().next();
        IPhysConstrs physConstrs = rule.getPhysConstrs();

        if(physConstrs == null)
        {
            // no physConstrs - abort
            return;
        }

        String lowerLimit = physConstrs.getLowerLimit();
        String upperLimit = physConstrs.getUpperLimit();

        // check for valid only
        if((lowerLimit == null) || (upperLimit == null))
            return;

        final String unsigned;
        // For integer types whose limits Range.parseLimits can parse, the limits are printed again
        // in decimal from the BigIntegers. They get a U suffix only when the lower limit is at
        // least zero and the type is unsigned: 0..255 on an unsigned type gives "0U" and "255U",
        // while -128..127 gets no suffix.
        if((imImplDataType != null) && imImplDataType.isIntegerType())
        {
            final String dummy = ""; //$NON-NLS-1$
            final String u = "U"; //$NON-NLS-1$
            Pair<BigInteger, BigInteger> limits = Range.parseLimits(physConstrs);
            if (limits != null)
            {
                // conditionally generate the U suffix
                unsigned = (limits.getFirst().compareTo(BigInteger.ZERO) >= 0) && imImplDataType.isUnsigned() ? u : dummy;
                // reprint the values again so that they are formatted properly
                lowerLimit = limits.getFirst().toString();
                upperLimit = limits.getLast().toString();
            }
            else
            {
                // fallback to original values ...
                unsigned = dummy;
            }
        }
        else
        {
            // ... and keep the originally-formatted string representation as-is for non-integer types
            unsigned = ""; //$NON-NLS-1$
        }

        final String rangeName;
        // With prefix "Swc1_" and type "Speed_T" the range is "Swc1_Speed_T"; a null prefix gives
        // the bare type name.
        if(prefix != null && ! IntermediateModel.getInstance().getEcucAccessor().rte.isASR32RteWrapper())
        {
            // the ASR 3.2 wrapper uses unprefixed range defines
            rangeName = prefix + dataTypeName;
        }
        else
        {
            rangeName = dataTypeName;
        }

        // add range
        addOrGetRange(rangeName, lowerLimit + unsigned, upperLimit + unsigned);
    }

    /**
     * Returns the implementation data type associated with the specified data type.
     */
    public IImplementationDataType getImplementationDataType(IAutosarDataType type)
    {
        // The result depends on the subclass's mapping sets, so the same type can resolve
        // differently on different instances.
        return DataTypeUtils.getImplementationDataType(type, getDataTypeMappings());
    }

    /**
     * Returns the implementation data type associated with the specified
     * {@link IModeDeclarationGroup}.
     */
    public IImplementationDataType getImplementationDataTypeOfModeGroup(IModeDeclarationGroup modeDeclarationGroup)
            throws OperationStatusException
    {
        // Sets are searched in iteration order and the first mode request map for this group wins;
        // null means no map matched.
        final Set<? extends IDataTypeMappingSet> datatypeMappingsSet = getDataTypeMappings();

        for(final IDataTypeMappingSet mappingSet : datatypeMappingsSet)
        {
            for(final IModeRequestTypeMap map : mappingSet.getModeRequestTypeMaps())
            {
                if(modeDeclarationGroup.equals(map.getModeGroup()))
                {
                    return map.getImplementationDataType();
                }
            }
        }
        return null;
    }

    /**
     * Returns the data type mapping sets.
     */
    public abstract Set<? extends IDataTypeMappingSet> getDataTypeMappings();

    /**
     * Returns the constants mapping sets.
     */
    public abstract Set<? extends IConstantSpecificationMappingSet> getConstantsMappings();

    /**
     * Returns a unique identifier for this object. The partition identifier and
     * the component name make up a unique identifier.
     */
    public String getUniqueIdentifier()
    {
        // For example, partition identifier "P1" and name "Comp" give "P1_Comp".
        return getPartition().getUniqueIdentifier() + "_" + getName(); //$NON-NLS-1$
    }

    /**
     * Returns the included mode declaration group prefix
     */
    @SuppressWarnings("unused")
    public String getIncludedModeDeclarationGroupPrefix(
            final IModeDeclarationGroup modeDeclarationGroup)
    {
        // Default is no prefix; subclasses can override it per mode declaration group.
        return ""; //$NON-NLS-1$
    }

    /**
     * Returns an {@link Set} of {@link IRPortInstance} instances.
     */
    public Set<? extends IRPortInstance> getRequirePortInstances()
    {
        // Unmodifiable view of the live set: ports added later through addRequirePortInstance are
        // visible in it, but callers cannot add ports themselves.
        return Collections.unmodifiableSet(m_requirePortInstances);
    }

    /**
     * Returns an {@link Set} of {@link IPPortInstance} instances.
     */
    public Set<? extends IPPortInstance> getProvidePortInstances()
    {
        return Collections.unmodifiableSet(m_providePortInstances);
    }

    /**
     * Set semantics: adding a port equal to one already present has no effect, and insertion order
     * is kept.
     */
    protected void addProvidePortInstance(IPPortInstance port)
    {
        m_providePortInstances.add(port);
    }

    protected void addRequirePortInstance(IRPortInstance port)
    {
        m_requirePortInstances.add(port);
    }

    public Set<String> getParticipatingRipsPluginInclusions() {
        // One header per distinct RIPS container, named from the container and this instance:
        // container "Foo" on instance "Bar" gives "Rte_Rips_Foo_Bar.h". The linked set keeps
        // first-seen order and merges equal names.
        return getParticipatingRipsPlugins()
                .map(rips -> String.format("Rte_Rips_%s_%s.h", rips.getName(), getSwcBswInstanceName())) //$NON-NLS-1$
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Returns the {@link IImplementation} of this {@link AbstractSwcBswInstance}.
     */
    public abstract IImplementation getImplementation();

    public abstract void verifyRunnableToSchedulableMapping(final ISwcBswMapping mapping,
            final APIOperationStatus status);

    /**
     * Called once for each newly recorded (type, prefix) combination that has an implementation
     * type, after its enumerations and ranges; the argument may be null when the intermediate
     * model has no entry.
     */
    protected void addDataTypeAPIs(@SuppressWarnings("unused") AbstractImplementationDataType implDataType)
    {
        // Nothing to do here. This can be overridden by a subclass if needed.
    }

    /**
     * @return a Stream of participating RIPS plug-ins
     */
    public Stream<RipsContainer> getParticipatingRipsPlugins() {
        // note that we deduplicate such that only one occurrence of each RIPS
        // per SWC/BSW-M instance is counted here
        // an Exclusive Area having a RIPS plug-in assigned
        Stream<RipsContainer> exclusiveAreaRipsContainerStream = getExclusiveAreas().stream()
                .filter(ea -> ea.getRipsContainer() != null).map(ea -> ea.getRipsContainer());
        // a VariableDataInstance having a RIPS plug-in assigned
        Stream<RipsContainer> vdiRipsContainerStream = Stream
                .concat(getRequirePortInstances().stream(), getProvidePortInstances().stream())
                .flatMap(inst -> inst.getVariableDataInstances().stream()).filter(vdi -> vdi.getRipsContainer() != null)
                .map(vdi -> vdi.getRipsContainer());
        // a (require port) parameter data instance handled by a RIPS plug-in
        Stream<RipsContainer> parameterRipsContainerStream = getRequirePortInstances().stream()
                .flatMap(inst -> inst.getParameterDataInstances().stream()).filter(pdi -> pdi.isHandledByRipsPlugin())
                .map(pdi -> pdi.getRipsContainer());

        // Order is exclusive areas, then variable data of require and provide ports, then
        // require-port parameters. distinct uses equals, and the stream reads the current
        // collections only when it is consumed.
        return Stream.concat(Stream.concat(exclusiveAreaRipsContainerStream, vdiRipsContainerStream),
                parameterRipsContainerStream).distinct();
    }
}
