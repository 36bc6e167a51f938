/*
 * Creates and looks up the workspace project, its fixed top-level folders and the files inside
 * them, plus the local theme folder that holds the status bar images. getFolder falls back to
 * getMyProject when no parent is given and creates missing top-level folders, so later code can
 * rely on them. Scratch files are created empty and named from a time stamp, with a counter added
 * until the name is free. Workspace failures are logged and the handle is still returned, so a
 * caller may get a handle whose resource does not exist.
 */
package hiro.yoshioka.wolfdbmanager.resource;

import hiro.yoshioka.wolfdbmanager.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * ワークスペースのプロジェクトとフォルダ(sql/lst/yaml/csv/rst/xls/gen/script)、作業ディレクトリのテーマ(thema)を作る。<br>
 * フォルダ名はそのままファイルの拡張子としても使う。
 */
public class ResourceMarker {

	protected static Log fLogger = LogFactory.getLog(ResourceMarker.class);

	/** ワークスペースのプロジェクト名 */
	public static final String PROJECT_NAME = "WolfDBManager";

	public static final String sqlFolder = "sql";
	public static final String lstFolder = "lst";
	public static final String yamlFolder = "yaml";
	public static final String csvFolder = "csv";
	public static final String rstFolder = "rst";
	public static final String xlsFolder = "xls";
	public static final String genFolder = "gen";
	public static final String scriptFolder = "script";

	static final String[] FOLDERS = { sqlFolder, lstFolder, yamlFolder, csvFolder, rstFolder, xlsFolder, genFolder,
			scriptFolder };

	/** テーマのフォルダ(作業ディレクトリからの相対) */
	public static final File THEMA_DIR = new File("thema");

	/** 同梱のステータスバー画像(thema/images へ複製する)。imageFiles[5] が既定 */
	public static final String[] imageFiles = { "blue.gif", "gray.gif", "green.gif", "orange.gif", "pink.gif",
			"wolf.gif" };

	private ResourceMarker() {
	}

	public static File getThemaImageFolder() {
		return new File(THEMA_DIR, "images");
	}

	/**
	 * thema/images を作り、無い画像をプラグインの icons/thema から複製する
	 */
	public static void createThema() {
		// mkdirs returns quietly when the folder already exists; if creating it fails, that shows
		// up as logged copy errors below.
		File dir = getThemaImageFolder();
		dir.mkdirs();
		for (String name : imageFiles) {
			File to = new File(dir, name);
			// Existing files are kept, so images the user replaced are not overwritten.
			if (to.exists()) {
				continue;
			}
			try (InputStream in = ResourceMarker.class.getResourceAsStream("/icons/thema/" + name)) {
				// A name missing from the class path is skipped without any log entry.
				if (in != null) {
					Files.copy(in, to.toPath());
				}
			} catch (Exception e) {
				// Each file's failure is logged on its own, so the remaining images are still
				// copied.
				fLogger.warn(to, e);
			}
		}
	}

	/**
	 * @return ワークスペースのプロジェクト。無ければ作って開く
	 */
	public static IProject getMyProject() {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT_NAME);
		try {
			if (!project.exists()) {
				// A newly created project is closed, so opening it is a separate step, which also
				// covers a project that was closed earlier.
				project.create(null);
			}
			if (!project.isOpen()) {
				project.open(null);
			}
		} catch (CoreException e) {
			// The handle is returned even after a failure, so callers cannot assume the project
			// exists.
			fLogger.error(PROJECT_NAME, e);
		}
		return project;
	}

	/**
	 * プロジェクトとすべてのフォルダを作る
	 */
	public static void createResource() {
		for (String name : FOLDERS) {
			getFolder(null, name, true);
		}
	}

	/**
	 * @param parent
	 *            親フォルダ。null はプロジェクト直下(直下のフォルダは無ければ作る)
	 */
	public static IFolder getFolder(IFolder parent, String name) {
		return getFolder(parent, name, false);
	}

	/**
	 * @param create
	 *            true: 無ければ作る
	 */
	public static IFolder getFolder(IFolder parent, String name, boolean create) {
		IContainer container = parent == null ? getMyProject() : parent;
		IFolder folder = container.getFolder(new Path(name));
		// A missing folder is created when create is true or when it sits directly under the
		// project; a nested folder with create false comes back as a plain handle.
		if (!folder.exists() && (create || parent == null)) {
			try {
				// force=true goes ahead even if the workspace is out of sync with the file system;
				// local=true marks the folder as existing locally.
				folder.create(true, true, null);
			} catch (CoreException e) {
				fLogger.error(name, e);
			}
		}
		return folder;
	}

	/**
	 * 空のファイルを作る。既にあればそのファイルを返す
	 */
	public static IFile createFile(IFolder folder, String name) {
		return createFile(folder, name, true);
	}

	/**
	 * @param force
	 *            true: ワークスペースと同期していないファイルも上書きして作る
	 */
	public static IFile createFile(IFolder folder, String name, boolean force) {
		IFile file = folder.getFile(name);
		if (!file.exists()) {
			try {
				// The file starts with zero bytes, which is the state deleteZeroFiles removes
				// later if nothing has been written.
				file.create(new ByteArrayInputStream(new byte[0]), force, null);
			} catch (CoreException e) {
				fLogger.error(name, e);
			}
		}
		return file;
	}

	/**
	 * 使い捨て(s__ で始まる)ファイルを作る。名前は s__yyyyMMdd_HHmmss.ext で、同名があれば _1,_2.. を付ける
	 */
	public static IFile createRandomFile(IFolder folder, String ext) {
		return createNewFile(folder, Application.SCRACH, ext);
	}

	/**
	 * @param pre
	 *            名前の頭(pre_yyyyMMdd_HHmmss.ext)
	 */
	public static IFile createRandomFile(IFolder folder, String ext, String pre) {
		return createNewFile(folder, pre + "_", ext);
	}

	private static IFile createNewFile(IFolder folder, String head, String ext) {
		// Formats one Date as four-digit year, two-digit month and day, an underscore, then
		// two-digit hour, minute and second; %< reuses the same argument each time.
		String base = head + String.format("%tY%<tm%<td_%<tH%<tM%<tS", new Date());
		String name = base + "." + ext;
		// If head+stamp.ext exists, it tries head+stamp_1.ext, then _2 and so on, so two files
		// made in the same second still get distinct names.
		for (int i = 1; folder.getFile(name).exists(); i++) {
			name = base + "_" + i + "." + ext;
		}
		return createFile(folder, name, true);
	}

	/**
	 * @return ローカルファイルシステム上のファイル
	 */
	public static File cnvFile(IResource resource) {
		// Requires a resource with a location on the local file system, because getLocation
		// returns null otherwise.
		return resource.getLocation().toFile();
	}

	/**
	 * @return スクリプト(インターセプター)のフォルダ
	 */
	public static File getScriptFolder() {
		// Goes through getFolder with a null parent, so the script folder is created if it is
		// missing.
		return cnvFile(getFolder(null, scriptFolder));
	}

	/**
	 * プロジェクト内の中身が空のファイルを削除する
	 */
	public static void deleteZeroFiles() {
		try {
			// accept visits the project and every descendant; returning true from visit keeps it
			// descending into folders.
			getMyProject().accept(new IResourceVisitor() {
				public boolean visit(IResource resource) throws CoreException {
					// Resources without a local location are skipped. File.length() is 0 both for
					// an empty file and for a file missing on disk.
					if (resource.getType() == IResource.FILE && resource.getLocation() != null
							&& resource.getLocation().toFile().length() == 0) {
						resource.delete(true, null);
					}
					return true;
				}
			});
		} catch (CoreException e) {
			// An exception from the visitor stops the walk and is logged here; files already
			// deleted stay deleted.
			fLogger.warn("", e);
		}
	}
}
