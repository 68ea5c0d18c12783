// Stand-in for the host's generic model node view of an element with a short name.
package lorlara.tresos.datamodel2.asc.classmodel;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;

public interface IIdentifiableClassEntity extends IClassEntity {

    String getShortName();
}
