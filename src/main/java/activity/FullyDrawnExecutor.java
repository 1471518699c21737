package activity;

/** androidx.activity ComponentActivity's fully-drawn executor: the runnable waiting for the next frame. */
public final class FullyDrawnExecutor {
    public Runnable currentRunnable;
}
