/*
 * Lists the data-consistency mechanisms an exclusive area can be configured with. @XmlEnumValue
 * maps each constant to the string used in serialised XML. For example, EBFASTLOCK is written as
 * "EB_Fast_Lock".
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EADataConsistencyMechanismType")
@XmlEnum
public enum EADataConsistencyMechanismType {
	@XmlEnumValue("No_Data_Consistency")
	NODATACONSISTENCY,
	@XmlEnumValue("OS_Resource")
	OSRESOURCEDATACONSISTENCY,
	@XmlEnumValue("Cooperative_Runnable")
	COOPERATIVERUNNABLEPLACEMENT,
	@XmlEnumValue("All_Interrupt_Blocking")
	ALLINTDATACONSISTENCY,
	@XmlEnumValue("OS_Interrupt_Blocking")
	OSINTDATACONSISTENCY,
	@XmlEnumValue("EB_Fast_Lock")
	EBFASTLOCK,
	@XmlEnumValue("OS_Spinlock")
	OS_SPINLOCK,
	@XmlEnumValue("RTE_Plugin")
	RTE_PLUGIN,
	@XmlEnumValue("User_Callout")
	USERCALLOUTCONSISTENCY;
}
