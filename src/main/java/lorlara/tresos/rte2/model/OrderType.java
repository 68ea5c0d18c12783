package lorlara.tresos.rte2.model;

/**
 * ScRef : ARXML 2.2: 5.2.5.3 Representation of Classes: Interfaces, Ports, Port Prototypes, and
 * Data Element Prototypes ARXML 2.2 : 10.2.1 Sequential Mapping of Runnable Entities
 */
public enum OrderType {
    /*
     * Order of ports or data elements is to be used as root for ordering and
     * the elements are alphabetically ordered within this grouping.
     */
    EXPLICIT,
    /*
     * All elements in this list are to be alphabetically ordered with no
     * regard to the entity they belong to.
     */
    ALPHABETIC;
}
