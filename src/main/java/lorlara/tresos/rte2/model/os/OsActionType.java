/*
 * Action kinds used by alarms and schedule table actions: setting an event or activating a task.
 */
package lorlara.tresos.rte2.model.os;

public enum OsActionType {
    SETEVENT, ACTIVATETASK
}
