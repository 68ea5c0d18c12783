package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IApplicationError;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Class representing an application error
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ApplicationError {

  /**
   * application error
   */
  private final IApplicationError m_applError;

  /**
   * Creates a new application error
   * @param applError model application error
   */
  public ApplicationError(IApplicationError applError) {
    // The model error is held, not copied, so both XML elements read its current name and code
    // each time they are marshalled.
    m_applError = applError;
  }
  
  /**
   * Gets the name of the application error
   * @return error name
   */
  @XmlElement(name = "errorName")
  public String getName() {
    return m_applError.getShortName();
  }

  /**
   * Gets the error code
   * @return error code
   */
  @XmlElement(name = "errorCode")
  public long getErrorCode() {
    return m_applError.getErrorCode();
  }
}
