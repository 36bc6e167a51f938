/*
 * Condition node that also keeps the tokens passed to addToken, in arrival order, so a visitor can
 * read them back.
 */
package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.IToken;

import java.util.ArrayList;
import java.util.List;

public class ASTCondition extends SimpleNode{
    List fTokenList =new ArrayList();
    
    
    public ASTCondition(int id) {
        super(id);
    }
    public ASTCondition(WolfSQLParser p, int id) {
        super(p, id);
    }
    public void addToken(IToken t) {
        fTokenList.add(t);
    }
    public IToken[] getTokens() {
        // The target array is Token[], so every stored IToken must be a Token, or the copy throws
        // ArrayStoreException; an empty list gives an empty array.
        return (IToken[])fTokenList.toArray(new Token[fTokenList.size()]);
    }
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        return visitor.visit(this,data);
    }

}
