package cr.liquorcabinet.SyncAPI;

import java.util.HashMap;

/**
 * One change from the sync server, read by Gson: the row of table named by primary_key, what
 * action to take on it, and the new values of the changed fields (all as strings).
 */
public class ApiResponse {

    private int id;
    private String table, action;
    // Gson keeps these when the change leaves a map out, so a handler reads an empty map, not null.
    private HashMap<String, String> primary_key = new HashMap<>(), change_fields = new HashMap<>();

    public int getId() {
        return id;
    }

    public String getTable() {
        return table;
    }

    public String getAction() {
        return action;
    }

    public HashMap<String, String> getPrimary_key() {
        return primary_key;
    }

    public HashMap<String, String> getChange_fields() {
        return change_fields;
    }

}
