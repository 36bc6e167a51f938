/*
 * Registers objects as weak references on one shared queue and logs the description captured at
 * registration once the collector clears them. A single daemon watcher thread, started by the
 * first weakTrace call, drains the queue. Both weakTrace and the watcher take the class lock to
 * reach the description map.
 */
package hiro.yoshioka.util.ref;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * オブジェクトを弱参照で追跡し、ガベージコレクトされたときにログに出します(リーク調査用)。
 */
public class ReferenceTracker {

	protected static Log fLogger = LogFactory.getLog(ReferenceTracker.class);

	private static final ReferenceQueue<Object> fQueue = new ReferenceQueue<Object>();

	/** 参照 → 追跡開始時の説明 */
	private static final Map<Reference<?>, String> fTraced = new HashMap<Reference<?>, String>();

	private static Thread fWatcher;

	private ReferenceTracker() {
	}

	/**
	 * o の追跡を始めます。o が回収されると、追跡開始時の説明(toString)をログに出します。
	 */
	public static synchronized void weakTrace(Object o) {
		// The description is taken now because the object is already unreachable when its
		// reference is queued. Holding the reference as a map key keeps the WeakReference itself
		// reachable so it can be queued.
		fTraced.put(new WeakReference<Object>(o, fQueue), String.valueOf(o));
		if (fWatcher == null) {
			fWatcher = new Thread("ReferenceTracker") {
				@Override
				public void run() {
					for (;;) {
						try {
							Reference<?> ref = fQueue.remove();
							String description;
							synchronized (ReferenceTracker.class) {
								description = fTraced.remove(ref);
							}
							fLogger.info("collected [" + description + "]");
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			// A daemon thread, so the watcher does not keep the JVM alive; an interrupt ends its
			// loop.
			fWatcher.setDaemon(true);
			fWatcher.start();
		}
	}
}
