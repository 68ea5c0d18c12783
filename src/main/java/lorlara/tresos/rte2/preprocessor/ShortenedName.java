package lorlara.tresos.rte2.preprocessor;

/**
 * This builds together the shortened name of a port and (if available), the original full port name.
 *
 */
public class ShortenedName {
   private final String shortenedName;
   private final String originalName;
   
   /**
    * @param shortenedName shortened RTE port name
    * @param originalName original name
    */
   public ShortenedName(String shortenedName, String originalName) {
      // Either value may be null, since the constructor does not check them.
      this.shortenedName = shortenedName;
      this.originalName = originalName;
   }
   
   public String getShortenedName() {
      return shortenedName;
   }
   public String getOriginalName() {
      return originalName;
   }
   
   
}
