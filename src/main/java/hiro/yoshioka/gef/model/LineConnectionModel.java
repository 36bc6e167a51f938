package hiro.yoshioka.gef.model;

/**
 * 外部結合(LEFT JOIN)のコネクション
 */
public class LineConnectionModel extends AbstractConnectionModel {
}
