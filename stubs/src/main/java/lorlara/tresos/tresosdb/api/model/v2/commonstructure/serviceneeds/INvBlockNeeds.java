// Stand-in for the host's AUTOSAR model database: NvBlockNeeds (what a component needs from an NvM block).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.internal.Entities;

public interface INvBlockNeeds extends IIdentifiable {

    boolean getCalcRamBlockCrc();

    Long getNDataSets();

    boolean getReadonly();

    boolean getResistantToChangedSw();

    boolean getRestoreAtStart();

    boolean getStoreAtShutdown();

    boolean getStoreCyclic();

    boolean getStoreImmediate();

    boolean getWriteOnlyOnce();

    /** Whether CALC-RAM-BLOCK-CRC is given. */
    default boolean isCalcRamBlockCrcValid() {
        return Entities.property(this, "CalcRamBlockCrc") != null;
    }

    /** Whether N-DATA-SETS is given. */
    default boolean isNDataSetsValid() {
        return Entities.property(this, "NDataSets") != null;
    }

    /** Whether READONLY is given. */
    default boolean isReadonlyValid() {
        return Entities.property(this, "Readonly") != null;
    }

    /** Whether RESISTANT-TO-CHANGED-SW is given. */
    default boolean isResistantToChangedSwValid() {
        return Entities.property(this, "ResistantToChangedSw") != null;
    }

    /** Whether RESTORE-AT-START is given. */
    default boolean isRestoreAtStartValid() {
        return Entities.property(this, "RestoreAtStart") != null;
    }

    /** Whether STORE-AT-SHUTDOWN is given. */
    default boolean isStoreAtShutdownValid() {
        return Entities.property(this, "StoreAtShutdown") != null;
    }

    /** Whether WRITE-ONLY-ONCE is given. */
    default boolean isWriteOnlyOnceValid() {
        return Entities.property(this, "WriteOnlyOnce") != null;
    }
}
