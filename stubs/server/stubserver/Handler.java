// Stands in for one API endpoint of the app's backend.
package stubserver;

public interface Handler {
    Reply handle(Request r) throws Exception;
}
