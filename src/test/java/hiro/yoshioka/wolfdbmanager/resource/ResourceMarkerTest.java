/*
 * Runs ResourceMarker's file creation against proxy folders and files that keep created names in
 * fCreated instead of a workspace. The folder answers only getFile, handing out a file proxy for
 * that name; the files answer exists, create and getName from the shared set. Any other call
 * throws UnsupportedOperationException, so a test fails if the code under test needs more of the
 * API.
 */
package hiro.yoshioka.wolfdbmanager.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.junit.Test;

/**
 * 使い捨てファイルの名前の決まり(s__ で始まる、拡張子はフォルダ名、同名を避ける)。
 */
public class ResourceMarkerTest {

	/** ワークスペースの代わり: 作ったファイル名を覚えるだけのフォルダ */
	final Set<String> fCreated = new HashSet<String>();

	final IFolder fFolder = (IFolder) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IFolder.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("getFile")) {
						return file((String) args[0]);
					}
					throw new UnsupportedOperationException(method.getName());
				}
			});

	/**
	 * A new proxy is made per call, but all of them share fCreated, so exists sees a create made
	 * through any earlier proxy of the same name.
	 */
	IFile file(final String name) {
		return (IFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFile.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("exists")) {
							return fCreated.contains(name);
						} else if (method.getName().equals("create")) {
							// add returns false for a name already created, so creating one name
							// twice fails the test.
							assertTrue(fCreated.add(name));
							return null;
						} else if (method.getName().equals("getName")) {
							return name;
						}
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	public void scratchFilesAreNewAndMarkedAsScratch() {
		IFile first = ResourceMarker.createRandomFile(fFolder, ResourceMarker.sqlFolder);
		IFile second = ResourceMarker.createRandomFile(fFolder, ResourceMarker.sqlFolder);

		assertTrue(first.getName(), first.getName().matches("s__\\d{8}_\\d{6}\\.sql"));
		// The optional _1 lets the second name differ from the first when both would otherwise be
		// the same; assertNotEquals checks that they differ.
		assertTrue(second.getName(), second.getName().matches("s__\\d{8}_\\d{6}(_1)?\\.sql"));
		assertNotEquals(first.getName(), second.getName());
		assertEquals(2, fCreated.size());
	}

	@Test
	public void prefixedFilesStartWithThePrefix() {
		IFile file = ResourceMarker.createRandomFile(fFolder, ResourceMarker.csvFolder, "EMP");

		assertTrue(file.getName(), file.getName().matches("EMP_\\d{8}_\\d{6}\\.csv"));
		assertTrue(fCreated.contains(file.getName()));
	}

	@Test
	public void existingFileIsReturnedNotRecreated() {
		// The second call must find the file existing and return it without calling create, which
		// keeps fCreated at one name.
		ResourceMarker.createFile(fFolder, "ERDiagram.xls");
		IFile again = ResourceMarker.createFile(fFolder, "ERDiagram.xls");

		assertEquals("ERDiagram.xls", again.getName());
		assertEquals(1, fCreated.size());
	}
}
