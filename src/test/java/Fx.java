import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;

/** Starts the JavaFX toolkit once and runs test steps on its thread. */
final class Fx {

    static {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test class started it
        }
        Platform.setImplicitExit(false);
    }

    static <T> T call(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    static void run(Runnable step) throws Exception {
        call(() -> { step.run(); return null; });
    }

    /**
     * Reads probe after each of the next n animation frames. Timers run in the order they were
     * started, so the program's own timer has moved the scene when probe runs.
     */
    static <T> List<T> sample(int n, Supplier<T> probe) throws Exception {
        List<T> seen = new ArrayList<>();
        CountDownLatch left = new CountDownLatch(n);
        run(() -> new AnimationTimer() {
            @Override
            public void handle(long now) {
                seen.add(probe.get());
                left.countDown();
                if (left.getCount() == 0) stop();
            }
        }.start());
        if (!left.await(30, TimeUnit.SECONDS)) throw new AssertionError("no animation frames");
        return call(() -> new ArrayList<>(seen));
    }

    static void frames(int n) throws Exception {
        sample(n, () -> null);
    }
}
