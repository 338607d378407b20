package unnamed;

/** The main screen's user presenter; MainActivity builds it and never refreshes it. */
public class HomePresenter {
    private final MainView view;

    /**
     * Only stores the view; the presenter makes no calls of its own.
     */
    public HomePresenter(MainView view) {
        this.view = view;
    }
}
