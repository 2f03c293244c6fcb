package torrolio;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base class of everything that sends change events: keeps a list of listeners and passes
 * events on to them.
 */
public class SimpleEventHandler implements ChangeListener {
	/**
	 * One event object with this as source is reused for every fire.
	 */
	protected ChangeEvent changeEvent = new ChangeEvent(this);
	private ArrayList listeners = new ArrayList();

	public synchronized void addChangeListener(ChangeListener l) {
		// Duplicates are ignored, so a listener is called once per event.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public synchronized void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public void fireChangeEvent() {
		notifyListeners(changeEvent);
	}

	// pass events from the objects we listen to on to our own listeners
	public void stateChanged(ChangeEvent e) {
		// e is passed unchanged, so listeners can tell from its source which entry changed.
		notifyListeners(e);
	}

	private void notifyListeners(ChangeEvent e) {
		// a copy, as listeners may add or remove themselves while being notified
		Object[] lst;
		synchronized (this) {
			lst = listeners.toArray();
		}
		// Listeners run on the calling thread, outside the lock.
		for (int i = 0; i < lst.length; i++)
			((ChangeListener) lst[i]).stateChanged(e);
	}
}
