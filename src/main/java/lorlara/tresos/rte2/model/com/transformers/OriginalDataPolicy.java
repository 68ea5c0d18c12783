/*
 * Turns a transformation technology's needs-original-data flag into one of two enum constants, so
 * callers branch on a named policy instead of a raw boolean.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;

/**
 * Tells whether a transformation technology needs the original data.
 */
enum OriginalDataPolicy {
    USE_ORIGINAL_DATA,
    DO_NOT_USE_ORIGINAL_DATA;
    
    /**
     * The technology must not be null, since its getter is called directly.
     */
    public static OriginalDataPolicy from(ITransformationTechnology technology) {
        return technology.getNeedsOriginalData() ? USE_ORIGINAL_DATA : DO_NOT_USE_ORIGINAL_DATA;
    }
}
