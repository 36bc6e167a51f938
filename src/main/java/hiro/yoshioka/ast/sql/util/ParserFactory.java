/*
 * Picks a parser factory from a dialect string mapped through DatabaseType.parse: MONGO gets the
 * Mongo factory and every other type gets the default one. Subclasses build a ParserUtil from SQL
 * text or from a file.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.mongo.util.WolfMongoParserFactory;
import hiro.yoshioka.ast.sql.oracle.util.WolfParserFactory;
import hiro.yoshioka.sdh.DatabaseType;

import java.io.File;

/**
 * DBの種類ごとにパーサを作成するFactory
 */
public abstract class ParserFactory {

    /**
     * ドライバ名に応じたパーサFactoryを作成する.
     * 
     * @param dialectOfOwner
     */
    public static ParserFactory createFactory(String dialectOfOwner) {
        DatabaseType dbtype = DatabaseType.parse(dialectOfOwner);
        // Any type other than MONGO, including DOMINO, falls to the default branch.
        switch (dbtype) {
        case MONGO:
            return new WolfMongoParserFactory();
        default:
            return new WolfParserFactory();
        }
    }

    /**
     * SQL文字列からパーサを作り出す
     */
    public abstract ParserUtil createParserUtil(final String sql);

    /**
     * ファイルからの読み込み
     * 
     * @param dir
     */
    public abstract ParserUtil createParserUtil(final File dir);

}
