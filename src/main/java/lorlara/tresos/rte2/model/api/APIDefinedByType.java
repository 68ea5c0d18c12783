package lorlara.tresos.rte2.model.api;

/**
 * The kind of module an API is defined by.
 */
public enum APIDefinedByType
{
   /**
    * The module that defines the API. Explicit RTE APIs always report RTE.
    */
   RTE,
   APPLICATION,
   BSW_SCHED,
   NVM
}
