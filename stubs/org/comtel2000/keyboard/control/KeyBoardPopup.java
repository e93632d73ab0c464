/*
 * Stand-in for the on-screen keyboard of the fx-onscreen-keyboard library (org.comtel2000), which is served
 * in no version: a numeric keypad that shows beside the text field that has the focus, in any window, and
 * types into it. A field whose "vkType" property is 4 (the caisse's barcode scanner field) gets no keypad.
 */
package org.comtel2000.keyboard.control;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.stage.Popup;
import javafx.stage.Window;

public class KeyBoardPopup extends Popup {

    private static final String[] KEYS = {"7", "8", "9", "4", "5", "6", "1", "2", "3", "0", ",", "\u2190"};

    private TextInputControl target;

    /**
     * The layer argument is ignored, so this stub always shows the numeric keypad, whereas the
     * library lays out the keys of the layer it is given.
     */
    KeyBoardPopup(DefaultLayer layer) {
        GridPane pad = new GridPane();
        pad.setHgap(3);
        pad.setVgap(3);
        pad.setStyle("-fx-background-color: #505050; -fx-padding: 4;");
        for (int i = 0; i < KEYS.length; i++) {
            String key = KEYS[i];
            Button button = new Button(key);
            button.setFocusTraversable(false);
            button.setPrefSize(50, 45);
            button.setOnAction(e -> type(key));
            pad.add(button, i % 3, i / 3);
        }
        getContent().add(pad);
    }

    /** Types the key into the field that has the focus ("\u2190" deletes the character before the caret). */
    void type(String key) {
        if (target == null) {
            return;
        }
        if ("\u2190".equals(key)) {
            target.deletePreviousChar();
        } else {
            target.replaceSelection(key);
        }
    }

    /** Shows the keypad for the text fields of every window, now and later. */
    public void addGlobalFocusListener() {
        // once the focus change is handled, so that the field's "vkType" is set
        ChangeListener<Node> focus = (obs, old, node) -> Platform.runLater(() -> focusChanged(node));
        for (Window window : Window.getWindows()) {
            listen(window, focus);
        }
        Window.getWindows().addListener((ListChangeListener<Window>) change -> {
            while (change.next()) {
                for (Window window : change.getAddedSubList()) {
                    listen(window, focus);
                }
            }
        });
    }

    private void listen(Window window, ChangeListener<Node> focus) {
        if (window == this) {
            return;
        }
        if (window.getScene() != null) {
            window.getScene().focusOwnerProperty().addListener(focus);
        }
        window.sceneProperty().addListener((obs, old, scene) -> {
            if (old != null) {
                old.focusOwnerProperty().removeListener(focus);
            }
            if (scene != null) {
                scene.focusOwnerProperty().addListener(focus);
            }
        });
    }

    private void focusChanged(Node node) {
        if (node instanceof TextInputControl && ((TextInputControl) node).isEditable()
                && !Integer.valueOf(4).equals(node.getProperties().get("vkType"))) {
            target = (TextInputControl) node;
            Scene scene = node.getScene();
            Bounds bounds = node.localToScreen(node.getBoundsInLocal());
            if (scene != null && scene.getWindow() != null && bounds != null) {
                show(scene.getWindow(), bounds.getMinX(), bounds.getMaxY() + 2);
            }
        } else if (node != null) {
            target = null;
            hide();
        }
    }
}
