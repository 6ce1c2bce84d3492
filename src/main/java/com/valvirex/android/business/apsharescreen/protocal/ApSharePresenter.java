/*
 * Three threads share the work. A new thread per connect attempt opens the socket and then stays
 * on to read the answers. A single scheduled sender thread writes every outgoing line, the
 * keep-alive included, and the main thread's handler delivers most callbacks to the screen. The
 * socket, its writer and the keep-alive task are shared and guarded by the presenter's own lock.
 * The order is: openAndConnectWifiAp, then onNotifyWifiConnected, then the socket opens and sends
 * the connect line, then startApShareScreen and onActivityResult ask the device to push. release
 * ends one connection and destroy ends the presenter.
 */
package com.valvirex.android.business.apsharescreen.protocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.valvirex.android.business.apsharescreen.ApMessageInterface;
import com.valvirex.android.business.apsharescreen.wifi.WifiPresenter;
import com.valvirex.android.business.apsharescreen.wifi.WifiStatusInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.remote.IServiceAIDL;

/**
 * Shares the screen with a device through the device's hotspot: joins the hotspot, opens a socket
 * to the device at host ("address" or "address:port") and speaks one line a message, a code and
 * its argument. The device answers each line with the same code and 0 on success: 3 connect (with
 * this phone's address), 1 start pushing the screen, 7 stop pushing, 9 keep-alive. Each answer but
 * the keep-alive's goes to the screen as a connect state. When the connection drops, the screen
 * is closed.
 */
public class ApSharePresenter implements WifiStatusInterface {

    private static final String TAG = "ApSharePresenter";

    /**
     * Only matched against the request code in onActivityResult.
     */
    public static final int REQUEST_SCREEN_CAPTURE = 0x101;

    public static final int CODE_PUSH = 1;

    public static final int CODE_CONNECT = 3;

    public static final int CODE_STOP_PUSH = 7;

    public static final int CODE_ALIVE = 9;

    public static final int CODE_CONNECTING = 11;

    private static final int DEFAULT_PORT = 8866;

    private static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * Also sets the read timeout: three missed intervals, 15000 ms, end the connection.
     */
    private static final long ALIVE_INTERVAL_MS = 5000;

    private final Activity activity;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One thread, so lines go out in the order send queued them.
     */
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();

    private WifiPresenter wifiPresenter;

    private ApMessageInterface apMessageInterface;

    private String host;

    private Socket socket;

    private PrintWriter writer;

    private ScheduledFuture<?> alive;

    public ApSharePresenter(Activity activity) {
        this.activity = activity;
        wifiPresenter = new WifiPresenter(activity);
        wifiPresenter.setWifiStatusInterface(this);
    }

    public void setApMessageInterface(ApMessageInterface apMessageInterface) {
        this.apMessageInterface = apMessageInterface;
    }

    /**
     * The share needs nothing from the service.
     */
    public void onViewAndServiceReady(IServiceAIDL service) {
    }

    /**
     * The share goes on while the screen is in the background.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * A call that tells the screen joins the hotspot even when Wi-Fi is on another network; a
     * quiet one then only tries the device's socket.
     */
    public void openAndConnectWifiAp(boolean notifyUi, String ssid, String pwd, String host) {
        // Stored before joining, because connectSocket reads the host only once the hotspot
        // reports connected.
        this.host = host;
        if (notifyUi) {
            apMessageInterface.updateConnectState(0, CODE_CONNECTING);
        }
        wifiPresenter.openAndConnectWifiAp(!notifyUi, ssid, pwd);
    }

    /**
     * Asks the user to let the screen be captured; the device is told to start once allowed.
     */
    public void startApShareScreen() {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, a refusal included, sends nothing, so the device never starts pushing.
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == Activity.RESULT_OK) {
            send(String.valueOf(CODE_PUSH));
        }
    }

    public void stopApShareScreen() {
        send(String.valueOf(CODE_STOP_PUSH));
    }

    @Override
    public void onNotifyWifiConnected(String ssid) {
        connectSocket();
    }

    @Override
    public void onNotifyWifiConnectFailed(final String ssid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                apMessageInterface.onNotifyWifiConnectFailed(ssid);
            }
        });
    }

    @Override
    public void checkConnectSocket() {
        connectSocket();
    }

    private void connectSocket() {
        // Host and local address are taken at call time, so a later openAndConnectWifiAp does not
        // change an attempt already under way.
        final String address = host;
        final String localIp = wifiPresenter.getIpAddress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket connected = new Socket();
                BufferedReader reader;
                try {
                    // For example, host:9000 splits at the last colon into the host and port 9000,
                    // and a host without a colon uses port 8866. A port that is not a number, or a
                    // null host, raises IllegalArgumentException, which is handled like a refused
                    // connect.
                    int colon = address == null ? -1 : address.lastIndexOf(':');
                    connected.connect(colon < 0 ? new InetSocketAddress(address, DEFAULT_PORT)
                            : new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT_MS);
                    // A read that gets no line for 3 × 5000 = 15000 ms fails, which ends the
                    // reading loop as a dropped connection.
                    connected.setSoTimeout((int) (3 * ALIVE_INTERVAL_MS));
                    reader = new BufferedReader(new InputStreamReader(connected.getInputStream(), "UTF-8"));
                    // opened throws once destroy has run, so a socket that finishes connecting
                    // afterwards is closed here instead of being kept.
                    opened(connected, new PrintWriter(new OutputStreamWriter(connected.getOutputStream(), "UTF-8"), true));
                } catch (IOException | IllegalArgumentException e) {
                    L.e(TAG, "connect to " + address + " failed: " + e);
                    close(connected);
                    // Reported directly from this thread, with -1 as the failure argument for the
                    // connect code.
                    apMessageInterface.updateConnectState(-1, CODE_CONNECT);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apMessageInterface.onSocketStatus(true);
                    }
                });
                // The connect line is 3, a space and this phone's Wi-Fi address. It goes through
                // the sender only after the socket and writer are in place.
                send(CODE_CONNECT + " " + localIp);
                // The connect thread becomes the reader and stays until the connection ends.
                read(connected, reader);
            }
        }, TAG).start();
    }

    private synchronized void opened(Socket connected, PrintWriter connectedWriter) throws IOException {
        if (sender.isShutdown()) {
            throw new IOException("destroyed");
        }
        socket = connected;
        writer = connectedWriter;
        // The first keep-alive goes out 5000 ms after the connect and then every 5000 ms. It calls
        // write directly, because it already runs on the sender thread.
        alive = sender.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                write(String.valueOf(CODE_ALIVE));
            }
        }, ALIVE_INTERVAL_MS, ALIVE_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void read(Socket connected, BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // For example, the answer 3 0 gives code 3 and argument 0, reported as
                // updateConnectState(0, 3), while a keep-alive answer is only passed on as a
                // message. A line with no argument, or with a code that is not a number, ends the
                // loop through the RuntimeException catch.
                String[] answer = line.trim().split(" ");
                final int code = Integer.parseInt(answer[0]);
                final String message = line;
                if (code != CODE_ALIVE) {
                    apMessageInterface.updateConnectState(Integer.parseInt(answer[1]), code);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apMessageInterface.callBackMessage(code, message);
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            L.i(TAG, "read ended: " + e);
        }
        synchronized (this) {
            // A different socket means release or a newer connect has already replaced this one,
            // so this thread leaves quietly and the screen stays open.
            if (socket != connected) {
                return;
            }
        }
        L.i(TAG, "connection to the device dropped");
        // Only the reader of the current socket gets here, so a drop tears the connection down
        // once before the screen closes.
        release();
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    private synchronized void send(final String line) {
        // After destroy the executor would refuse new work, so the line is dropped here instead.
        if (sender.isShutdown()) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                write(line);
            }
        });
    }

    private synchronized void write(String line) {
        // After release the writer is null and the line is lost. The writer flushes on each
        // println, so a line goes out at once.
        if (writer != null) {
            writer.println(line);
        }
    }

    /**
     * Closes the connection and stops waiting for the hotspot.
     */
    public synchronized void release() {
        if (alive != null) {
            // Because write and release share the lock, a running keep-alive either finishes
            // before the socket closes or finds the writer null.
            alive.cancel(false);
            alive = null;
        }
        // Closing the socket also ends the reader's blocked read, and the reader then finds that
        // socket no longer equals its own.
        close(socket);
        socket = null;
        writer = null;
        if (wifiPresenter != null) {
            wifiPresenter.stopTimer();
        }
    }

    public synchronized void destroy() {
        release();
        // shutdown still runs lines already queued, but after release they find the writer null.
        sender.shutdown();
        // Calls that reach the Wi-Fi presenter, such as openAndConnectWifiAp, must come before
        // destroy, because the field is null afterwards.
        wifiPresenter.destroy();
        wifiPresenter = null;
    }

    private static void close(Socket closing) {
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException e) {
                L.e(TAG, e);
            }
        }
    }
}
