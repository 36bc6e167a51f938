/*
 * Configures the workbench as a whole: it gives each new window an
 * ApplicationWorkbenchWindowAdvisor, maps symbolic image keys to images from ImageManager during
 * initialization, registers the IDE adapters before startup and names the perspective that the
 * first window opens with.
 */
package hiro.yoshioka.wolfdbmanager;

import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;

/**
 * ワークベンチをコントロールするクラスっぽい
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/** パースペクティブのID */
	private static final String PERSPECTIVE_ID = "wolfdbmanager.perspective";

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#createWorkbenchWindowAdvisor(org.eclipse.ui.application.IWorkbenchWindowConfigurer)
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize(org.eclipse.ui.application.IWorkbenchConfigurer)
	 */
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);

		{
			ImageDescriptor desc = ImageManager.getImageDescriptor("view/80project_folder.gif");
			configurer.declareImage("IMG_OBJ_PROJECT", desc, true);
		}
		// Each key is declared as a shared image, and the project-folder image backs both
		// IMG_OBJ_PROJECT and IMG_ETOOL_PROBLEM_CATEGORY.
		configurer.declareImage("IMG_ETOOL_PROBLEM_CATEGORY", ImageManager.getImageDescriptor("view/80project_folder.gif"), true);
		configurer.declareImage("IMG_OBJS_ERROR_PATH", ImageManager.getImageDescriptor("view/82error.gif"), true);
		configurer.declareImage("IMG_OBJS_WARNING_PATH", ImageManager.getImageDescriptor("view/81warning.gif"), true);
		configurer.declareImage("IMG_OBJS_INFO_PATH", ImageManager.getImageDescriptor("view/83info.gif"), true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#preStartup()
	 */
	public void preStartup() {
		super.preStartup();
		// Runs after super.preStartup and before any workbench window is created.
		IDE.registerAdapters();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#getInitialWindowPerspectiveId()
	 */
	public String getInitialWindowPerspectiveId() {
		// This is the same id that the window advisor switches back to in postWindowCreate.
		return PERSPECTIVE_ID;
	}
}
