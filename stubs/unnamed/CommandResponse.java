// Jieli SDK stand-in (stubs/): the earbuds' answer to a command: its id and status (0 = done).
package unnamed;

public class CommandResponse {
    private final int id, status;

    CommandResponse(int id, int status) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
