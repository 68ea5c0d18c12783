package lorlara.tresos.rte2.generator;

/**
 * Possible phases of Rte code generation
 */
public enum GenerationPhase {
    // Full RTE generation (= generation of RTE code and BSW scheduler)
    FULL,
    // generation of RTE only
    RTE_ONLY,
    // generation of Rte only with standardized header file Rte_Type.h
    RTE_CONTRACT,
    // generation of BSW scheduler only
    BSW_SCHED_ONLY,
    // generation of standardized BSW scheduler only
    BSW_SCHED_CONTRACT,
    // placeholder to indicate that no phase has been selected
    NONE;

    /**
     * Only three phases can be parsed; the contract phases and NONE are never returned, and any
     * other text, including null, yields null.
     */
    public static final GenerationPhase parse(String s) {
        if ("FULL".equals(s))
            return FULL;
        if ("RTE_ONLY".equals(s))
            return RTE_ONLY;
        // The accepted text is BSW_SCHEDULER_ONLY, which differs from the constant name
        // BSW_SCHED_ONLY.
        if ("BSW_SCHEDULER_ONLY".equals(s))
            return BSW_SCHED_ONLY;
        return null;
    }
}
