// Stand-in for the host's AUTOSAR model database: ProgramminglanguageEnum (the programming language of an implementation).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation;

public enum ProgramminglanguageEnum {

    C,
    CPP,
    JAVA;
}
