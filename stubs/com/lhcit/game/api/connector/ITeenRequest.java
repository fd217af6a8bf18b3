package com.lhcit.game.api.connector;

/** Stand-in for the lhcit TianCity game SDK's ITeenRequest (not served). */
public interface ITeenRequest {
    void showRestTime(int restTime, String message);
    void kickOff();
    void curfew();
}
