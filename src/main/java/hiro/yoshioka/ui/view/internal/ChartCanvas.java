/*
 * Draws a BIRT chart on an SWT canvas. The chart is rendered to PNG bytes at the canvas size,
 * decoded into an SWT Image and cached. Painting reuses the cached image until the canvas size
 * changes or setChart is called. The image is disposed when replaced and when the canvas is
 * disposed.
 */
package hiro.yoshioka.ui.view.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.ibm.icu.util.ULocale;

/**
 * BIRT のチャートを描くキャンバスです。チャートはキャンバスの大きさの PNG 画像に描いてから表示し、
 * 大きさが変わると描き直します(ピクセルからポイントへの変換は画面の解像度によります)。
 */
public class ChartCanvas extends Canvas implements PaintListener {

	protected static Log fLogger = LogFactory.getLog(ChartCanvas.class);

	private Chart fChart;

	/**
	 * Cached image from the last render; it is null when nothing has been rendered or after
	 * disposeImage.
	 */
	private Image fImage;

	public ChartCanvas(Composite parent, int style) {
		super(parent, style);
		addPaintListener(this);
		// SWT images hold native resources, so the cached image is freed when the canvas goes
		// away.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposeImage();
			}
		});
	}

	public Chart getChart() {
		return fChart;
	}

	public void setChart(Chart chart) {
		fChart = chart;
		// Dropping the cache makes the next paint render the new chart.
		disposeImage();
		redraw();
	}

	private void disposeImage() {
		if (fImage != null) {
			fImage.dispose();
			fImage = null;
		}
	}

	public void paintControl(PaintEvent e) {
		Rectangle d = getClientArea();
		// Draws nothing without a chart or while the canvas has no area, such as before layout.
		if (fChart == null || d.width <= 0 || d.height <= 0) {
			return;
		}
		// Renders only when no image exists or the size has changed, so plain repaints reuse the
		// cache.
		if (fImage == null || fImage.getBounds().width != d.width || fImage.getBounds().height != d.height) {
			disposeImage();
			try {
				fImage = render(d.width, d.height);
			} catch (Exception ex) {
				// A failed render is logged and nothing is drawn. fImage stays null, so the next
				// paint tries again.
				fLogger.error("", ex);
				return;
			}
		}
		e.gc.drawImage(fImage, d.x, d.y);
	}

	private Image render(int width, int height) throws Exception {
		PlatformConfig config = new PlatformConfig();
		// Runs the chart engine in standalone mode.
		config.setProperty("STANDALONE", "true");
		IDeviceRenderer renderer = ChartEngine.instance(config).getRenderer("dv.PNG");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PNG renderer writes to this stream instead of a file.
		renderer.setProperty(IDeviceRenderer.FILE_IDENTIFIER, out);
		Bounds bounds = BoundsImpl.create(0, 0, width, height);
		// Bounds are given in pixels and converted to points at 72 per inch. For example, at 96
		// dpi an 800-pixel width becomes 600 points.
		bounds.scale(72d / renderer.getDisplayServer().getDpiResolution());
		Generator generator = Generator.instance();
		RunTimeContext context = new RunTimeContext();
		context.setULocale(ULocale.getDefault());
		GeneratedChartState state = generator.build(renderer.getDisplayServer(), fChart, bounds, context);
		generator.render(renderer, state);
		// Decodes the PNG bytes into an SWT image for the canvas's display.
		return new Image(getDisplay(), new ByteArrayInputStream(out.toByteArray()));
	}
}
