/*
 * Decides whether two model entity trees are structurally equal. Both entities must implement
 * IClassEntity and have the same runtime class. The attributes, references and children named by
 * the first entity are then checked in that order, stopping at the first mismatch. Attributes are
 * compared value by value, references only by their targets' short names, and children recursively
 * through compareTree, so whole subtrees are walked depth-first.
 */
package lorlara.tresos.rte2.bswmd;

import lorlara.tresos.datamodel2.asc.classmodel.IIdentifiableClassEntity;
import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.tresosdb.api.model.IEntity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SystemModelUtil {

    /**
     * Returns false when item1 is not an IClassEntity or the two classes differ. The names
     * iterated come from item1, and item2 is queried with those same names.
     */
    public static boolean compareTree(IEntity item1, IEntity item2) {
        if (item1 instanceof IClassEntity) {
            if (item1.getClass().equals(item2.getClass())) {
                IClassEntity cA = (IClassEntity) item1;
                IClassEntity cB = (IClassEntity) item2;
                List<Object> attributeA;
                List<Object> attributeB;
                List<String> names = cA.modelGetAttributeNames();
                for (String attributeName : names) {
                    // uuid attributes are skipped in any letter case, so two entities that differ
                    // only in that attribute still compare equal.
                    if ("uuid".equalsIgnoreCase(attributeName)) {
                        continue;
                    }
                    attributeA = cA.modelGetAttribute(attributeName);
                    attributeB = cB.modelGetAttribute(attributeName);
                    if (!compareAttribute(attributeA, attributeB)) {
                        return false;
                    }
                }
                names = cA.modelGetReferenceNames();
                List<IClassEntity> referenceA, referenceB;
                for (String referenceName : names) {
                    referenceA = cA.modelGetReferences(referenceName);
                    referenceB = cB.modelGetReferences(referenceName);
                    if (!compareReference(referenceA, referenceB)) {
                        return false;
                    }
                }
                names = cA.modelGetChildNames();
                List<IClassEntity> childrenA, childrenB;
                for (String childName : names) {
                    childrenA = cA.modelGetChilds(childName);
                    childrenB = cB.modelGetChilds(childName);
                    if (!compareChildren(childrenA, childrenB)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Two null lists are equal and one null list is not. Otherwise the sizes must match and
     * elements are compared pairwise in order with equals, so [1, 2] and [2, 1] differ.
     */
    private static boolean compareAttribute(List<Object> listA, List<Object> listB) {
        if ((listA == null) && (listB == null)) {
            return true;
        } else if ((listA == null) || (listB == null)) {
            return false;
        } else if (listA.size() != listB.size()) {
            return false;
        } else {
            Iterator<Object> itB = listB.iterator();
            for (Object oA : listA) {
                Object oB = itB.next();
                if (!oA.equals(oB)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Targets are not followed; each is reduced to its short name, and every short name on the B
     * side must occur among A's names. With equal sizes, order is ignored, so A = [x, y] and B =
     * [y, x] match.
     */
    private static boolean compareReference(List<IClassEntity> listA, List<IClassEntity> listB) {
        if ((listA == null) && (listB == null)) {
            return true;
        } else if ((listA == null) || (listB == null)) {
            return false;
        } else if (listA.size() != listB.size()) {
            return false;
        } else {
            Set<String> snA = new LinkedHashSet<>();
            for (IClassEntity cA : listA) {
                String shortnameA = ((IIdentifiableClassEntity) cA).getShortName();
                snA.add(shortnameA);
            }
            for (IClassEntity cB : listB) {
                String shortnameB = ((IIdentifiableClassEntity) cB).getShortName();
                if (!snA.contains(shortnameB)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Children are taken in the order of childrenA. An identifiable child is paired with the first
     * entry of childrenB that has the same short name, wherever it sits; any other child is paired
     * with the entry at the same index. A missing partner or an unequal subtree ends the
     * comparison with false.
     */
    private static boolean compareChildren(List<IClassEntity> childrenA, List<IClassEntity> childrenB) {
        if ((childrenA == null) && (childrenB == null)) {
            return true;
        } else if ((childrenA == null) || (childrenB == null)) {
            return false;
        } else if (childrenA.size() != childrenB.size()) {
            return false;
        } else {
            for (int i = 0; i < childrenA.size(); i++) {
                IClassEntity childA = childrenA.get(i);
                IClassEntity childB = null;
                if (childA instanceof IIdentifiableClassEntity) {
                    String shortnameA = ((IIdentifiableClassEntity) childA).getShortName();
                    for (IClassEntity cB : childrenB) {
                        if (shortnameA.equals(((IIdentifiableClassEntity) cB).getShortName())) {
                            childB = cB;
                            break;
                        }
                    }
                } else {
                    childB = childrenB.get(i);
                }
                if (childB == null) {
                    return false;
                }
                if (!compareTree((IEntity) childA, (IEntity) childB)) {
                    return false;
                }
            }
        }
        return true;
    }
}
