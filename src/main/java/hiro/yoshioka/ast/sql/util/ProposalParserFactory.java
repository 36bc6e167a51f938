/*
 * Makes the same kind of choice for proposal-capable parsers. MONGO and DOMINO get dedicated
 * factories, and any other database type gets the default one. Each factory builds an
 * IProposalableParserUtil from SQL text or a file, together with a DBRoot of resources.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.resource.DBRoot;

import java.io.File;

public abstract class ProposalParserFactory {

    public static ProposalParserFactory createFactory(String dialectOfOwner) {
        DatabaseType dbtype = DatabaseType.parse(dialectOfOwner);
        switch (dbtype) {
        case MONGO:
            return new WolfMongoProposalParserFactory();
        case DOMINO:
            return new WolfNotesProposalParserFactory();
        default:
            return new WolfProposalParserFactory();
        }
    }

    public abstract IProposalableParserUtil createParserUtil(final String sql, DBRoot root);

    public abstract IProposalableParserUtil createParserUtil(final File file, DBRoot root);

}
