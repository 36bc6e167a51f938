/*
 * Sets up a test fixture that starts the SQL server singleton with a config directory chosen by
 * operating system, then reads a YAML script to find the connection to use by its display string.
 * It queues a CONNECT request for that connection and pauses so the connection can be made before
 * any test runs. The only test method is empty, so the fixture's setup is what runs.
 */
package request;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.yaml.bean.Entry;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.Util;
import hiro.yoshioka.yaml.dom.YamlParser;

import java.io.File;

import junit.framework.TestCase;

public class YamlRequestTest extends TestCase {

		static File macConnections = new File("/Users/devuser/tools/eclipse36/wk/WolfSQLParser/config");
		static File winConnections = new File("C:/tools/eclipse/wk/WolfSQLParser/config");
		ConnectionProperties properties = null;

		ConnectionSettingBean bean;
		Entry yaml;
		@Override
		protected void setUp() throws Exception {
			super.setUp();

			// The two config directories are fixed absolute paths, one for Windows and one for
			// everything else.
			if (Util.isWindowsOs()) {
				SQLServerThread.getSQLServer().init(winConnections);
			} else {
				SQLServerThread.getSQLServer().init(macConnections);
			}
			bean = SQLServerThread.getSQLServer().getConnectionSettingBean();

			for(ConnectionProperties p : bean.getConnectionList()){
				System.out.println("disp=" + p.getDisplayString());
			}

			yaml = (Entry) YamlParser.parseByType(FileUtil.getText(new File("test_yaml/script_validate2.yml"), "UTF-8"), "UTF-8", Entry.class);
			System.out.println(yaml);
			System.out.println( "udisp=" + yaml.setup.getUse_con_disp());

			// The display string read from the YAML setup section is the key for looking up
			// connection properties among those loaded by init.
			properties = bean.getConnectionPropertiesByDisplay(yaml.setup.getUse_con_disp());
			// 接続を行う応答を受け取るまで待つ
			System.out.println("connect!!!!");

			//まず、接続させる
			SQLServerThread.putRequest(new Request(SQLOperationType.CONNECT, properties));
			// setUp does not read a reply; it returns after a fixed 2000 ms pause, and if the
			// connection takes longer the tests start anyway.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}


	public void testHoge() {

	}

}
