/*
 * Hands out WolfNotesParserUtil objects built from either a statement string or a file.
 */
package hiro.yoshioka.ast.sql.notes.util;

import hiro.yoshioka.ast.sql.util.ParserFactory;
import hiro.yoshioka.ast.sql.util.ParserUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class WolfNotesParserFactory extends ParserFactory
{
  public WolfNotesParserFactory()
  {
    super();
  }

  public ParserUtil createParserUtil(String statement)
  {
    return new WolfNotesParserUtil(statement);
  }

  public ParserUtil createParserUtil(File file)
  {
    try {
      return new WolfNotesParserUtil(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

}
