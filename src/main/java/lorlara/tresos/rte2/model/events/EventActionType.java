/*
 * The two actions an event instance performs when it occurs.
 */
package lorlara.tresos.rte2.model.events;

public enum EventActionType
{
    TRIGGER_EXECUTABLE, RESOLVE_WAITPOINT
}
