// Stand-in for the host's AUTOSAR model database: BswCallType (how a BSW module entry is called).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

public enum BswCallType {

    REGULAR,
    CALLBACK,
    INTERRUPT,
    SCHEDULED;
}
