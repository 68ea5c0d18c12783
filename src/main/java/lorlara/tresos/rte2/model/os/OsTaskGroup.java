/*
 * Insertion-ordered set of tasks. Since the access type is NONE, JAXB writes only the private
 * getter, as taskRef ID references to the tasks.
 */
package lorlara.tresos.rte2.model.os;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
public class OsTaskGroup extends LinkedHashSet<OsTask> {

    @XmlElement(name = "taskRef")
    @XmlIDREF
    private Set<OsTask> getTasks() {
        return this;
    }
}
