/*
 * Pairs an implementation data type with its application data type.
 */
package lorlara.tresos.rte2.model.datatypes;

public interface IDataTypePair 
{
	AbstractImplementationDataType getDataType();

	AbstractApplicationDataType getApplDataType();
}
