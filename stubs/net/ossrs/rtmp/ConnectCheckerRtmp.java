package net.ossrs.rtmp;

/** Stand-in for pedroSG94's ConnectCheckerRtmp (rtmp-rtsp-stream-client-java, JitPack only, not served). */
public interface ConnectCheckerRtmp {
    void onConnectionSuccessRtmp();
    void onConnectionFailedRtmp(String reason);
    void onDisconnectRtmp();
    void onAuthErrorRtmp();
    void onAuthSuccessRtmp();
    void onNewBitrateRtmp(long bitrate);
}
