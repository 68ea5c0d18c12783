/*
 * Six task-mapping scenario constants, with no fields or behaviour.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

public enum TaskMappingScenarioType {
	A1,
	A2,
	B1,
	B2,
	BSW,
	NONE;
}
