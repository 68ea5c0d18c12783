package lorlara.tresos.rte2.model.api;

/**
 * Says how a service call is realised: not directly (NONE), by mapping it to a runnable, or
 * through a generated wrapper.
 */
public enum DirectCallType {
   NONE,
   /**
    * Maps the service call directly to a RunnableEntity, e.g.
    * <pre>
    * Rte_Read_PpComSpec_DE == CDD1_MPrim_MP_Callback
    * </pre>
    */
   DIRECT_MAPPING,
   /**
    * Generates a wrapper function for the service call and calls one or more
    * RunnableEntities, e.g.
    * <pre>
    * E2E_P01Protect(arguments...) {
    *     CDD1_PpTx_PP_Protect(arguments...);
    *     dataTransformationServiceGroup1.P01Protect(arguments...);
    * }
    * </pre>
    */
   WRAPPER
}
