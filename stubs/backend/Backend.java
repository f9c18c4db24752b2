// Stand-in for the app's backend and the data-collection library's config and event servers: one small
// HTTP server on a loopback port, with an in-memory store seeded from data files beside this class.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class Backend
{
    private final HttpServer mServer;

    private Backend(HttpServer server)
    {
        mServer = server;
    }

    /** Starts the server on the loopback address at the given port (0 picks a free one). */
    public static Backend start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AppEndpoints.register(server);
        QuinoaEndpoints.register(server);
        server.start();
        return new Backend(server);
    }

    /** The base URL that the app and the library read from the system property backend.url. */
    public String url()
    {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + backend.url());
    }
}
