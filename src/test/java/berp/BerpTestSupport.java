package berp;

import berp.frame.BerpFrame;
import berp.node.BerpProjectNode;
import berp.node.BerpTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.avis.router.Router;

/**
 * Starts BERP once for the tests, beside a router on the settings' URL, with docRoot in a
 * folder of its own; and answers the dialogs that the code under test shows.
 */
public class BerpTestSupport {
	static File docRoot;

	public static synchronized BerpFrame start() throws Exception {
		if (docRoot == null) {
			BerpConfig.init();
			URI elvin = new URI(BerpConfig.getConfig("elvin"));
			new Router(elvin.getHost(), elvin.getPort()).start();
			BERP.main(new String[0]);
			docRoot = Files.createTempDirectory("berp").toFile();
			keepDocRoot();
		}
		return BERP.getTopFrame();
	}

	/**
	 * BerpConfig.init reads the settings file again (the Elvin client does); docRoot stays the tests' own.
	 */
	public static void keepDocRoot() {
		BerpConfig.m_config.setProperty("docRoot", docRoot.getPath());
	}

	public static File docRoot() {
		return docRoot;
	}

	/**
	 * Runs the call while a watcher answers each option dialog it shows, in turn with the texts
	 * (for input dialogs) or options given, or that a function of the pane gives, then with OK; returns the last dialog's message, or
	 * null when none showed.
	 */
	@SuppressWarnings("unchecked")
	public static String dialogDuring(Callable<?> call, Object... answers) throws Exception {
		Vector<JOptionPane> seen = new Vector<JOptionPane>();
		Vector<String> msgs = new Vector<String>();
		Thread watcher = new Thread(() -> {
			try {
				for (;;) {
					for (Window w : Window.getWindows()) {
						JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class, null) : null;
						if (pane == null || seen.contains(pane)) continue;
						// Answered only once its dialog has surely entered its modal loop.
						Thread.sleep(100);
						seen.add(pane);
						Object answer = msgs.size() < answers.length ? answers[msgs.size()] : null;
						msgs.add(String.valueOf(pane.getMessage()));
						SwingUtilities.invokeLater(() -> {
							Object value = answer instanceof Function ? ((Function<JOptionPane, Object>) answer).apply(pane) : answer;
							if (pane.getWantsInput()) pane.setInputValue(value);
							pane.setValue(pane.getWantsInput() || value == null ? Integer.valueOf(JOptionPane.OK_OPTION) : value);
						});
					}
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		call.call();
		watcher.interrupt();
		watcher.join();
		return msgs.isEmpty() ? null : msgs.lastElement();
	}

	/**
	 * The first component of the type inside the container whose text (for a button or a label) is
	 * text, or null.
	 */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null
					|| text.equals(k instanceof JLabel ? ((JLabel) k).getText() : ((AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof Container) {
				T p = find((Container) k, type, text);
				if (p != null) return p;
			}
		}
		return null;
	}

	/** New System... answered with the name. */
	public static BerpTreeNode newSystem(String name) throws Exception {
		dialogDuring(() -> {
			project().tryCreateNewSystem();
			return null;
		}, name);
		return (BerpTreeNode) project().getLastChild();
	}

	public static BerpProjectNode project() throws Exception {
		return (BerpProjectNode) find(start(), JTree.class, null).getModel().getRoot();
	}
}
