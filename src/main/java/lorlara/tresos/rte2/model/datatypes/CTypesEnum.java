/*
 * Maps C native type declarations to a small set of C type kinds, ignoring signedness and letter
 * case.
 */
package lorlara.tresos.rte2.model.datatypes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only size classes are kept, so signed, unsigned and plain variants of a type share one constant.
 */
public enum CTypesEnum {
    CHAR, SHORT, INT, LONG, FLOAT, DOUBLE;

    /**
     * Lookup keys are normalised declarations: lowercase, single spaces, no surrounding
     * whitespace.
     */
    private static final Map<String, CTypesEnum> BASETYPE_MAPPING = new LinkedHashMap<>(24, 0.9f);

    static {
        BASETYPE_MAPPING.put("char", CHAR);
        BASETYPE_MAPPING.put("signed char", CHAR);
        BASETYPE_MAPPING.put("unsigned char", CHAR);
        BASETYPE_MAPPING.put("short", SHORT);
        BASETYPE_MAPPING.put("signed short", SHORT);
        BASETYPE_MAPPING.put("unsigned short", SHORT);
        BASETYPE_MAPPING.put("short int", SHORT);
        BASETYPE_MAPPING.put("signed short int", SHORT);
        BASETYPE_MAPPING.put("unsigned short int", SHORT);
        BASETYPE_MAPPING.put("int", INT);
        BASETYPE_MAPPING.put("signed int", INT);
        BASETYPE_MAPPING.put("unsigned int", INT);
        BASETYPE_MAPPING.put("unsigned", INT);
        BASETYPE_MAPPING.put("long", LONG);
        BASETYPE_MAPPING.put("signed long", LONG);
        BASETYPE_MAPPING.put("unsigned long", LONG);
        BASETYPE_MAPPING.put("long int", LONG);
        BASETYPE_MAPPING.put("signed long int", LONG);
        BASETYPE_MAPPING.put("unsigned long int", LONG);
        BASETYPE_MAPPING.put("float", FLOAT);
        BASETYPE_MAPPING.put("double", DOUBLE);
    }

    public static CTypesEnum parse(final String nativeDeclaration) {

        if (nativeDeclaration != null) {
            // Trims, collapses runs of the space character to one and lowercases, e.g. "  Unsigned
            // Long " becomes "unsigned long" and maps to LONG; unknown declarations give null.
            String declaration = nativeDeclaration.trim().replaceAll("( )+", " ").toLowerCase();
            return BASETYPE_MAPPING.get(declaration);
        }
        return null;
    }

}
