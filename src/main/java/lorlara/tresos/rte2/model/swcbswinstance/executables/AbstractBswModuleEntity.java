package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.IResourceConsumption;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.memorysectionusage.IMemorySection;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;

import java.util.Set;

/**
 * Class representing an IBswModuleEntity in the rte2 model tree.
 */
public abstract class AbstractBswModuleEntity extends AbstractExecutableInstance {

    /**
     * All three fields are computed once in the constructor and never change afterwards.
     */
    private final String m_memorySectionPrefix;

    private final String m_entryPoint;

    private final BswSchedulerNamePrefix m_bsnp;

    /**
     * Create an bsw module entity instance object
     *
     * @param bsnp
     *            the Bsw Scheduler Name Prefix for the BswModuleEntity
     * @param bswModuleEntity
     *            the BswModuleEntity
     */
    public AbstractBswModuleEntity(BswSchedulerNamePrefix bsnp, IBswModuleEntity bswModuleEntity) {
        // bsnp is dereferenced here before the assert below runs, so a null bsnp fails with a
        // NullPointerException rather than the assertion message.
        super(bswModuleEntity, bsnp.getBswModuleInstance());
        Assert.assertNotNull("bsnp", bsnp);
        m_bsnp = bsnp;

        IBswModuleEntry implementedEntry = bswModuleEntity.getImplementedEntry();

        // Entry point: <bsnp name><module instance postfix>_<entry short name without the bsnp prefix>
        String name = getNameAfterBsnp(implementedEntry, bsnp.getName());
        // Example: bsnp "Can", postfix "", entry "Can_MainFunction" gives "Can_MainFunction"; an
        // entry "MainFunction" without the prefix gives the same result.
        m_entryPoint = bsnp.getName() + bsnp.getBswModuleInstance().getPostfix() + "_" + name;

        // Computed after m_bsnp is set, but it uses only the arguments, not instance state.
        m_memorySectionPrefix = getMemorySectionPrefix(bsnp.getBswModuleInstance(), bswModuleEntity);

    }

    /**
     * Just the implemented entry's shortname without the {@code bsnpName+"_"}
     * start if present.
     *
     * If it does not start with this, it is just the implemented entry's
     * shortname.
     *
     * @param implementedEntry
     *            bsw module entry
     * @param bsnpName
     *            BswModuleSchedulerNamePrefix's name
     *
     * @return the BswModuleEntry's shortname without the BswSchedulerNamePrefix's name
     */
    private static String getNameAfterBsnp(IBswModuleEntry implementedEntry, String bsnpName) {
        // The underscore is part of the match, so an entry such as "CanIf_X" under bsnp "Can" is
        // left unstripped.
        final String bsnp = bsnpName + "_";
        return implementedEntry.getShortName().startsWith(bsnp) ? implementedEntry.getShortName().substring(bsnp.length())
                : implementedEntry.getShortName();
    }

    /**
     * Gets the memory section prefix.
     *
     * @return the memory section prefix
     */
    public String getMemorySectionPrefix() {
        return m_memorySectionPrefix;
    }


    /**
     * Resolution order: the prefix of the first memory section listing this entity, then the
     * prefix of the "CODE" section, then the module short name in upper case plus the postfix. A
     * listing section without a prefix is skipped and the search continues.
     */
    private static String getMemorySectionPrefix(BswModuleInstance bswModuleInstance, IBswModuleEntity schedulable) {
        IResourceConsumption resourceConsumption = bswModuleInstance.getImplementation().getResourceConsumption();

        if (resourceConsumption != null) {
            for (IMemorySection memorySection : resourceConsumption.getMemorySections().values()) {
                if (memorySection.getExecutableEntitys().contains(schedulable)) {
                    if (memorySection.getPrefix() != null) {
                        return memorySection.getPrefix().getSymbol();
                    }
                }
            }

            final IMemorySection codeSection = (IMemorySection) resourceConsumption.getMemorySections().get("CODE");
            if (codeSection != null && codeSection.getPrefix() != null) {
                return codeSection.getPrefix().getSymbol();
            }
        }

        // Example: module "Can" with postfix "_1" gives "CAN_1".
        return bswModuleInstance.getBswModuleDescription().getShortName().toUpperCase() + bswModuleInstance.getPostfix();
    }



    @Override
    public IBswModuleEntity getExecutableEntity() {
        return (IBswModuleEntity) super.getExecutableEntity();
    }

    @Override
    public EventRunnableTaskUtils.ExecutableCategoryType getCategory() {
        // Every BSW module entity reports CAT1A; subclasses do not override this.
        return EventRunnableTaskUtils.ExecutableCategoryType.CAT1A;
    }


    /**
     * Get the BswSchedulerNamePrefix
     *
     * @return the BswSchedulerNamePrefix
     */
    public BswSchedulerNamePrefix getBsnp() {
        return m_bsnp;
    }


    /**
     * Gets the mapped runnable instance.
     *
     * @return the mapped runnable instance
     */
    public RunnableInstance getMappedRunnableInstance() {
        // Throws ClassCastException if the mapped executable is not a RunnableInstance.
        return (RunnableInstance) getMappedExecutableInstance();
    }

    @Override
    public Set<AbstractSchMAPIFunction> getAPIFunctions() {
        return (Set<AbstractSchMAPIFunction>) super.getAPIFunctions();
    }



    /**
     * {@inheritDoc}
     *
     * The value is {@code getBsnp().getName()+postfix+"_"+entryName}, where the
     * entry name is stripped of the bsnp prefix.
     */
    @Override
    public String getEntryPoint() {
        return m_entryPoint;
    }

    @Override
    public CFunctionPrototype<ICValue> getFunctionPrototype() {
        // Entry point, code section and prefix all come from the values fixed in the constructor.
        CFunctionPrototype.Builder<ICValue> builder = CFunctionPrototype.Builder.createGeneric(getEntryPoint(), getReturnType()).setArguments(getArguments())
                .setCodeSection(getCodeSection()).setPrefix(getMemorySectionPrefix()).setIncludePrefix(getBsnp().getBswModuleInstance().getName());

        // The memory section is set only when a SwAddrMethod is present; otherwise the builder
        // default applies.
        if (getSwAddrMethod() != null) {
            builder.setMemorySection(getSwAddrMethod().getShortName());
        }

        return builder.build();
    }


    @Override
    public BswModuleInstance getParent() {
        return (BswModuleInstance) super.getParent();
    }

    /**
     * Get the memory section identifier for the code section
     *
     * @return the memory section prefix followed by "_CODE"
     */
    protected String getCodeSection() {
        // Example: prefix "CAN_1" gives "CAN_1_CODE".
        return getMemorySectionPrefix() + "_CODE";
    }

    public IBswModuleEntry getImplementedEntry() {
        return getExecutableEntity().getImplementedEntry();
    }

    /**
     * Is this entity reentrant?
     *
     * @return true if it is reentrant
     */
    public boolean isReentrant() {
        return getImplementedEntry().getIsReentrant();
    }

    @Override
    public boolean isCanBeInvokedConcurrently() {
        // Concurrent invocation is allowed exactly when the implemented entry is reentrant.
        return isReentrant();
    }

    @Override
    protected String getActivationReasonTypeName() {
        // Example: entry point "Can_MainFunction" gives "SchM_ActivatingEvent_Can_MainFunction".
        return "SchM_ActivatingEvent_" + getEntryPoint();
    }

}
