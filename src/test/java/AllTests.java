/*
 * Builds a JUnit 3 suite that holds only AssistSelectCTester, creating an SWT Display before the
 * suite is assembled.
 */
import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.swt.widgets.Display;

public class AllTests {

	public static Test suite() {
		new Display();
		TestSuite suite = new TestSuite("Test for default package");
		//$JUnit-BEGIN$
		suite.addTestSuite(AssistSelectCTester.class);
		//$JUnit-END$
		return suite;
	}

}
