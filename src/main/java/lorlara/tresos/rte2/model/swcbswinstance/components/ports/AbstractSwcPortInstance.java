/*
 * Builds the model instance of a software component port from its port prototype. The constructor
 * stores the prototype and its interface and creates child instances for that interface kind: data
 * elements, a mode group, operations, parameters, NV data or triggers. It then applies the port
 * API options of the owning atomic component. Operation instances come from a subclass factory and
 * are cached by short name. The options set the indirect-API, take-address and
 * transformer-error-handling flags and the port-defined argument values, and a value that cannot
 * be converted aborts construction with an OperationStatusException.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPRPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IModeSwitchInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.INvDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IParameterInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITriggerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.DataTransformationErrorHandlingEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.IPortAPIOption;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.IPortDefinedArgumentValue;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * base class for model element which represents an implementation of a SwcPortPrototype
 */
public abstract class AbstractSwcPortInstance extends AbstractPortInstance {

    /**
     * Supplies the port's name and is the key for looking up its API option.
     */
    private final IPortPrototype m_port;

    /**
     * Written to XML through IdentifiableAdapter rather than as a nested object.
     */
    @XmlJavaTypeAdapter(IdentifiableAdapter.class)
    @XmlElement(name = "portInterface")
    private final IPortInterface m_interface;

    /**
     * Stays false unless a port API option sets it.
     */
    @XmlElement(name = "indirectAPI")
    private boolean m_indirectAPI;
    @XmlElement(name = "enableTakeAddress")
    private boolean m_enableTakeAddress;

    public AbstractSwcPortInstance(AbstractSoftwareComponentInstance<?> swci, IPortPrototype port)
            throws OperationStatusException {
        super(swci);

        m_port = port;

        m_interface = port.getInterface();

        // Only the first matching interface kind is handled, and an interface of none of these
        // kinds gets no child instances. Sender-receiver and NV data interfaces both yield
        // variable data instances.
        if (m_interface instanceof ISenderReceiverInterface) {
            for (IVariableDataPrototype variable : ((ISenderReceiverInterface) m_interface).getDataElements()
                    .values()) {
                addOrGetVariableDataInstance(variable);
            }

        } else if (m_interface instanceof IModeSwitchInterface) {
            IModeDeclarationGroupPrototype modeGroup = ((IModeSwitchInterface) m_interface).getModeGroup();
            // A mode switch interface without a mode group gets no mode instance.
            if (modeGroup != null) {
                addOrGetModeDeclarationGroupInstance(modeGroup);
            }

        } else if (m_interface instanceof IClientServerInterface) {
            for (IClientServerOperation operation : ((IClientServerInterface) m_interface).getOperations().values()) {
                addOrGetOperationInstance(operation);
            }

        } else if (m_interface instanceof IParameterInterface) {
            for (IParameterDataPrototype parameter : ((IParameterInterface) m_interface).getParameters().values()) {
                addOrGetParameterDataInstance((parameter));
            }
        } else if (m_interface instanceof INvDataInterface) {
            for (IVariableDataPrototype variable : (((INvDataInterface) m_interface).getNvDatas()).values()) {
                addOrGetVariableDataInstance(variable);
            }
        } else if (m_interface  instanceof ITriggerInterface){
            for (ITrigger trigger : ((ITriggerInterface) m_interface).getTriggers().values()){
                addOrGetTriggerInstance(trigger);
            }
        }
        // Runs after the children exist; a port argument value that cannot be converted makes the
        // constructor throw.
        addPortAPIOptions(swci);
    }


    /**
     * Subclass factory, called only when no instance is cached under the operation's short name.
     */
    protected abstract AbstractOperationInstance<?, ?> createOperationInstance(IClientServerOperation operation)
            throws OperationStatusException;

    private AbstractOperationInstance<?, ?> addOrGetOperationInstance(IClientServerOperation operation)
            throws OperationStatusException {

        Assert.assertNotNull("operation", operation);
        String name = operation.getShortName();
        // Keyed by short name, so a second operation with the same short name gets the first one's
        // instance.
        AbstractOperationInstance<?, ?> rOperationInstance = m_operationInstances.get(name);
        if (rOperationInstance == null) {
            rOperationInstance = createOperationInstance(operation);
            m_operationInstances.put(name, rOperationInstance);
        }
        return rOperationInstance;
    }


    @Override
    public String getName() {
        return m_port.getShortName();
    }

    /**
     * Insertion order matters because argument value names are derived from the current size.
     */
    private Set<PortArgumentValue> m_portArgumentValues = new LinkedHashSet<>();

    @Override
    public AbstractSoftwareComponentInstance<?> getParent() {
        // The cast holds because the constructor only accepts an AbstractSoftwareComponentInstance
        // as parent.
        return (AbstractSoftwareComponentInstance<?>) super.getParent();
    }

    public boolean isIndirectAPI(){
        return m_indirectAPI;
    }

    public boolean isEnableTakeAddress(){
        return m_enableTakeAddress;
    }

    @Override
    public Set<PortArgumentValue> getPortArgumentValues() {
        return Collections.unmodifiableSet(m_portArgumentValues);
    }

    public IPortPrototype getPort() {
        return m_port;
    }

    @XmlElement(name = "transformerErrorHandling")
    private boolean m_transformerErrorHandling;

    @Override
    public boolean isGetTransformerErrors() {
        return m_transformerErrorHandling;
    }

    public boolean isPRPort() {
        // A port counts as PR when its prototype is an IPRPortPrototype.
        return m_port instanceof IPRPortPrototype;
    }

    public IPortInterface getInterface() {
        return m_interface;
    }


    private void addPortAPIOptions(AbstractSoftwareComponentInstance<?> parent) throws OperationStatusException {


        // Only atomic components supply port API options; for other parents all flags stay false
        // and no argument values are added.
        if (parent instanceof AtomicSoftwareComponentInstance) {
            AtomicSoftwareComponentInstance swci = (AtomicSoftwareComponentInstance) parent;
            IPortAPIOption portApiOption = swci.getPortApiOption(m_port);
            if (portApiOption != null) {
                // One status collects the messages from every value conversion and the final
                // error.
                APIOperationStatus status = APIOperationStatus.getOkStatus();

                m_enableTakeAddress = portApiOption.getEnableTakeAddress();
                m_indirectAPI = portApiOption.getIndirectAPI();
                // A null error handling setting leaves the flag at its default of false.
                if (portApiOption.getErrorHandling() != null) {
                    m_transformerErrorHandling = portApiOption.getErrorHandling() ==
                            DataTransformationErrorHandlingEnum.TRANSFORMERERRORHANDLING;
                }

                for (IPortDefinedArgumentValue portArgValue : portApiOption.getPortArgValues()) {
                    IImplementationDataType valueType = portArgValue.getValueType();
                    // The model type may be null, which is treated as a failure below.
                    AbstractImplementationDataType imImplType = ImplementationDataTypes.getInstance().get(valueType);

                    // The value type is handed to the component's data type processing before its
                    // value is converted.
                    swci.processDataType(valueType, valueType);
                    CValue cValue;
                    // cValue is assigned inside the condition, and the assignment runs only when
                    // imImplType is non-null because of short-circuit evaluation. Either a missing
                    // type or a failed conversion aborts with a status naming the internal
                    // behavior path, the value's class, and the type's name and category.
                    if (imImplType == null ||
                            (cValue = imImplType.transformValueSpec(portArgValue.getValue(), status)) ==
                                    null) {
                        status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_PORT_ARGUMENT_VALUE
                                (DataModelAccess.getASPath(swci.getInternalBehavior()),
                                        portArgValue.getValue().getClass().getName(), valueType.getShortName(),
                                        valueType.getCategory()));
                        throw new OperationStatusException(status);
                    }
                    // need to create name
                    String name = "pdav" + m_portArgumentValues.size();
                    PortArgumentValue imPortArgValue = new PortArgumentValue(name, cValue, imImplType);
                    m_portArgumentValues.add(imPortArgValue);
                }
            }
        }
    }
}
