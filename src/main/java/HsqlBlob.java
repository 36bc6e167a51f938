/*
 * Inserts one row into bin_test over the local HSQL connection, using a prepared statement with
 * two binds. The server singleton is first initialised from a fixed config directory. Its setting
 * bean then supplies the connection properties, and connect, executePrepare and commit run in that
 * order. Any SQLException is printed and the program simply ends.
 */
import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.sql.DataBaseFactory;
import hiro.yoshioka.sql.HSQL;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;

import java.io.File;
import java.sql.SQLException;

public class HsqlBlob {

	static File winConnections = new File("C:/tools/eclipse/wk/WolfSQLParser/config/");

	public static void main(String[] args) {
		SQLServerThread.getSQLServer().init(winConnections);

		ConnectionSettingBean bean = SQLServerThread.getSQLServer().getConnectionSettingBean();
		System.out.println("bean=" + bean);
		ConnectionProperties targetHsqlConnectionProperties = bean.getLocalHsqlServerConnection();
		HSQL hsql = DataBaseFactory.createHSQL();
		try {
			hsql.connect(targetHsqlConnectionProperties);
			// Binds match the ? markers by position: index 0 fills id as NUMERIC, and index 1
			// fills b as BINARY.
			BindInfo[] binds = new BindInfo[2];

			binds[0] = new BindInfo("id");
			binds[0].setValue("2");
			binds[0].setTypeString("NUMERIC");

			binds[1] = new BindInfo("b");
			binds[1].setTypeString("BINARY");
			binds[1].setValue("C:/tmp/sample_Suicaのペンギン.jpg");

			hsql.executePrepare("insert into bin_test(id,b) values(?,?)", binds);
			hsql.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}
