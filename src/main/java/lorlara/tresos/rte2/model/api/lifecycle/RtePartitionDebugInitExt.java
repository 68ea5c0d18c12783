/*
 * Generates a per-partition debug restart function named Rte_DebugInitExt followed by the
 * partition name. Its uint8 flags argument selects which start-up steps run. The class reuses the
 * inherited restart generation but overrides single steps, so that each step writes its code
 * inside an if block that tests one flag bit, not directly into the function body.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RtePartitionDebugInitExt extends AbstractInitializePartitionAPI {
	
    /**
     * The flag values are distinct powers of two, so callers can combine them. For example, flags
     * = 5 sets bits 1 and 4, which enables extended task start and the initial mode switch while
     * leaving schedule table start off.
     */
    public static final CDefine START_EXTENDED_TASKS = new CDefine("DEBUGINIT_START_EXTENDED_TASKS", 1L);
    
    public static final CDefine START_SCHEDULE_TABLES = new CDefine("DEBUGINIT_START_SCHEDULE_TABLES", 2L);
    
    public static final CDefine INIT_MODE_SWITCH = new CDefine("DEBUGINIT_INIT_MODE_SWITCH", 4L);
    
    /**
     * This must equal the argument name given in the constructor's prototype, because insertIfFlag
     * looks the argument up by this name.
     */
    private static final String FLAGS = "flags";

    public RtePartitionDebugInitExt(final Partition partition) {
        super(partition,
        		CFunctionPrototype.Builder.create("Rte_DebugInitExt" + partition.getName(), VoidImplementationDataType.VOID)
        			.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint8(),
        					FLAGS, ArgumentDirectionType.IN)).build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        // Passing false selects the same restart variant that RteStartPartition uses.
        generateRteReStart(getFunctionBlock(), false);
    }
    
    @Override
    protected boolean generateStartRteAutostartTasks(CBlock output) {
    	return super.generateStartRteAutostartTasks(insertIfFlag(output, START_EXTENDED_TASKS));
    }
    
    @Override
    protected boolean generateStartScheduleTables(CBlock output) {
    	return super.generateStartScheduleTables(insertIfFlag(output, START_SCHEDULE_TABLES));
    }
    
    @Override
    protected boolean generateStartAlarms(CBlock output) {
    	return super.generateStartAlarms(insertIfFlag(output, START_SCHEDULE_TABLES));
    }
    
    @Override
    public boolean generateInitialModeSwitch(CBlock output) {
    	return super.generateInitialModeSwitch(insertIfFlag(output, INIT_MODE_SWITCH));
    }
    
    @Override
    protected void generateInitialInterPartitionModeSwitchEvent(CBlock output) {
    	super.generateInitialInterPartitionModeSwitchEvent(insertIfFlag(output, INIT_MODE_SWITCH));
    }
    
    /**
     * Appends "if ((flags & flag) != 0)" to output and returns that if block, so the caller's
     * super method writes its statements inside it. Each call opens a separate if block, so two
     * steps gated by the same bit get two separate tests.
     */
    private IfBlock insertIfFlag(CBlock output, CDefine flag) {
    	Argument flagsArg = getFunctionBlock().getArguments().get(FLAGS);
    	CPrimitiveVariable flags = (CPrimitiveVariable) flagsArg.getCVariable();
    	return output.ifBlock(flags.bitAnd(flag).isNotEqualTo(CPrimitiveValue.signedValue(0L)));
    }

    @Override
    public Class<? extends RteCHeader> getDeclaredHeaderFile() {
        return RteMainPartitionHeader.class;
    }

}
