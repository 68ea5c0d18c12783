/*
 * Model-side server argument implementation policies, mapped from database enum values by
 * AbstractArgumentInstance.
 */
package lorlara.tresos.rte2.model.api.clientserver;

public enum ServerArgumentImplPolicyType
{
	ARGUMENT_TYPE,
	POINTER_TO_BASETYPE,
	POINTER_TO_VOID
}
