/*
 * Defines a C preprocessor constant for one activation reason of an executable. Its name joins a
 * prefix, the executable's entry point and the reason's symbol. Its value is a single bit at the
 * reason's bit position. Equality adds the identity of the owning executable to the superclass
 * comparison.
 */
package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntityActivationReason;

import javax.xml.bind.annotation.XmlElement;

public class ExecutableEntityActivationReason extends CDefine {
  private final AbstractExecutableInstance                  m_executable;
  private final IExecutableEntityActivationReason           m_activationReason;

  public ExecutableEntityActivationReason(AbstractExecutableInstance executable, IExecutableEntityActivationReason activationReason, String prefix) {
    super(getSymbol(executable, activationReason, prefix), 
          CPrimitiveValue.unsignedValue((1 << activationReason.getBitPosition())));
    Assert.assertNotNull("prefix", prefix);
    m_executable = executable;
    m_activationReason = activationReason;
  }

  private static String getSymbol(AbstractExecutableInstance parent, 
                                  IExecutableEntityActivationReason activationReason, 
                                  String prefix) {
    // The short name is used only when the symbol is null. With prefix "Rte_", entry point "Run"
    // and symbol "Timer", the result is "Rte_ActivatingEvent_Run_Timer".
    String symbol = activationReason.getSymbol() != null ? activationReason.getSymbol() 
                                                         : activationReason.getShortName();
    return String.format("%sActivatingEvent_%s_%s", prefix, parent.getEntryPoint(), symbol);
  }

  @XmlElement(name="shortname")
  public String getActivationReason(){
    return m_activationReason.getShortName();
  }
  
  public CDefineMacro newMacro() {
    return new CDefineMacro(this);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mixes the executable into the superclass hash, so that equal objects from equals below also
    // hash equally.
    result += 31 * m_executable.hashCode();  
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (super.equals(obj)) {
      // Compares executables by reference, so two instances for equal but distinct executable
      // objects are unequal.
      return (obj instanceof ExecutableEntityActivationReason) && 
             ((m_executable == ((ExecutableEntityActivationReason) obj).m_executable));
    }
    return false;
  }
}
