// Stand-in for the host's AUTOSAR model database: SwBaseType (a platform base type: size, encoding, native declaration).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ISwBaseType extends IIdentifiable {

    String getNativeDeclaration();

    long getBaseTypeSize();

    String getBaseTypeEncoding();
}
