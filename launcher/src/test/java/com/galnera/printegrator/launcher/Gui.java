package com.galnera.printegrator.launcher;

import com.galnera.printegrator.core.utils.ContextHolder;

import java.lang.reflect.Field;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Drives the GUI that Main starts in this JVM (under Xvfb): runs code on the JavaFX thread, reads
 * the views' controls and answers the popups the program shows.
 */
final class Gui {

    private static final long TIMEOUT_MILLIS = 30_000;

    private Gui() {
    }

    /** Starts the program as its users do, with no argument, and waits for the main window. */
    static Stage start() throws Exception {
        Thread program = new Thread(() -> Main.main(new String[0]), "program");
        program.setDaemon(true);
        program.start();
        return until(() -> Window.getWindows().stream()
                .filter(window -> window instanceof Stage && window.isShowing() && ((Stage) window).getTitle() != null)
                .map(window -> (Stage) window).findFirst().orElse(null), "the main window");
    }

    static <T> T bean(Class<T> type) {
        return ContextHolder.getBean(type);
    }

    /** A control of a view, by the name of its controller's field. */
    @SuppressWarnings("unchecked")
    static <T> T control(Object view, String name) throws Exception {
        Class<?> type = view.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(view);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** Runs on the JavaFX thread and waits for the result. */
    static <T> T fx(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    static void fx(Runnable work) throws Exception {
        fx(() -> {
            work.run();
            return null;
        });
    }

    /** Clicks without waiting, since the click may open a popup that waits for an answer. */
    static void click(ButtonBase button) {
        Platform.runLater(button::fire);
    }

    static void click(MenuItem item) {
        Platform.runLater(item::fire);
    }

    /** Waits until value (read on the JavaFX thread) gives something other than null or false. */
    static <T> T until(Callable<T> value, String what) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            try {
                T found = fx(value);
                if (found != null && !Boolean.FALSE.equals(found)) {
                    return found;
                }
            } catch (IllegalStateException e) {
                // the JavaFX toolkit is not started yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Waited in vain for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** The popup showing now whose header or text contains text. */
    static DialogPane popup(String text) throws Exception {
        return until(() -> openPopup(text).orElse(null), "a popup saying '" + text + "'");
    }

    private static Optional<DialogPane> openPopup(String text) {
        return Window.getWindows().stream().filter(Window::isShowing)
                .map(window -> window.getScene().getRoot().lookup(".dialog-pane"))
                .filter(node -> node instanceof DialogPane).map(node -> (DialogPane) node)
                .filter(pane -> contains(pane.getHeaderText(), text) || contains(pane.getContentText(), text))
                .findFirst();
    }

    private static boolean contains(String shown, String text) {
        return shown != null && shown.contains(text);
    }

    /** Waits for the popup saying text, presses its button and waits until it closed. */
    static void answer(String text, ButtonType button) throws Exception {
        DialogPane pane = popup(text);
        Window popup = fx(() -> pane.getScene().getWindow());
        fx(() -> ((ButtonBase) pane.lookupButton(button)).fire());
        until(() -> !popup.isShowing(), "the popup to close");
    }

    /** Fills the first control of a popup that is of the given kind (a text field, a combo box). */
    static <T> T popupControl(String text, Class<T> type) throws Exception {
        DialogPane pane = popup(text);
        return fx(() -> type.cast(pane.lookupAll("*").stream().filter(type::isInstance).findFirst().orElseThrow()));
    }
}
