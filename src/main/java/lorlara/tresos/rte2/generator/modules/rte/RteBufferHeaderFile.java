/*
 * Generates Rte_Buffers.h, which declares the receive buffers, queues, status variables and data
 * handle variables of variable data instances that have a RIPS container. Each declaration is
 * paired with the instance's RIPS macro. The includes come first: per partition, the internal
 * header when a queued copy is needed, and one buffer header per RIPS container. Buffers are then
 * added partition by partition. A set shared across all partitions makes sure each variable is
 * declared only once.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class RteBufferHeaderFile extends RteCHeader {

  public RteBufferHeaderFile(
    final JavaGenContext javaGenContext,
    final GenerationPhase genPhase
  ) {
    super(
      "include",
      "Rte_Buffers.h",
      "",
      javaGenContext,
      genPhase,
      ""
    );

    addInclusions();
    addBuffers();
  }


  private void addInclusions() {
    addIncludeDirective("Rte_DataHandleType.h");

    // A partition's internal header Rte_Intern<name>.h is included only when one of its receiver
    // instances has a RIPS container and a receive queue, and is not handled explicitly by the
    // RIPS plugin.
    IntermediateModel
      .getInstance()
      .getPartitions()
      .stream()
      .filter(partition -> isAnyQueuedGlobalCopyRequiredForRips(partition
        .getBswAndSwcRVdis()
        .collect(Collectors.toSet())))
      .forEach(
        partition -> addIncludeDirective("Rte_Intern" + partition.getName() + ".h")
      );

    IntermediateModel
      .getInstance()
      .getEcucAccessor()
      .rte
      .getRipsContainers()
      .forEach(
        ripsContainer -> addIncludeDirective(
          String.format(
            "Rte_Rips_%s_Buffers.h",
            ripsContainer.getName()
          )
        )
      );
  }

  private void addBuffers() {
    final Set<CVariable> ripsExportedBuffers = new LinkedHashSet<>();
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      // The memory section name is switched to the current partition before its declarations are
      // added, so each variable lands in the section of the partition where it is first met.
      m_extVarDefSection.setPartitionMemSecName(partition.getName().toUpperCase());
      for (AbstractVariableDataInstance<?> vdi : partition
        .getBswAndSwcVdis()
        .filter(rvdi -> rvdi.getRipsContainer() != null)
        .collect(Collectors.toCollection(LinkedHashSet::new))) {
        if (vdi instanceof AbstractRVariableDataInstance) {
          AbstractRVariableDataInstance<?> rvdi = (AbstractRVariableDataInstance<?>) vdi;
          // The receive buffer takes precedence; the receive queue is used only when no buffer
          // exists.
          final CVariable variable = rvdi.getReceiveBuffer() != null
              ? rvdi.getReceiveBuffer().getVariable()
              : rvdi.getReceiveQueue();
          if (variable != null) {
            // add runs first, so the variable is marked as seen even when explicit handling by the
            // RIPS plugin suppresses the declaration. Later instances sharing that variable are
            // then skipped as well.
            if (ripsExportedBuffers.add(variable)
                && !rvdi
                  .isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
              addGlobalVariableDeclaration(variable);
              addMacro(rvdi.getRipsReceiveBufferMacro(variable));
              if (rvdi instanceof RVariableDataInstance) {
                // A status variable is declared only for plain receiver instances that have a
                // receive buffer; queue-based receivers get none.
                final CPrimitiveVariable statusVar = rvdi.getReceiveBuffer() != null
                    ? rvdi
                      .getReceiveBuffer()
                      .getStatus((RVariableDataInstance) rvdi)
                    : null;
                if (statusVar != null) {
                  addGlobalVariableDeclaration(statusVar);
                  addMacro(
                    ((RVariableDataInstance) rvdi).getRipsReceiveStatusBufferMacro()
                  );
                }
              }
            }
          }
          // Receiver instances get the implicit-communication buffer whenever the plugin manages
          // implicit handling. Other instances get it only when they are unconnected.
          if (rvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
            addBufferForImplicitSRCommunication(rvdi, ripsExportedBuffers);
          }
        } else {
          if (!vdi.isConnected()
              && vdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
            addBufferForImplicitSRCommunication(vdi, ripsExportedBuffers);
          }
        }
      }
    }
  }

  /**
   * Declares only the first data handle variable of the instance, together with its RIPS macro. It
   * does nothing if the list is empty or the variable was already exported.
   */
  private void addBufferForImplicitSRCommunication(final AbstractVariableDataInstance<?> vdi, final Set<CVariable> ripsExportedBuffers) {
    if (vdi.getDataHandleVariables().size() > 0) {
      DataHandleVariable dhv = vdi
        .getDataHandleVariables()
        .iterator()
        .next();
      if (ripsExportedBuffers.add(dhv)) {
        addGlobalVariableDeclaration(dhv);
        addMacro(vdi.getRipsReceiveBufferMacro(dhv));
      }
    }
  }

  private boolean isAnyQueuedGlobalCopyRequiredForRips(
    final Set<AbstractRVariableDataInstance<?>> rvdis
  ) {
    return rvdis
      .stream()
      .anyMatch(
        rvdi -> rvdi.getRipsContainer() != null && rvdi.getReceiveQueue() != null
            && !rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()
      );
  }

}
