package com.telvozo.test;

import com.telvozo.components.HBoxCell;
import com.telvozo.controllers.Controller;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javax.swing.JPanel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import standin.PrinterStandIn;

/** Works the caisse (JCaissePanel: caisse.fxml and Controller) as a user does, on an in-memory database. */
public abstract class CaisseDriver {

    @TempDir
    protected static File dir;
    protected static File paper;
    protected static int port;
    /**
     * Counts the databases. Each open without "same" moves to a new name.
     */
    static int n;
    protected JRootApp root;
    protected Session db;
    protected Controller c;

    @BeforeAll
    static void start() throws Exception {
        // Creating a JFXPanel starts the JavaFX toolkit. Turning off implicit exit keeps the FX
        // thread alive once windows close, so later tests can still run FX work.
        new JFXPanel();
        Platform.setImplicitExit(false);
        paper = new File(dir, "paper.txt");
        port = new PrinterStandIn(0, paper).getPort();
    }

    /**
     * Logs the user in (the caisse shows first) on a new database (or the last one, with "same" among the
     * settings) with these settings ("key" is yes, "key=value") and rows.
     */
    protected void open(String user, String settings, String... sql) throws Exception {
        // Iterates over a copy, since the list can change while windows close.
        run(() -> List.copyOf(AppLocal.listPopUp).forEach(w -> w.close())); // what a failed test left open
        AppConfig config = new AppConfig(new File(dir, "none.properties"));
        n += settings.contains("same") ? 0 : 1;
        config.setProperty("db.URL", "jdbc:derby:memory:caisse" + n + ";create=true");
        // "key=value" splits at the first "=", so a value may itself hold "=". "same" is also set
        // as a property.
        for (String setting : settings.split(" ", 0)) {
            config.setProperty(setting.split("=")[0], setting.contains("=") ? setting.split("=", 2)[1] : "yes");
        }
        root = new JRootApp();
        root.initApp(config);
        db = root.getSession();
        db.exec("UPDATE PRINTERS SET PORT = ?", port);
        for (String s : sql) {
            db.exec(s);
        }
        // Clicking the user's button logs them in. The controller is read only afterwards.
        SwingFind.button(root, user).doClick();
        c = ((JCaissePanel) root.getBean(JCaissePanel.NAME)).getController();
    }

    /** The caisse screen's root node. */
    protected Parent caisse() throws Exception {
        return ((JFXPanel) ((JCaissePanel) root.getBean(JCaissePanel.NAME)).getComponent(0)).getScene().getRoot();
    }

    /**
     * Runs the work on the FX thread and waits at most 30 s. Catching Throwable passes errors on
     * through get() rather than leaving the caller to time out.
     */
    public static <T> T fx(Callable<T> work) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(work.call());
            } catch (Throwable e) {
                f.completeExceptionally(e);
            }
        });
        return f.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable work) throws Exception {
        fx(Executors.callable(work));
    }

    /** The root node of the view (a JavaFX screen in a Swing view) made by the bean of that class name. */
    protected Parent view(String className) throws Exception {
        return SwingFind.all((JPanel) root.getBean(className), JFXPanel.class).get(0).getScene().getRoot();
    }

    /** Works the screen on top (the last pop-up open, else the caisse): "#id=text" types, a text clicks. */
    protected void ui(String... steps) throws Exception {
        on(caisse(), steps);
    }

    /** Works the screen on top: the last pop-up open, else the screen given. */
    protected static void on(Parent screen, String... steps) throws Exception {
        fx(() -> {
            for (String step : steps) {
                // The top screen is looked up again at each step, so a click that opens a pop-up
                // sends the next step to it.
                Parent top = AppLocal.listPopUp.isEmpty() ? screen : popup();
                if (step.startsWith("#")) {
                    ((TextField) top.lookup(step.substring(0, step.indexOf('=')))).setText(step.split("=")[1]);
                } else {
                    click(top, step);
                }
            }
            return null;
        });
    }

    public static Parent popup() {
        // Takes the most recently added pop-up as the top one. It throws on an empty list, which
        // on() checks first.
        return AppLocal.listPopUp.get(AppLocal.listPopUp.size() - 1).getScene().getRoot();
    }

    /** The node and all those in it, graphics of buttons and labels included. */
    public static Stream<Node> all(Node node) {
        // A Labeled's graphic is added explicitly, so a text shown inside a button's graphic is
        // found.
        Stream<Node> in = node instanceof Parent ? ((Parent) node).getChildrenUnmodifiable().stream() : Stream.of();
        if (node instanceof Labeled && ((Labeled) node).getGraphic() != null) {
            in = Stream.concat(in, Stream.of(((Labeled) node).getGraphic()));
        }
        return Stream.concat(Stream.of(node), in.flatMap(CaisseDriver::all));
    }

    /** The first Labeled showing text, else the first whose text starts with it, or null. */
    public static Labeled find(Node node, String text) {
        List<Labeled> all = all(node).filter(l -> l instanceof Labeled && ((Labeled) l).getText() != null)
                .map(l -> (Labeled) l).collect(Collectors.toList());
        // An exact match wins over a prefix match.
        return all.stream().filter(l -> l.getText().equals(text)).findFirst()
                .orElse(all.stream().filter(l -> l.getText().startsWith(text)).findFirst().orElse(null));
    }

    public static void click(Node node, String text) {
        Labeled target = find(node, text);
        // Fires the innermost button holding the label: pre-order puts a button after its
        // ancestors, and reduce keeps the last one. With no match it throws an AssertionError
        // naming the text.
        all(node).filter(b -> b instanceof ButtonBase && target != null && all(b).anyMatch(t -> t == target))
                .reduce((a, b) -> b).map(b -> (ButtonBase) b).orElseThrow(() -> new AssertionError(text)).fire();
    }

    /** The page arrows of the pane (buttons showing an image): 0 previous, 1 next. */
    public static void arrow(Node pane, int which) {
        // The order of the image buttons in the tree decides the index.
        all(pane).filter(b -> b instanceof ButtonBase && ((ButtonBase) b).getGraphic() instanceof ImageView)
                .map(b -> (ButtonBase) b).collect(Collectors.toList()).get(which).fire();
    }

    /** The rows of the basket, their texts joined by "|". */
    protected String basket() throws Exception {
        Parent caisse = caisse();
        // Read on the FX thread. Each cell's children must be Labeled, and every text is followed
        // by "|".
        return fx(() -> ((List<?>) ((ListView<?>) caisse.lookup("#listView")).getItems()).stream()
                .flatMap(row -> ((HBoxCell) row).getChildren().stream())
                .map(l -> ((Labeled) l).getText() + "|").collect(Collectors.joining()));
    }

    /** The rows of the query, their columns joined by spaces. */
    protected String rows(int columns, String sql) throws Exception {
        // A null column is shown as "null".
        return db.list(sql, dr -> {
            String row = dr.getString(1);
            for (int i = 2; i <= columns; i++) {
                row += " " + dr.getString(i);
            }
            return row;
        }).toString();
    }

    /** What the stand-in printer received, once last is in it (or after 5 s). */
    public static String printed(String last) throws Exception {
        // Polls 100 × 50 ms = 5 s, then returns what was printed even without last, or "" if
        // nothing was.
        for (int i = 0; i < 100 && !(paper.exists() && Files.readString(paper.toPath()).contains(last)); i++) {
            Thread.sleep(50);
        }
        return paper.exists() ? Files.readString(paper.toPath()) : "";
    }
}
