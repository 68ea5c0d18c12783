/*
 * Brackets child statements with OS GetResource and ReleaseResource calls on one resource, casting
 * each result to void; both calls are skipped together when isEmpty() is true.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.model.os.OsResource;

/**
 * Creates a block that surrounds inner statements with locking/unlocking of an
 * OS resource
 */
public class ResourceBlock extends CStatements {
	/**
	 * Passed to both the get and the release call, so the pair always names the same resource.
	 */
	private final OsResource resource;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param resource
	 */
	public ResourceBlock(CStatements parent, OsResource resource) {
		super(parent);
		this.resource = resource;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			out.append("(void) ");
			out.append(OsAPI.GetResource(resource));
			out.append(";");
			out.append("\n");
		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			out.append("(void) ");
			out.append(OsAPI.ReleaseResource(resource));
			out.append(";");
			out.append("\n");
		}
	}

}
