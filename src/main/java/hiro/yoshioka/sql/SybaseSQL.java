/*
 * Sybase connections reuse all of GeneralSQL's behaviour; the subclass only forwards the driver.
 */
package hiro.yoshioka.sql;

import java.sql.Driver;

/**
 * Sybase(jConnect等のJDBCドライバ)用のSQL実装。汎用のJDBCの処理で足りる。
 */
public class SybaseSQL extends GeneralSQL {

	protected SybaseSQL(Driver driver) {
		super(driver);
	}
}
