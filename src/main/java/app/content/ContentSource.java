/*
 * Contract for a titled source delivering its content as an asynchronous String Task.
 */
package app.content;

import com.google.android.gms.tasks.Task;

public interface ContentSource {
    public interface ContentListener {

    }

    void setListener(ContentListener contentListener);

    Task<String> observeContent();

    String getTitle();
}
