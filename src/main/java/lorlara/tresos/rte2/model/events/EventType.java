/*
 * Tells whether an event belongs to the RTE or to BSW.
 */
package lorlara.tresos.rte2.model.events;

public enum EventType
{
    RTE, BSW
}
