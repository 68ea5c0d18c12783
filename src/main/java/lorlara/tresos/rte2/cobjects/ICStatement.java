/*
 * Contract for a generated C statement: its text, a prefix (empty by default) and a suffix (";" by
 * default).
 */
package lorlara.tresos.rte2.cobjects;

public interface ICStatement {
  @Override
  public String toString();

  default public String getStatementPrefix() {
    return "";
  }

  default public String getStatementSuffix() {
    return ";";
  }
}
