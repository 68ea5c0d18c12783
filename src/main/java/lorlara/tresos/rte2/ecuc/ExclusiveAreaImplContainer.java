/*
 * Works out how an RTE exclusive area is implemented for one software component instance or one
 * BSW module instance, and keeps the result in an immutable holder for JAXB output. Both public
 * factories collect the matching configuration contexts and pass them to one private search, which
 * differs only in the XPath prefix and the name of the OS resource reference parameter. The search
 * copies the configured mechanism and the OS resource reference from the first implementation
 * entry that refers to the area.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * With XmlAccessType.NONE, JAXB writes only annotated members, so only eaImplMechanism is
 * serialized; the two OS resource fields are plain Java fields.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ExclusiveAreaImplContainer {
    @XmlElement(name = "exclusiveAreaImplMechanism")
    public final EcuCDataModelAccessor.EaImplMechanism eaImplMechanism;
    public final String osResourceName;
    public final String osResourceRef;

    private ExclusiveAreaImplContainer(EcuCDataModelAccessor.EaImplMechanism eaImplMechanism, String osResourceName, String osResourceRef) {
        this.eaImplMechanism = eaImplMechanism;
        this.osResourceName = osResourceName;
        this.osResourceRef = osResourceRef;
    }

    public static ExclusiveAreaImplContainer newInstance(EcuCDataModelAccessor ecucAccessor, ExclusiveArea ea,
            AtomicSoftwareComponentInstance swci) {
        // The XPath prefix ends in an open predicate; the private factory adds the comparison
        // value and the closing bracket.
        return newInstance(ea, Collections.unmodifiableList(ecucAccessor.rte.getSoftwareComponentInstances(swci.getSoftwareComponentInstanceRef())),
                "RteExclusiveAreaImplementation/*[RteExclusiveAreaRef", "RteExclusiveAreaOsResourceRef");
    }

    public static ExclusiveAreaImplContainer newInstance(EcuCDataModelAccessor ecucAccessor, ExclusiveArea ea, BswModuleInstance bswmi) {
        return newInstance(ea, GeneralHelpers.nullSafeSingleton(ecucAccessor.schM.getBswModuleInstance(bswmi.getImplementationRef())),
                "RteBswExclusiveAreaImpl/*[RteBswExclusiveAreaRef", "RteBswExclusiveAreaOsResourceRef");
    }

    private static ExclusiveAreaImplContainer newInstance(ExclusiveArea ea, Collection<DCtxt> swcBswInstanceDCtxts, String exclusiveAreaImplsXPath, String osResourceRefParam) {
        String eaASPath = DataModelAccess.getASPath(ea.getExclusiveArea());
        String configuredEAImplMechanism = "";
        String osResourceName = null;
        String osResourceRef = null;

        exclusiveAreaImpl_loop:
        for (DCtxt swcBswInst : swcBswInstanceDCtxts) {
            List<DCtxt> exclusiveAreaImpls = swcBswInst.xpath.getAll(exclusiveAreaImplsXPath + "='"
                    + EcuCDataModelAccessor.addASPathPrefix(eaASPath) + "']");
            if (exclusiveAreaImpls.size() > 0) {
                // Only the first matching entry is read; any further entries for the same area are
                // ignored.
                DCtxt exclusiveAreaImpl = exclusiveAreaImpls.iterator().next();
                configuredEAImplMechanism = exclusiveAreaImpl.get("RteExclusiveAreaImplMechanism").var.getValue();
                osResourceName = EcuCDataModelAccessor.getRefName(exclusiveAreaImpl, osResourceRefParam);
                osResourceRef = EcuCDataModelAccessor.getRefString(exclusiveAreaImpl, osResourceRefParam);
                break exclusiveAreaImpl_loop;
            }
        }

        return new ExclusiveAreaImplContainer(EcuCDataModelAccessor.EaImplMechanism.parse(configuredEAImplMechanism), osResourceName, osResourceRef);
    }
}
