// Stand-in for the host's AUTOSAR model database: creates model entities (generic proxies of the interfaces).
package lorlara.tresos.tresosdb.api.model.v2.factory;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.ITresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport.IMcDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.internal.EntityHandler;
import lorlara.tresos.tresosdb.internal.Entities;

/** Each createX(name) creates an entity of IX with that short name, not yet part of any model. */
public class TresosDBFactory implements ITresosDBFactory {

    private static final TresosDBFactory INSTANCE = new TresosDBFactory();

    protected TresosDBFactory() {
    }

    public static TresosDBFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public <T> T create(Class<T> type) {
        return EntityHandler.create(type, null);
    }

    @Override
    public <T> T create(Class<T> type, String shortName) {
        T entity = create(type);
        Entities.setShortName((IEntity) entity, shortName);
        return entity;
    }

    @Override
    public Class<? extends IEntity> getRootEntityType() {
        return IAUTOSAR.class;
    }

    public IARPackage createARPackage(String shortName) {
        return create(IARPackage.class, shortName);
    }

    public IAutosarEngineeringObject createAutosarEngineeringObject() {
        return create(IAutosarEngineeringObject.class);
    }

    public IBswCalledEntity createBswCalledEntity(String shortName) {
        return create(IBswCalledEntity.class, shortName);
    }

    public IBswImplementation createBswImplementation(String shortName) {
        return create(IBswImplementation.class, shortName);
    }

    public IBswInternalBehavior createBswInternalBehavior(String shortName) {
        return create(IBswInternalBehavior.class, shortName);
    }

    public IBswModuleDescription createBswModuleDescription(String shortName) {
        return create(IBswModuleDescription.class, shortName);
    }

    public IBswModuleEntry createBswModuleEntry(String shortName) {
        return create(IBswModuleEntry.class, shortName);
    }

    public ICode createCode(String shortName) {
        return create(ICode.class, shortName);
    }

    public ICompositionSwComponentType createCompositionSwComponentType(String shortName) {
        return create(ICompositionSwComponentType.class, shortName);
    }

    public IMcDataInstance createMcDataInstance(String shortName) {
        return create(IMcDataInstance.class, shortName);
    }

    public ISwComponentPrototype createSwComponentPrototype(String shortName) {
        return create(ISwComponentPrototype.class, shortName);
    }

    public ISwDataDefProps createSwDataDefProps() {
        return create(ISwDataDefProps.class);
    }

    public ISwServiceArg createSwServiceArg(String shortName) {
        return create(ISwServiceArg.class, shortName);
    }

    public ISwBaseType createSwBaseType(String shortName) {
        return create(ISwBaseType.class, shortName);
    }
}
