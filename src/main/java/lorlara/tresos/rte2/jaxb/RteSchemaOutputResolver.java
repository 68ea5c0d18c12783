/*
 * Sends JAXB schema output to the single file given at construction, ignoring the namespace and
 * the suggested file name.
 */
package lorlara.tresos.rte2.jaxb;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * helper class needed for creating schema from jaxb context
 *
 */
public class RteSchemaOutputResolver extends SchemaOutputResolver {

  private File schemaFile;

  public RteSchemaOutputResolver(File schemaFile) {
    this.schemaFile = schemaFile;
  }

  @Override
  public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
    // Every call yields a result on the same file, whatever namespace is asked for; createNewFile
    // only creates the file when it is absent.
    schemaFile.createNewFile();
    return new StreamResult(schemaFile);
  }

}
