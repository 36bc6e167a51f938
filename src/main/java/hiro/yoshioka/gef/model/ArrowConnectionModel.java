package hiro.yoshioka.gef.model;

/**
 * 内部結合(INNER JOIN)のコネクション
 */
public class ArrowConnectionModel extends AbstractConnectionModel {
}
