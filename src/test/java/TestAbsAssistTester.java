/*
 * Base class for completion tests. read loads a named class path text as UTF-8 into
 * fSQL_Statement, parses it against the mock database root, and leaves the parser utility in fUtil
 * for the subclass to query. checkkey then asserts that each expected word is among the proposals.
 */
import hiro.yoshioka.ast.sql.util.IProposalableParserUtil;
import hiro.yoshioka.ast.sql.util.WolfProposalParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Logger;

import junit.framework.TestCase;

/**
 * 補完テストの共通部分。テストデータ(クラスパス上のテキスト)を読み、MockGeneratorのDBRootで解析する。
 */
public abstract class TestAbsAssistTester extends TestCase {

	static {
		// initializes java.util.logging, so that Logger.global has the root logger as its parent
		Logger.getGlobal();
	}

	protected IProposalableParserUtil fUtil;

	protected String fSQL_Statement;

	/**
	 * テストデータを読んで解析する
	 */
	protected void read(String name) {
		InputStream in = getClass().getResourceAsStream("/" + name);
		assertNotNull(name, in);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			fSQL_Statement = out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		fUtil = new WolfProposalParserFactory().createParserUtil(fSQL_Statement,
				MockGenerator.generateDBRoot());
		fUtil.parse();
	}

	/**
	 * 期待するキーワードがすべて提案されているか
	 */
	protected void checkkey(String[] expected, String[] keys) {
		for (String key : expected) {
			// Only presence is checked, not order, and extra proposals are allowed; the failure
			// message lists all proposals next to the missing key.
			assertTrue(key + " in " + Arrays.toString(keys), Arrays.asList(keys).contains(key));
		}
	}
}
