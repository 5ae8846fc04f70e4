package mic.app.gastosdiarios_clasico.files;

/**
 * The two steps that FillDatabase posts: 0 fills the database, 1 shows the result.
 */
public class FillTask implements Runnable {
    private final FillDatabase fill;
    private final int step;

    public FillTask(FillDatabase fill, int step) {
        this.fill = fill;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 0) {
            FillDatabase.runFillTask(fill);
        } else {
            FillDatabase.showFillResult(fill);
        }
    }
}
