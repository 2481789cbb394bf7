package progressview;

/** A view or dialog that shows a progress from 0 to 100. */
public interface ProgressView {

    void setProgress(int progress);

    int getProgress();
}
