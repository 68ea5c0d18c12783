/*
 * Builds C call expressions for the RIPS interface. Each name is put together from the RIPS
 * container name, an API keyword, the component instance name and, where needed, a runnable name
 * and the RIPS-enabled FID name. Each public method picks a keyword and either hands off to one of
 * three private helpers or builds the CFunctionPrototype inline, then calls it. The call builders
 * read the RIPS container without a null check, so the instance passed in must have one. Only
 * createRteRipsStartStopBlock tests for a missing container, and in that case it leaves the
 * statement list unchanged.
 */
package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

public class RIPSApi {

	// --------------------------------
	// RIPS API

	private RIPSApi() {
	}

	/**
	 * The caller should add later statements to the returned CStatements. With a RIPS container,
	 * that is the new start/stop block, so those statements end up inside it. Without one, it is
	 * the original list.
	 */
	public static CStatements createRteRipsStartStopBlock(CStatements cStatements, AbstractVariableDataInstance<?> vdi, RteRipsStartStopBlock.APIType apiType) {
		if (vdi.getRipsContainer() == null) {
			// With no RIPS container, no block is created and nothing is appended.
			return cStatements;
		}
		RteRipsStartStopBlock ripsStartStopBlock = new RteRipsStartStopBlock(cStatements, vdi, apiType);
		// The block is appended before it is returned, so it keeps its position among the parent's
		// existing statements.
		cStatements.append(ripsStartStopBlock);
		return ripsStartStopBlock;
	}

	/**
	 * This method generates a function call like "Rte_Rips_(<RipsInstanceName>)_Read_(<ComponentName>)_(<DataElementName or OperationName>)(&(<rValue>))".
	 * Depending on rips api support for operations, operation name is not supported yet.
	 */
	public static ICPrimitive callRteRipsRead(AbstractVariableDataInstance<?> vdi, CVariable rValue, PrimitiveImplementationDataType type) {
		return generateRteRipsReadWriteApiCall(vdi, rValue, type, "Read");
	}

	/**
	 * This method generates a function call like "Rte_Rips_(<RipsInstanceName>)_Write_(<ComponentName>)_(<DataElementName or OperationName>)((<rValue>))".
	 * Depending on rips api support for operations, operation name is not supported yet.
	 */
	public static ICPrimitive callRteRipsWrite(AbstractVariableDataInstance<?> vdi, CVariable rValue, PrimitiveImplementationDataType type) {
		return generateRteRipsReadWriteApiCall(vdi, rValue, type, "Write");
	}

	/**
	 * Shared by Read and Write. For container "R1", keyword "Read", instance "SwcA" and FID name
	 * "De1", the name is "Rte_Rips_R1_Read_SwcA_De1". The return type is the given primitive type.
	 */
	private static ICPrimitive generateRteRipsReadWriteApiCall(AbstractVariableDataInstance<?> vdi, CVariable rValue, PrimitiveImplementationDataType type,
			String ripsApi) {
		// The single "data" argument uses rValue's data type. Its direction is IN only when the
		// keyword equals "Write"; any other keyword, including "Read", gets OUT.
		return CFunctionPrototype.Builder.create(String.format("Rte_Rips_%s_%s_%s_%s", vdi.getRipsContainer().getName(), ripsApi,
				vdi.getPortInstance().getParent().getSwcBswInstanceName(), vdi.getRipsEnabledFIDName()), type)
				.addArgument(new Argument(rValue.getDataType(), "data", "Write".equals(ripsApi) ? ArgumentDirectionType.IN : ArgumentDirectionType.OUT))
				.build().call(rValue);
	}

	/**
	 * This method generates a function call like "Rte_Rips_(<RipsInstanceName>)_IWrite_(<ComponentName>)_(<RunnableName>)_(<DataElementName or OperationName>)((<rValue>))"
	 */
	public static ICVoid callRteRipsIWrite(AbstractVariableDataInstance<?> vdi, CVariable rValue, String runnableName) {
		// The call is an ICVoid because the prototype is created without a return type.
		return CFunctionPrototype.Builder
				.create(String.format("Rte_Rips_%s_IWrite_%s_%s_%s", vdi.getRipsContainer().getName(), vdi.getPortInstance().getParent().getSwcBswInstanceName(),
						runnableName, vdi.getRipsEnabledFIDName()))
				.addArgument(new Argument(rValue.getDataType(), "data", ArgumentDirectionType.IN)).build().call(rValue);
	}

	/**
	 * This method generates a function call like "Rte_Rips_(<RipsInstanceName>)_IRead_(<ComponentName>)_(<RunnableName>)_(<DataElementName or OperationName>)()".
	 */
	public static ICValue callRteRipsIRead(AbstractVariableDataInstance<?> vdi, String runnableName, AbstractImplementationDataType type) {
		// IRead takes no arguments and returns the value through createGeneric with the given
		// implementation type, so the result is an ICValue rather than a primitive. For runnable
		// "Run1", the name is "Rte_Rips_R1_IRead_SwcA_Run1_De1".
		return CFunctionPrototype.Builder
				.createGeneric(String.format("Rte_Rips_%s_IRead_%s_%s_%s", vdi.getRipsContainer().getName(), vdi.getPortInstance().getParent().getSwcBswInstanceName(),
						runnableName, vdi.getRipsEnabledFIDName()), type)
				.build().call();
	}

	public static ICValue callRteRipsPrm(AbstractPortParameterDataInstance<?> pdi, AbstractImplementationDataType type) {
		// The parameter name has no runnable part: "Rte_Rips_<container>_Prm_<instance>_<FID>".
		return CFunctionPrototype.Builder.createGeneric(String.format("Rte_Rips_%s_Prm_%s_%s", pdi.getRipsContainer().getName(),
				pdi.getPortInstance().getParent().getSwcBswInstanceName(), pdi.getRipsEnabledFIDName()), type)
				.build().call();
	}

	public static ICAddress callRteRipsIWBufferRef(AbstractVariableDataInstance<?> vdi, String runnableName, PointerImplementationDataType type) {
		return generateRteRipsImplictReadWriteBufferRefApiCall(vdi, runnableName, type, "IWBufferRef");
	}

	public static ICAddress callRteRipsIRBufferRef(AbstractVariableDataInstance<?> vdi, String runnableName, PointerImplementationDataType type) {
		return generateRteRipsImplictReadWriteBufferRefApiCall(vdi, runnableName, type, "IRBufferRef");
	}

	/**
	 * The name order is container, keyword, instance, runnable, FID, as in
	 * "Rte_Rips_R1_IWBufferRef_SwcA_Run1_De1". The pointer type is the return type, which makes
	 * the call an ICAddress. There are no arguments.
	 */
	private static ICAddress generateRteRipsImplictReadWriteBufferRefApiCall(AbstractVariableDataInstance<?> vdi, String runnableName,
			PointerImplementationDataType type, String ripsApi) {
		return CFunctionPrototype.Builder
				.create(String.format("Rte_Rips_%s_%s_%s_%s_%s", vdi.getRipsContainer().getName(), ripsApi, vdi.getPortInstance().getParent().getSwcBswInstanceName(),
						runnableName, vdi.getRipsEnabledFIDName()), type)
				.build().call();
	}

	public static ICVoid callRteRipsFillFlushRoutine(RipsPluginFillFlushRoutine fillFlushRoutine) {
		// The function name is the routine's symbol as given, with no RIPS prefix. The call has no
		// arguments and no return type.
		return CFunctionPrototype.Builder.create(fillFlushRoutine.getFillFlushRoutineSymbol()).build().call();
	}

	public static ICValue callRteRipsRteStart(RipsContainer ripsContainer) {
		return generateRteRipsApiCall(ripsContainer, "Rte_Start");
	}

	public static ICValue callRteRipsRteStop(RipsContainer ripsContainer) {
		return generateRteRipsApiCall(ripsContainer, "Rte_Stop");
	}

	public static ICValue callRteRipsSchMInit(RipsContainer ripsContainer) {
		return generateRteRipsApiCall(ripsContainer, "SchM_Init");
	}

	public static ICValue callRteRipsSchMDeinit(RipsContainer ripsContainer) {
		return generateRteRipsApiCall(ripsContainer, "SchM_Deinit");
	}

	private static ICValue generateRteRipsApiCall(RipsContainer ripsContainer, String ripsApi) {
		// Prefixes "Rte_Rips_<container>_" to the keyword, for example "Rte_Rips_R1_SchM_Init".
		// The call has no arguments or return type.
		return CFunctionPrototype.Builder.create(String.format("Rte_Rips_%s_%s", ripsContainer.getName(), ripsApi)).build().call();
	}

	/**
	 * If eventMapping is passed, the API call is "Rte_Rips_<ripsInstanceName>_<Enter/Exit>_<sbwInstanceName>_<eventName>_<exclusiveArea>".
	 * If eventMapping is null, the API call is "Rte_Rips_<ripsInstanceName>_<Enter/Exit>_<sbwInstanceName>_<exclusiveArea>".
	 */
	public static ICValue callRteRipsExclusiveAreaEnterExit(ExclusiveArea ea, AbstractEventMapping eventMapping, String ripsApi) {
		// The keyword (for example "Enter") comes first. "Rte_Rips_<container>_" is added later by
		// generateRteRipsApiCall.
		StringBuilder ripsApiNameBuilder = new StringBuilder(ripsApi);
		ripsApiNameBuilder.append("_").append(ea.getSwcBswInstance().getName()).append("_");
		// The event part and its separator are added only when a mapping is given. With event
		// "Ev1" and area "Ea1", the name is "Enter_SwcA_Ev1_Ea1"; without a mapping it is
		// "Enter_SwcA_Ea1".
		if (eventMapping != null) {
			ripsApiNameBuilder.append(eventMapping.getEventName()).append("_");
		}
		ripsApiNameBuilder.append(ea.getName());
		// The RIPS container comes from the exclusive area, not from the event mapping.
		return generateRteRipsApiCall(ea.getRipsContainer(), ripsApiNameBuilder.toString());
	}

}
