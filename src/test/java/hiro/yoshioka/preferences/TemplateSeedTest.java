package hiro.yoshioka.preferences;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.junit.Test;

/**
 * The bundled templates.xml seeds the SQL_TEMPLATES store as PreferenceUtil.getTemplateStore does;
 * the seed must survive the load() that the template page and the editor do on a new store.
 */
public class TemplateSeedTest {

	@Test
	public void seededTemplatesSurviveReload() throws Exception {
		File file = File.createTempFile("templates", ".prefs");
		file.deleteOnExit();
		PreferenceStore prefs = new PreferenceStore(file.getPath());
		TemplateStore seeded = new TemplateStore(prefs, "SQL_TEMPLATES");
		// The store is loaded before seeding, as PreferenceUtil.getTemplateStore uses it.
		seeded.load();
		try (InputStream in = PreferenceUtil.class.getResourceAsStream("templates.xml")) {
			for (TemplatePersistenceData data : new TemplateReaderWriter().read(in, null)) {
				seeded.add(data);
			}
		}
		seeded.save();

		// A second store on the same preferences repeats the load that the template page and
		// editor do.
		TemplateStore reloaded = new TemplateStore(prefs, "SQL_TEMPLATES");
		reloaded.load();
		// All six bundled templates must come back, and all six must belong to the context
		// "ANYTHING".
		assertEquals(6, reloaded.getTemplates().length);
		assertEquals(6, reloaded.getTemplates("ANYTHING").length);
	}
}
