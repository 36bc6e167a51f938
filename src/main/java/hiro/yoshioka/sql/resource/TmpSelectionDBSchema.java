/*
 * A schema with no root that marks itself as a temporary selection.
 */
package hiro.yoshioka.sql.resource;

/**
 * 一時選択用のスキーマ
 */
public class TmpSelectionDBSchema extends DBSchema
{
    private static final long serialVersionUID = 1764566114912247567L;

    public TmpSelectionDBSchema()
    {
        super(null);
        fTmpSelection = true;
    }
}
