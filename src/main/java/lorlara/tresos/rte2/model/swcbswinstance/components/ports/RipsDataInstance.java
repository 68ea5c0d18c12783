/*
 * Pairs a flat instance descriptor with the RIPS container that the ECU configuration holds for
 * it. The nested interface lets an owner use its own pairing and fall back to a connected one,
 * reading the container or the descriptor from whichever applies.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;

public class RipsDataInstance
{
    private final RipsContainer ripsContainer;
    private final IFlatInstanceDescriptor fid;

    private RipsDataInstance( RipsContainer ripsContainer, IFlatInstanceDescriptor fid)
    {
        this.ripsContainer = ripsContainer;
        this.fid = fid;
    }
    /**
     * Returns null instead of an instance when the configuration has no container for the
     * descriptor, so callers must check for null.
     */
    public static RipsDataInstance newInstance(IFlatInstanceDescriptor fid)
    {
        RipsContainer ripsContainer = IntermediateModel.getInstance().getEcucAccessor().rte.getRipsContainer(fid);
        return ripsContainer==null ? null : new RipsDataInstance(ripsContainer, fid);
    }
    protected RipsContainer getRipsContainer()
    {
        return this.ripsContainer;
    }
    protected IFlatInstanceDescriptor getFID()
    {
        return this.fid;
    }
    public static interface IRipsDataInstance
    {
        public RipsDataInstance getRipsDataInstance();
        public RipsDataInstance getConnectedRipsDataInstance();
        /**
         * Prefers this owner's own instance and consults the connected one only when the own one
         * is null.
         */
        default public RipsDataInstance getThisOrConnectedRipsDataInstance()
        {
            RipsDataInstance ripsDataInstance = getRipsDataInstance();
            return ripsDataInstance!=null ? ripsDataInstance : getConnectedRipsDataInstance();
        }
        default public RipsContainer getRipsContainer()
        {
            RipsDataInstance thisOrConnectedRipsDataInstance = getThisOrConnectedRipsDataInstance();
            return thisOrConnectedRipsDataInstance!=null ? thisOrConnectedRipsDataInstance.getRipsContainer() : null;
        }
        /**
         * Precondition: an own or a connected instance must exist. Otherwise getRipsEnabledFID
         * yields null and the call throws NullPointerException, while the two sibling getters
         * return null.
         */
        default public String getRipsEnabledFIDName()
        {
        	return getRipsEnabledFID().getShortName();
        }
        default public IFlatInstanceDescriptor getRipsEnabledFID()
        {
            RipsDataInstance thisOrConnectedRipsDataInstance = getThisOrConnectedRipsDataInstance();
            return thisOrConnectedRipsDataInstance!=null ? thisOrConnectedRipsDataInstance.getFID() : null;
        }
    }
}
