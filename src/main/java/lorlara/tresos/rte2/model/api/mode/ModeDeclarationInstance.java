package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

/**
 *  An instance of a mode declaration within a mode declaration group
 *  instance.
 */
public class ModeDeclarationInstance extends AbstractUUID {

    private final IModeDeclaration m_modeDeclaration;

    /**
     * The numerical value of the mode declaration.
     */
    private final int m_value;

    /**
     * New instance of ModeDeclarationInstance
     */
    public ModeDeclarationInstance(AbstractModeDeclarationGroupInstance parent, IModeDeclaration modeDeclaration, int value) {
        // Both references are asserted non-null because getName and
        // getModeDeclarationGroupInstance dereference them without checks.
        Assert.assertNotNull("parent", parent);
        Assert.assertNotNull("modeDeclaration", modeDeclaration);

        m_modeDeclarationGroupInstance = parent;
        m_modeDeclaration = modeDeclaration;
        m_value = value;
    }

    /**
     * All the mode disabling dependencies that are associated with
     * this mode declaration
     */
    private Set<AbstractModeDisablingDependency> m_modeDisablingDependencys = new LinkedHashSet<AbstractModeDisablingDependency>();

    /**
     * the mode declaration group instance we belong to
     */
    private final AbstractModeDeclarationGroupInstance m_modeDeclarationGroupInstance;

    @Override
    @XmlElement
    public String getName() {
        return m_modeDeclaration.getShortName();
    }

    /**
     * @return the value
     */
    @XmlElement
    public int getValue() {
        return m_value;
    }

    /**
     * @return the complete set with all mode disabling dependencies
     */
    public Set<AbstractModeDisablingDependency> getModeDisablingDependencys() {
        // Callers get a read-only view. Additions are made only through the package-private
        // addModeDisablingDependency.
        return Collections.unmodifiableSet(m_modeDisablingDependencys);
    }

    /**
     * @param modeUserPartition
     *            a mode user partition
     * @return the subset of mode disabling dependencies that belong to
     *         the given partition
     */
    public Set<AbstractModeDisablingDependency> getModeDisablingDependencysPerPartition(Partition modeUserPartition) {
        Set<AbstractModeDisablingDependency> modeDisablingDependencysPerPartition = new LinkedHashSet<AbstractModeDisablingDependency>();
        for (AbstractModeDisablingDependency mdd : m_modeDisablingDependencys) {
            // The filter uses the partition of each dependency, not the partition of this mode's
            // group instance.
            if (mdd.getPartition().equals(modeUserPartition)) {
                modeDisablingDependencysPerPartition.add(mdd);
            }
        }
        return modeDisablingDependencysPerPartition;
    }

    /**
     * @param modeDisablingDependency the modeDisablingDependency to add
     */
    void addModeDisablingDependency(AbstractModeDisablingDependency modeDisablingDependency) {
        Assert.assertNotNull("modeDisablingDependency", modeDisablingDependency);
        // The LinkedHashSet ignores a duplicate add and keeps insertion order for iteration.
        m_modeDisablingDependencys.add(modeDisablingDependency);
    }

    public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
        return m_modeDeclarationGroupInstance;
    }

}
