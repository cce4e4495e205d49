/*
 * Runs a line-based TCP server. start records the port and launches an AcceptRunnable thread,
 * which opens the ServerSocket, notifies statusListeners and then gives each accepted socket its
 * own ClientConnection thread. A ClientConnection runs an Android Looper on that thread: its
 * readTask reads UTF-8 lines and hands each non-empty one to messageListeners, and send and
 * scheduleStop post their work onto the same Looper. The fields serverSocket, serverThread and
 * port are shared between the caller and the accept thread, and are read and written under the
 * SocketServer monitor. stop closes the listening socket, which ends the accept loop; start works
 * again once that thread has cleared serverThread.
 */
package com.nokia.maps.nlp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.nokia.maps.EventDispatcher;
import com.nokia.maps.Log2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * A socket server class to establish a communication with the client i.e. navigation application. it is used
 * to receive intents from the client and respond to the client.
 */
public class SocketServer
{
    /**
     * Receives each incoming line, with the ClientConnection it came from as the source, so a
     * listener can reply through that connection's send.
     */
    public final EventDispatcher messageListeners = new EventDispatcher();
    /**
     * Dispatched with no data after the listening socket has been opened, and not dispatched if
     * opening it fails.
     */
    public final EventDispatcher statusListeners = new EventDispatcher();
    /**
     * Set by the accept thread and nulled by stop; a null value is what makes the accept loop
     * exit.
     */
    public ServerSocket serverSocket = null;
    /**
     * Non-null while an accept thread is registered; start does nothing until clearServerThread
     * resets it.
     */
    public Thread serverThread = null;
    public int port = 0;


    /**
     * Starts the socket thread on given port
     * @param port
     */
    synchronized public void start(int port)
    {
        // A second start while the accept thread is still registered is ignored, even if it passes
        // a different port.
        if(this.serverThread == null)
        {
            this.port = port;
            this.serverThread = ThreadLauncher.start(new AcceptRunnable());
            this.serverThread.setName("nlp_tcp_server");
            Log2.debug("here_nlp", "Server is starting");
        }
    }

    /**
     * Stops the socket thread
     */
    synchronized public void stop()
    {
        Log2.debug("here_nlp", "Socket Server is stoping");
        try
        {
            if (this.serverSocket != null)
            {
                // The field is cleared before closing. When the blocked accept call then fails,
                // the accept loop finds null and breaks instead of calling accept on the closed
                // socket.
                final ServerSocket socket = this.serverSocket;
                this.serverSocket = null;
                socket.close();
            }
        }
        catch (final IOException ex)
        {
            // A failed close is ignored; the field is already null, so the accept loop still stops
            // on its next pass.
            ;
        }
        Log2.debug("here_nlp", "Socket Server stopped");
    }

    /**
     * gets the IP address of the underneath connection
     * @param context  it is required to get the IP address
     * @return IP address of the underneath connection
     */
    private synchronized void clearServerThread()
    {
        // Clears the field only when called from the registered accept thread, so a call from any
        // other thread leaves it untouched.
        if (this.serverThread == Thread.currentThread())
        {
            this.serverThread = null;
        }
    }

    /**
     * Formatter.formatIpAddress turns the Wi-Fi connection's integer address into dotted-quad
     * text; being static synchronized, this method locks the class, not an instance.
     */
    synchronized public static String getLocalIpAddress(Context context)
    {
        final WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        final int ip = wifiInfo.getIpAddress();
        return Formatter.formatIpAddress(ip);
    }

    public class ClientConnection implements Runnable
    {
        public Socket socket = null;
        public Handler handler = null;
        public BufferedReader reader = null;
        /**
         * Runs on the client thread's Looper. A non-empty line is dispatched; end of stream (null)
         * or a read error closes the connection and quits the Looper so run returns; an empty line
         * reposts the task after 100 ms.
         */
        public Runnable readTask = new Runnable() {
            @Override
            public void run() {
                if(socket != null && socket.isConnected())
                {
                    try {
                        final String readData = reader.readLine();
                        if (readData != null && readData.length() > 0) {
                            Log2.debug("here_nlp", "Client: got the message:" + readData);
                            final List<String> data = new ArrayList<String>();
                            data.add(readData);
                            messageListeners.dispatch(ClientConnection.this,data);
                        } else if (readData == null) {
                            close();
                            Looper.myLooper().quit();
                        } else {
                            /* nothing read yet, poll again shortly */
                            handler.postDelayed(readTask, 100);
                        }
                    } catch (IOException e) {
                        Log2.error("here_nlp", "Client: read failed");
                        close();
                        Looper.myLooper().quit();
                    }
                }
            }
        };

        /**
         * Sets TCP_NODELAY so short replies are sent without being held back to coalesce; if the
         * input stream cannot be opened, reader stays null.
         */
        public ClientConnection( Socket socket) {
            this.socket = socket;
            try {
                this.socket.setTcpNoDelay(true);
            } catch (SocketException e1) {
                // Ignore
            }
            try {
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                Log2.debug("here_nlp", "Client: opened input stream");
            } catch (IOException e) {
                Log2.error("here_nlp", "Client: opened input stream - FAILED");
            }
        }

        @Override
        public void run() {
            Log2.debug("here_nlp", "Client: socket thread has started");
            // Looper.prepare must come before new Handler() so the handler binds to this thread.
            // Looper.loop then blocks, running readTask and any posted sends, until quit is
            // called.
            Looper.prepare();
            handler = new Handler();
            handler.post(readTask);
            Looper.loop();
        }

        /**
         * Closes the reader and then the socket and nulls both, so a second call does nothing; an
         * IOException is ignored.
         */
        private void close()
        {
            try
            {
                if(reader != null)
                {
                    reader.close();
                    reader = null;
                }
                if(socket != null)
                {
                    socket.close();
                    socket = null;
                }
            }
            catch (IOException ex)
            {
                ;
            }
        }
        /**
         * sends the message to the client
         * @param message send the message to the client
         * @return returns true if successfully published the message otherwise returns false
         */
        public boolean send(final String message)
        {
            // A null socket, an unconnected socket or a null message is rejected without posting
            // anything.
            if(socket == null)
            {
                return false;
            }
            if(socket.isConnected() == false)
            {
                return false;
            }
            if(message == null)
            {
                return false;
            }

            // The write runs later on the client thread, so true means the write was posted, not
            // that it succeeded; failures are only logged.
            handler.post(new Runnable()
            {
                public void run()
                {

                    try {
                        final DataOutputStream outStream = new DataOutputStream(socket.getOutputStream());
                        // Appends a newline so the peer can read the reply with the same line
                        // framing used for incoming messages.
                        outStream.write((message + "\n").getBytes("UTF-8"));
                        outStream.flush();
                        outStream.close();
                    } catch (IOException e) {
                        Log2.error("here_nlp", "Client:cannot send JSON intent back: " + message);
                    }

                }
            });
            return true;
        }

        public void scheduleStop()
        {
            try
            {
                // Gives already-posted sends 3000 ms to run before the connection is closed and
                // the Looper quits; if posting throws IllegalStateException, the connection is
                // closed at once.
                handler.postDelayed(new Runnable() 
                {
                    @Override
                    public void run() {
                        close();
                        Log2.debug("here_nlp", "Client: connection stopped");
                        Looper.myLooper().quit();
                    }
                }, 3000);
            }
            catch(IllegalStateException ex)
            {
                close();
            }
        }
    }

    public class AcceptRunnable implements Runnable
    {
        @Override
        public void run()
        {
           final int listenPort;
           // Reads port under the lock because start writes it from another thread.
           synchronized(SocketServer.this)
           {
               listenPort = port;
           }
            try
            {
                synchronized(SocketServer.this)
                {
                   serverSocket = new ServerSocket(listenPort);
                }
            }
            catch (IOException e)
            {
                Log2.error("here_nlp", "Socket server FAILED to start");
                clearServerThread();
                return;
            }
            statusListeners.dispatch(SocketServer.this, null);
            ServerSocket accept =null;
            while(Thread.currentThread().isInterrupted() == false)
            {
                try
                {
                    /* new client connection request is accepted here */
                    synchronized(SocketServer.this)
                    {
                        // Each pass re-reads serverSocket under the lock. After stop nulls it, the
                        // exception from accept is swallowed below and this check ends the loop.
                        accept = serverSocket;
                        if(accept == null)
                        {
                            break;
                        }
                    }

                    // accept blocks until a client connects, and each client gets its own thread,
                    // so one slow client does not hold up the others.
                    final Thread clientThread = new Thread(new ClientConnection(accept.accept()));
                    clientThread.setName("nlp_tcp_client");
                    clientThread.start();

                }
                catch (Exception ex)
                {

                }

            }

            clearServerThread();
            Log2.debug("here_nlp", "Socket server thread is finished");
        }
    }
}
