package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** A status line shared by the pages of one activity. */
public class StatusViewModel extends ViewModel {
    public final MutableLiveData<String> status = new MutableLiveData<>();

    public void setStatus(String text) {
        // setValue throws off the main thread; call it only from there.
        status.setValue(text);
    }
}
