package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.generator.ProjectLoader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import org.junit.Test;

/**
 * The data elements of the demo's sender-receiver ports are typed with application data types;
 * the RTE works with the implementation data types that the demo's data type mapping set maps
 * them to: inside the component (its internal behaviour's mapping sets) and at the outer port of
 * the composition (the composition's mapping sets).
 */
public class VariableDataInstanceTypeMappingTest {

	@Test
	public void portDataElementsGetTheMappedImplementationTypes() throws Exception {
		CodeGeneratorContext context = ProjectLoader.load(new File("examples/demo"));
		IntermediateModel imModel = ProjectLoader.prepareModel(context);
		IAUTOSAR root = (IAUTOSAR) DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class, context.getDCtxtVariable());
		AtomicSoftwareComponentInstance controller = imModel.getPartitions().iterator().next().getAtomicComponentInstances()
				.stream().filter(swc -> "ControllerInst".equals(swc.getName())).findFirst().get();

		// required port, read by the component: VehicleSpeed -> VehicleSpeed_T (a type reference to uint16)
		RVariableDataInstance speed = controller.getRequirePortInstances().stream()
				.filter(port -> "RpVehicleSpeed".equals(port.getName())).findFirst().get().getVariableDataInstances().iterator().next();
		IAutosarDataType speedType = speed.getVariableDataPrototype().getType();
		assertTrue(speedType instanceof IApplicationPrimitiveDataType);
		assertEquals("/Demo/DataTypes/ApplicationDataTypes/VehicleSpeed", DataModelAccess.getASPath(speedType));
		assertSame(DataModelAccess.getEntityByASPath(root, "/Demo/DataTypes/ImplementationDataTypes/VehicleSpeed_T"),
				controller.getImplementationDataType(speedType));
		assertSame(speedType, speed.getApplicationDataType().getApplicationDataType());
		AbstractImplementationDataType speedImpl = speed.getImplementationDataType();
		assertEquals("VehicleSpeed_T", speedImpl.getName());
		assertEquals("/Demo/DataTypes/ImplementationDataTypes/VehicleSpeed_T", speedImpl.getSrcTypeQualifiedName());
		assertEquals("uint16", speedImpl.getReferencedType().getName());

		// provided port delegated to the composition's outer port: Torque -> Torque_T (sint16), on both sides
		PVariableDataInstance torque = controller.getProvidePortInstances().stream()
				.filter(port -> "PpTorque".equals(port.getName())).findFirst().get().getVariableDataInstances().iterator().next();
		assertEquals("/Demo/DataTypes/ApplicationDataTypes/Torque", DataModelAccess.getASPath(torque.getVariableDataPrototype().getType()));
		assertEquals("Torque_T", torque.getImplementationDataType().getName());
		assertEquals("sint16", torque.getImplementationDataType().getReferencedType().getName());
		assertEquals("Torque", torque.getDataTypesOfOuterPort().getApplDataType().getName());
		assertSame(torque.getImplementationDataType(), torque.getDataTypesOfOuterPort().getDataType());
	}
}
