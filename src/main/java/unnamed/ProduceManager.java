package unnamed;

import android.content.Context;

/** Keeps who runs the app with which device (project, address, user and client id), from the consent on. */
public class ProduceManager {
    /**
     * Created eagerly; every field stays null until init is called.
     */
    private static final ProduceManager instance = new ProduceManager();
    private Context context;
    private String project;
    private String address;
    private String userId;
    private String clientId;

    public static ProduceManager getInstance() {
        return instance;
    }

    public void init(Context context, String project, String address, String userId, String clientId) {
        // Application context, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        this.project = project;
        this.address = address;
        this.userId = userId;
        this.clientId = clientId;
    }
}
