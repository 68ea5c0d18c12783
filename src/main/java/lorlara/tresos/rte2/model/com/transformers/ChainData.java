/*
 * Immutable holder for a chain's name, signal name, signal path and Com container. Field access is
 * NONE, so only the three annotated strings are written out and the container is not.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.ecuc.ComContainer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public final class ChainData {

   @XmlElement(name = "chainName")
   private final String m_chainName;

   @XmlElement(name = "signalName")
   private final String m_signalName;

   @XmlElement(name = "signalPath")
   private final String m_signalPath;

   private final ComContainer m_comContainer;

   public ChainData(String chainName, String signalName, String signalPath, ComContainer comContainer) {
      m_chainName = chainName;
      m_signalName = signalName;
      m_signalPath = signalPath;
      m_comContainer = comContainer;
   }

   /**
    * @return the comContainer
    */
   public ComContainer getComContainer() {
      return m_comContainer;
   }

   /**
    * @return the chainName
    */
   public String getChainName() {
      return m_chainName;
   }

   /**
    * @return the signalName
    */
   public String getSignalName() {
      return m_signalName;
   }

   /**
    * @return the signalPath
    */
   public String getSignalPath() {
      return m_signalPath;
   }

   @Override
   public String toString() {
      // For example "Chain1|Sig1"; the signal path and container are not included.
      return m_chainName + "|" + m_signalName;
   }

}
