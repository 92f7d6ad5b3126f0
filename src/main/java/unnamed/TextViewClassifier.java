package unnamed;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import androidx.core.util.Preconditions;

public final class TextViewClassifier {
    private TextView view;

    private TextClassifier classifier;

    public TextViewClassifier(TextView view) {
        this.view = Preconditions.checkNotNull(view);
    }

    public void setTextClassifier(TextClassifier classifier) {
        // Passing null restores the system fallback in getTextClassifier.
        this.classifier = classifier;
    }

    /**
     * Returns the explicitly set classifier, or falls back to the system one
     * (or {@link TextClassifier#NO_OP} when the service is unavailable).
     */
    public TextClassifier getTextClassifier() {
        // The system lookup is repeated on every call and never cached, so a set classifier always
        // wins.
        if(classifier == null) {
            TextClassificationManager tcm = view.getContext().getSystemService(TextClassificationManager.class);
            return (tcm != null) ? tcm.getTextClassifier() : TextClassifier.NO_OP;
        }
        return classifier;
    }
}
