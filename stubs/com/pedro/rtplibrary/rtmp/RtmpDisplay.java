package com.pedro.rtplibrary.rtmp;

import android.content.Context;
import android.net.Uri;

import com.pedro.rtplibrary.base.DisplayBase;

import net.ossrs.rtmp.ConnectCheckerRtmp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for pedroSG94's RtmpDisplay (rtmp-rtsp-stream-client-java, JitPack only, not served): it opens
 * the TCP connection to the rtmp://host[:port]/app/key server (port 1935 by default) and reports it to the
 * ConnectCheckerRtmp; no media is encoded or sent.
 */
public class RtmpDisplay extends DisplayBase {
    private final ConnectCheckerRtmp checker;
    private Socket socket;

    public RtmpDisplay(Context context, boolean useOpengl, ConnectCheckerRtmp checker) {
        super(context);
        this.checker = checker;
    }

    @Override
    public void startStream(String url) {
        streaming = true;
        new Thread(() -> {
            Uri uri = Uri.parse(url);
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 5000);
                socket = s;
                checker.onConnectionSuccessRtmp();
            } catch (IOException | RuntimeException e) {
                streaming = false;
                checker.onConnectionFailedRtmp(String.valueOf(e.getMessage()));
            }
        }).start();
    }

    @Override
    public void stopStream() {
        streaming = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        checker.onDisconnectRtmp();
    }
}
