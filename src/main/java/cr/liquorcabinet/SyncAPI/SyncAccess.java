/*
 * Holds five strings passed to the constructor; the fields are private, and nothing in this class
 * reads them back.
 */
package cr.liquorcabinet.SyncAPI;

public class SyncAccess {

    private String token, client, expiry, uid, version;

    public SyncAccess(String token, String client, String expiry, String uid, String version){
        this.token = token; this.client = client; this.expiry = expiry; this.uid = uid; this.version =  version;
    }

}
