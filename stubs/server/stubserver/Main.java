// Stands in for the backend process: starts the stand-in server for manual runs and keeps it up.
package stubserver;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer.start();
        System.out.println("stub server on 127.0.0.1:80" + (new java.io.File(System.getProperty("stub.keystore", "target/stub-server.jks")).isFile() ? " and :443" : ""));
        Thread.currentThread().join();
    }
}
