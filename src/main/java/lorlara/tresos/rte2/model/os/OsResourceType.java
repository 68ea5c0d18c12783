/*
 * Resource kinds, either standard or internal, as stored by OsResource.setType.
 */
package lorlara.tresos.rte2.model.os;

public enum OsResourceType {

    STANDARD, INTERNAL;

}
