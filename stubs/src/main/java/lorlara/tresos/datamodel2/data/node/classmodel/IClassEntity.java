// Stand-in for the host's generic model node view: attributes, references and children by name.
package lorlara.tresos.datamodel2.data.node.classmodel;

import java.util.List;

public interface IClassEntity {

    /** Where the entity comes from (file and line, or AUTOSAR path), for messages. */
    String getOrigin();

    List<String> modelGetAttributeNames();

    List<Object> modelGetAttribute(String name);

    List<String> modelGetReferenceNames();

    List<IClassEntity> modelGetReferences(String name);

    List<String> modelGetChildNames();

    List<IClassEntity> modelGetChilds(String name);

    List<IClassEntity> modelGetChilds();
}
