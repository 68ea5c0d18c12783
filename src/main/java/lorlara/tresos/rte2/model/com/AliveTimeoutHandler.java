/*
 * Derives, for one signal or signal group, how often each receiving data element's alive timeout
 * must be checked relative to the smallest timeout, and emits the C code for those checks.
 * allocateComTimeoutFactorsForRvdis must run first. It computes an integer factor per timed
 * receiver and a counter cycle, and when the cycle exceeds 1 it creates a static counter variable
 * registered with the partition. resetAliveTimeoutCounter and incrementModuloAliveTimeoutCounter
 * emit counter updates and do nothing while no counter exists, and getAliveTimeoutHandlingBlock
 * guards a factor's handling with a test on that counter.
 */
package lorlara.tresos.rte2.model.com;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRVariableInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceiveErrorEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class AliveTimeoutHandler {
    private final IReceiveTransformable sigOrSigGrp;

    public AliveTimeoutHandler(IReceiveTransformable signalOrSignalGroup) {
        this.sigOrSigGrp = signalOrSignalGroup;
    }

    /* All alive timeouts of SignalGroup need to express themselves as integer multiples of the smallest
     * alive timeout. aliveTimeoutCycle is the LCM of all those factors. */
    private CPrimitiveVariable aliveTimeoutCounter = null;
    private long aliveTimeoutCycle = 0L;
    /**
     * Factor per receiving data instance in insertion order; getComTimeoutFactor returns null for
     * an instance that was never given a factor.
     */
    private Map<RVariableDataInstance,Integer> rvdis2comTimeoutFactor = new LinkedHashMap<>();
    private BigDecimal smallestNonZeroAliveTimeout;

    public BigDecimal getSmallestNonZeroAliveTimeout() {
        return this.smallestNonZeroAliveTimeout;
    }

    public Integer getComTimeoutFactor(RVariableDataInstance rvdi) {
        return rvdis2comTimeoutFactor.get(rvdi);
    }

    /**
     * A factor of 0 or 1 returns parentStatements unchanged, so the handling runs unguarded.
     * Otherwise the returned if block runs when the counter is a multiple of the factor, or equals
     * it when the factor is the whole cycle. With a cycle of 6 the counter takes the values 1 to
     * 6, so factor 3 fires at 3 and 6, and factor 6 fires only at 6.
     */
    public CStatements getAliveTimeoutHandlingBlock(int comTimeoutFactor, CStatements parentStatements) {
        if (comTimeoutFactor > 1) {
            if (comTimeoutFactor == aliveTimeoutCycle) {
                return parentStatements.ifBlock(aliveTimeoutCounter.isEqualTo(CPrimitiveValue.unsignedValue(comTimeoutFactor)));
            } else {
                return parentStatements.ifBlock(aliveTimeoutCounter.modulo(CPrimitiveValue.unsignedValue(comTimeoutFactor)).isEqualTo(CPrimitiveValue.unsignedValue(0L)));
            }
        } else { // comTimeoutFactor 0 -> no timeout, comTimeoutFactor 1 -> timeout active at every RTE cycle
            return parentStatements;
        }
    }

    public void resetAliveTimeoutCounter(CStatements cStatements) {
        if (this.aliveTimeoutCounter != null) {
            cStatements.appendsn(aliveTimeoutCounter.assignValue(CPrimitiveValue.unsignedValue(0L)));
        }
    }

    public void incrementModuloAliveTimeoutCounter(CStatements cStatements) {
        if (aliveTimeoutCounter != null) {
            // Emits counter = counter % cycle + 1, so starting from 0 the counter runs 1, 2, up to
            // the cycle value and then returns to 1.
            cStatements.appendsn(aliveTimeoutCounter.assignValue(aliveTimeoutCounter.modulo(CPrimitiveValue.unsignedValue(aliveTimeoutCycle)).add(CPrimitiveValue.unsignedValue(1L))));
        }
    }

    public void allocateComTimeoutFactorsForRvdis() {
        double smallestTimeout = Double.MAX_VALUE;
        double largestTimeout = Double.MIN_VALUE;
        ArrayList<RVariableDataInstance> timeoutRvdis = new ArrayList<>();
        for (RVariableDataInstance rvdi : this.sigOrSigGrp.getVariableDataInstances()) {
            // Only data instances that have a communication timeout and are either accessed or
            // targeted by a DataReceiveErrorEvent take part in the factor computation.
            if (rvdi.isCommunicationTimeout() && (rvdi.isAccessed() || hasDataReceiveErrorEvent(rvdi))) {
                timeoutRvdis.add(rvdi);
                smallestTimeout = Math.min(smallestTimeout, rvdi.getAliveTimeout());
                largestTimeout = Math.max(largestTimeout, rvdi.getAliveTimeout());
            }
        }
        if (!timeoutRvdis.isEmpty()) {
            this.smallestNonZeroAliveTimeout = BigDecimal.valueOf(smallestTimeout);
            double ratioLargestToSmallestTimeout = largestTimeout / smallestTimeout;
            // The cycle starts at 1 only when the largest timeout is at least twice the smallest;
            // otherwise it starts at 0. The start value is then combined with each factor through
            // GeneralHelpers.lcm.
            this.aliveTimeoutCycle = (ratioLargestToSmallestTimeout >= 2) ? 1 : 0;
            for (RVariableDataInstance rvdi : timeoutRvdis) {
                // The factor is the timeout divided by the smallest timeout, truncated toward
                // zero; for example, timeouts 10 and 25 give factors 1 and 2.
                Integer comTimeoutFactor = BigDecimal.valueOf(rvdi.getAliveTimeout()).divide(this.smallestNonZeroAliveTimeout, 0, RoundingMode.DOWN).intValue();
                this.aliveTimeoutCycle = GeneralHelpers.lcm(this.aliveTimeoutCycle, comTimeoutFactor.intValue());
                this.rvdis2comTimeoutFactor.put(rvdi, comTimeoutFactor);
                // The factor is stored both in this handler and on the data instance, where it is
                // keyed by this signal or group.
                rvdi.addComTimeoutFactor(this.sigOrSigGrp, comTimeoutFactor);
            }
        }
        // A counter is created only for a cycle above 1. Its unsigned type is chosen to hold the
        // cycle value, and it is static, global, zero-initialized and named after the signal or
        // group.
        if (this.aliveTimeoutCycle > 1) {
            PrimitiveImplementationDataType executionCounterType = ModelHelpers.getSuitableUnsignedIntegerType(this.aliveTimeoutCycle, true);
            this.aliveTimeoutCounter = executionCounterType.createCVariable("Rte_AliveTimeoutCounter_" + this.sigOrSigGrp.getName(), EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
            this.aliveTimeoutCounter.setInitValue(CPrimitiveValue.unsignedValue(0L));
            this.sigOrSigGrp.getPartition().addAliveTimeoutCounterVariable(this.aliveTimeoutCounter);
        }
    }

    /**
     * Searches the owning component instance's internal behavior for a DataReceiveErrorEvent whose
     * instance reference names the same port and the same data element, compared by reference
     * identity.
     */
    private static boolean hasDataReceiveErrorEvent(RVariableDataInstance rvdi) {
        SwcRPortInstance portInstance = rvdi.getPortInstance();
        AtomicSoftwareComponentInstance swci = portInstance.getParent();
        for (IRTEEvent evt : swci.getInternalBehavior().getEvents().values()) {
            if (evt instanceof IDataReceiveErrorEvent) {
                IRVariableInAtomicSwcInstanceRef dataIRef = ((IDataReceiveErrorEvent)evt).getData();
                if (dataIRef.getContextRPort() == portInstance.getPort() && dataIRef.getTargetDataElement() == rvdi.getVariableDataPrototype()) {
                    return true;
                }
            }
        }
        return false;
    }
}
