// Stand-in for the host's AUTOSAR model database: the exception its operations throw.
package lorlara.tresos.tresosdb.api.log;

public class TresosDBException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
