// Stand-in for the host framework's factory interface that re-creates operation statuses from a code and parameters.
package lorlara.tresos.lib2.util;

import java.util.Date;

/**
 * Creates the status of class {@code T} for a code and its parameters.
 *
 * @param <T> the operation status class
 */
public interface IOperationStatusFactory<T extends OperationStatus> {

	T newStatus(String code, Object[] parameters);

	T newStatus(String code, Object[] parameters, Date date);
}
