/*
 * Lets a buffer report and widen how far it is accessed: locally, within one partition, or across
 * partitions.
 */
package lorlara.tresos.rte2.model;

public interface IAccessibleBuffer {

  enum Accessibility {
    Local,
    IntraPartition,
    InterPartition;
  }

  Accessibility getAccessibility();

  void setAccessibility(Accessibility accessibility);

}
