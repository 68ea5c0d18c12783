/*
 * Pairs an optional application data type with a required implementation data type. With access
 * type NONE, JAXB serializes only the two annotated fields, each as an ID reference rather than a
 * nested copy. newInstance builds the pair for a port: an application type is resolved to its
 * model object and mapped to an implementation type, and an implementation type is used directly.
 * No pair is created when no model implementation type is found.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
public class DataTypePairImpl implements IDataTypePair {
	@XmlElement(name = "applicationDataTypeRef")
	@XmlIDREF
	public final AbstractApplicationDataType applDataType;
	@XmlElement(name = "implementationDataTypeRef")
	@XmlIDREF
	public final AbstractImplementationDataType implDataType;

	@Override
	public AbstractImplementationDataType getDataType() {
		return implDataType;
	}

	@Override
	public AbstractApplicationDataType getApplDataType() {
		return applDataType;
	}

	/**
	 * The application type may be null, as when newInstance starts from an implementation type.
	 */
	public DataTypePairImpl(AbstractApplicationDataType applDataType, AbstractImplementationDataType implDataType) {
		this.applDataType = applDataType;
		Assert.assertNotNull("implDataType", implDataType);
		this.implDataType = implDataType;
	}

	public static DataTypePairImpl newInstance(IAutosarDataType asrDT, AbstractSwcPortInstance portInst) {
		AbstractApplicationDataType retAdt = null;
		IImplementationDataType idt = null;
		IntermediateModel im = IntermediateModel.getInstance();
				
		if(asrDT instanceof IApplicationDataType) {
			retAdt = im.getApplicationDataTypes().get(asrDT);
			
			//first check for DataTypeMappings on the composition
			idt = DataTypeUtils.getImplementationDataType(asrDT, portInst.getParent().getSoftwareComponentInstance().getCompositionSwComponentType().getDataTypeMappings());
			//if none exist ask the port's parent for the implementation data type
			if(idt == null) {
				// Composition mappings take precedence; the port's parent is asked only when they
				// give no implementation type.
				idt = portInst.getParent().getImplementationDataType(asrDT);					
			}			
		} else if (asrDT instanceof IImplementationDataType){
			idt = (IImplementationDataType) asrDT;
		}			
		
		// For a type that is neither an application nor an implementation type, idt is still null
		// at this lookup.
		AbstractImplementationDataType retIdt = ImplementationDataTypes.getInstance().get(idt);
		// A missing model IDT gives null, so the constructor's non-null assertion is never
		// reached.
		return retIdt != null ? new DataTypePairImpl(retAdt, retIdt) : null;
	}
	
	@Override
	public String toString() {
		return "IDT: " + System.lineSeparator() + implDataType + System.lineSeparator() + "ADT: " + System.lineSeparator() + applDataType;  
	}
}
