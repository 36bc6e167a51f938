package hiro.yoshioka.sql;

/**
 * MySQLの定数を定義する。
 */
public interface IMYSQLDBConst {
}
