// Stand-in for the host's AUTOSAR model database: TransformerClassEnum (the class of a transformer).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

public enum TransformerClassEnum {

    CUSTOM,
    SAFETY,
    SECURITY,
    SERIALIZER;
}
